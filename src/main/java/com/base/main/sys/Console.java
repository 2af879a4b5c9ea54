/*
 * Offers static logging entry points for a tag and message, a plain message, or a split marker;
 * every body is empty, so calls print nothing.
 */
package com.base.main.sys;

public class Console {

    private static final String GLOBAL_TAG = "SMART_LOCK";

    public static void log(String content) {
    }

    public static void log(String content, Boolean removeEmpty) {
    }

    public static void log(String TAG, String content) {
    }

    public static void logSplit() {
    }

    public static void logWarn(String TAG, String content) {
    }
}
