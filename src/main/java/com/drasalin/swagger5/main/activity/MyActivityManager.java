/*
 * Static shortcuts over the BaseActivityManager singleton for counting and closing tracked
 * activities, plus entry points for the home and verify screens.
 */
package com.drasalin.swagger5.main.activity;

import com.base.main.activity.BaseActivityManager;

public class MyActivityManager {

    public static int getActivitySize() {
        return BaseActivityManager.getInstance().getActivityList().size();
    }

    public static void closeAllActivity() {
        BaseActivityManager.getInstance().closeAllActivity();
    }


    /**
     * Defaults isReLogin to true.
     */
    public static void startHomeActivity() {
        startHomeActivity(true);
    }

    public static void startHomeActivity(Boolean isReLogin) {
    }

    public static void goVerify() {
    }

}
