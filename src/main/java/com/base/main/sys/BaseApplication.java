/*
 * Holds the application context in a static field once init runs, and declares the alert hooks
 * every subclass must supply; activity helpers read that field.
 */
package com.base.main.sys;

import android.app.Application;

public abstract class BaseApplication extends Application {

    public static Application applicationContext;

    //设置实例化类
    public void init(Application context){
        applicationContext = context;
    }

    //弹出消息
    public abstract void alert(String content);

    //弹出消息（外部ID）
    public abstract void alert(Integer id);

    //移除弹出提示消息
    public abstract void removeAlert();



}
