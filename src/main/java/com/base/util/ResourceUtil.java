package com.base.util;

import androidx.core.content.ContextCompat;

import com.base.main.sys.BaseApplication;

public class ResourceUtil {

    public static int getColor(int id) {
        return ContextCompat.getColor(BaseApplication.applicationContext, id);
    }
}
