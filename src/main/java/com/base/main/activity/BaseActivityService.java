/*
 * Declares the contract that BaseActivity fulfils and that BaseActivityManager casts tracked
 * activities to; forceFinish is the path its close methods use. BaseActivity leaves both alert
 * overloads to concrete subclasses.
 */
package com.base.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drasalin.swagger5.dialog.Dialog_LoadingDefault;

public interface BaseActivityService {
    boolean isActivityRunning();

    void startNewActivity(Intent intent, Class clazz);

    void startNewActivityForResult(Intent intent, Class clazz, Integer requestCode);

    void alert(String content);

    void alert(int content);

    //获取上下文
    Context getContext();

    void forceFinish();

    String getStr(int resId);

    Dialog_LoadingDefault getLoading();

    Activity getCurrentActivity();
}
