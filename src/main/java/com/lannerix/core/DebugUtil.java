package com.lannerix.core;

import android.util.Log;

/** Log lines of the scooter library. */
public class DebugUtil {
    private static final String TAG = "lannerix";

    public static void print(String tag, String message) {
        Log.d(tag(tag), String.valueOf(message));
    }

    public static void printInfo(String tag, String message) {
        Log.i(tag(tag), String.valueOf(message));
    }

    private static String tag(String tag) {
        return tag == null || tag.isEmpty() ? TAG : tag;
    }
}
