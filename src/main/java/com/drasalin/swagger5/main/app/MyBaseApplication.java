/*
 * Application class that publishes itself as a static singleton and shows short toasts for the
 * whole app. Alert calls post messages to mHandler: what 1 carries an Integer string resource or a
 * String to display, what 2 cancels the current toast. The handler reuses one inflated toast
 * layout held in AppHelp, cancelling the previous toast before building a new one. A lifecycle
 * callback, registered in onCreate and removed in onTerminate, tracks the most recently started
 * activity.
 */
package com.drasalin.swagger5.main.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.main.sys.BaseApplication;
import com.base.util.AndroidUtil;
import com.base.util.DensityUtil;
import com.drasalin.swagger5.R;

import java.util.Date;

public class MyBaseApplication extends BaseApplication {

    /**
     * Set only in onCreate, after init(this) has run, so getInstance returns null before then,
     * including inside init.
     */
    private static MyBaseApplication myBaseApplication;
    private Activity activity_old;
    int leftTime = 10;
    Date leftDate = null;


    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
        myBaseApplication = this;
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public static MyBaseApplication getInstance() {
        return myBaseApplication;
    }

    private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Whatever the previous value, activity_old ends up as the activity just started.
            if (activity_old == null) {
                activity_old = activity;
                return;
            }
            if (activity_old != activity) {
                activity_old = activity;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }
    };

    @Override
    public void onTerminate() {
        this.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        super.onTerminate();
    }

    @Override
    public synchronized void alert(Integer content) {
        // Calls from any thread are queued to mHandler, which does the toast work on the main
        // thread, where the Application and so mHandler are created.
        Message msg = new Message();
        msg.obj = content;
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    @Override
    public synchronized void alert(String content) {
        Message msg = new Message();
        msg.obj = content;
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    @Override
    public synchronized void removeAlert() {
        Message msg = new Message();
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    /**
     * Its static fields are built on first use in handleMessage, after onCreate has set
     * myBaseApplication, which the inflation and notification check depend on; the notification
     * setting is read that once and not refreshed.
     */
    static class AppHelp {
        static Toast toastStart;
        static View rootView = LayoutInflater.from(myBaseApplication).inflate(R.layout.toast_layout, null);
        static TextView mTextView = rootView.findViewById(R.id.message);
        static boolean able = AndroidUtil.isNotificationEnabled(myBaseApplication);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // A null content is dropped here rather than shown as an empty toast.
                if (msg.obj == null) return;
                // The previous toast is cancelled before a new one takes the same shared rootView.
                if (AppHelp.toastStart != null) {
                    AppHelp.toastStart.cancel();
                }
                AppHelp.toastStart = new Toast(myBaseApplication);
                AppHelp.toastStart.setGravity(Gravity.BOTTOM, 0, DensityUtil.dip2px(myBaseApplication, 60));
                AppHelp.toastStart.setDuration(Toast.LENGTH_SHORT);
                AppHelp.toastStart.setView(AppHelp.rootView);
                if (msg.obj instanceof Integer) AppHelp.mTextView.setText((Integer) msg.obj);
                if (msg.obj instanceof String) AppHelp.mTextView.setText(msg.obj.toString());
                if (AppHelp.able) AppHelp.toastStart.show();
                else AndroidUtil.showSystemToast(AppHelp.toastStart);
            } else if (msg.what == 2) {
                if (AppHelp.toastStart != null) AppHelp.toastStart.cancel();
            }
        }
    };
}
