/*
 * Stores and reads string values in one private SharedPreferences file, reached through the
 * application instance; each call opens the file again, so no state is kept between calls.
 */
package com.drasalin.swagger5.main.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasalin.swagger5.main.app.MyBaseApplication;

public class SharedPreferencesUtil {
    private static final String USER_DATA_FILE = "SWAGGER-FILE";

    public static String getString(String key, String defaultValue) {
        return MyBaseApplication.getInstance().getSharedPreferences(USER_DATA_FILE, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        SharedPreferences.Editor editor = MyBaseApplication.getInstance().getSharedPreferences(USER_DATA_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes to disk synchronously, blocking the caller until the write finishes.
        editor.commit();
    }
}
