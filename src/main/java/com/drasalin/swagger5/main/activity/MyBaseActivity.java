/*
 * Activity base that forwards alerts to the application singleton, so every activity's messages go
 * through its one shared toast.
 */
package com.drasalin.swagger5.main.activity;

import com.base.main.activity.BaseActivity;
import com.drasalin.swagger5.main.app.MyBaseApplication;

abstract public class MyBaseActivity extends BaseActivity {

    @Override
    public void alert(int resId) {
        MyBaseApplication.getInstance().alert(resId);
    }

    @Override
    public void alert(String content) {
        MyBaseApplication.getInstance().alert(content);
    }

}
