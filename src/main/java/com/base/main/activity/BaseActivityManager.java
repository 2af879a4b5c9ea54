/*
 * Keeps a process-wide registry of live activities and of launched classes, and routes starts and
 * closes through it. startActivity refuses a class already in the set and records it before
 * launching; onDestroy, called from BaseActivity.finish and forceFinish (and from BaseActivity's
 * onDestroy when it ends without them), removes both the instance and its class. The close
 * methods cast each tracked activity to BaseActivityService and call forceFinish, so every
 * registered activity must implement that interface.
 */
package com.base.main.activity;

import android.app.Activity;
import android.content.Intent;

import com.base.main.sys.BaseApplication;
import com.base.main.sys.Console;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity 管理类,进行开启/关闭的统一处理
 *
 */
public final class BaseActivityManager {

    private List<Activity> mActivityList;
    /**
     * Membership in this set is what blocks a second launch of the same class; LinkedHashSet keeps
     * insertion order.
     */
    private Set<Class> mClassList;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BaseActivityManager instance;

    private BaseActivityManager() {
        mActivityList = new ArrayList<>();
        mClassList = new LinkedHashSet<>();
    }

    public static BaseActivityManager getInstance() {
        if (instance == null) {
            instance = new BaseActivityManager();
        }
        return instance;
    }

    public List<Activity> getActivityList() {
        return mActivityList;
    }

    /**
     * Base Activity记录创建
     *
     * @param act
     */
    public void addActivity(Activity act) {
        mActivityList.add(act);
        Console.log("ACTIVITY-NEW", act.getClass().toString() + " [" + mActivityList.size() + "]");
    }

    /**
     * 开启新的Activity
     *
     * @param intent Intent对象
     * @param act    当前Activity对象
     * @param clazz  跳转Activity的Class
     * @return 是否成功
     */
    public boolean startActivity(Intent intent, Activity act, Class clazz) {
        if (activityExist(clazz)) {
            Console.log("ACTIVITY-EXIST", clazz.toString());
            return false;
        }
        mClassList.add(clazz);
        // With no caller activity, the first registered one is used as the starting context.
        if (act == null && !mActivityList.isEmpty()) {
            act = mActivityList.get(0);
        }
        // With nothing registered either, the launch goes through the application context, which
        // needs NEW_TASK because it is not an activity, and is sent as a MAIN/LAUNCHER intent with
        // RESET_TASK_IF_NEEDED.
        if (act == null) {
            intent.setClass(BaseApplication.applicationContext, clazz);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.applicationContext.startActivity(intent);
        } else {
            act.startActivity(intent.setClass(act, clazz));
        }
        return true;
    }

    /**
     * Unlike startActivity, this neither records clazz in the class set nor falls back when act is
     * null.
     */
    public boolean startActivityForResult(Intent intent, Activity act, Class<? extends Object> clazz, Integer requestCode) {
        if (activityExist(clazz)) {
            Console.log("ACTIVITY-EXIST", clazz.toString());
            return false;
        }
        intent.setClass(act, clazz);
        act.startActivityForResult(intent, requestCode);
        return true;
    }

    public boolean activityExist(Class clazz) {
        return mClassList.contains(clazz);
    }

    /**
     * Base Activity记录销毁
     *
     * @param act
     */
    public void onDestroy(Activity act) {
        mActivityList.remove(act);
        mClassList.remove(act.getClass());
        Console.log("onDestroy", act.getClass().getName() + " [" + mActivityList.size() + "]");
    }

    /**
     * 关闭所有Activity
     */
    public void closeAllActivity() {
        Iterator<Activity> iterator = mActivityList.iterator();
        while (iterator.hasNext()) {
            BaseActivityService service = (BaseActivityService) iterator.next();
            // The entry is removed first, so when forceFinish calls onDestroy the list no longer
            // holds it, nothing is removed there and the iterator stays valid.
            iterator.remove();
            service.forceFinish();
        }
    }

    /**
     * 关闭指定Activity以外其他所有打开成功的Activity
     *
     * @param activityClz
     */
    public void closeOtherActivity(Class activityClz) {
        Iterator<Activity> iterator = mActivityList.iterator();
        while (iterator.hasNext()) {
            BaseActivityService service = (BaseActivityService) iterator.next();
            // Compares exact runtime classes, so subclasses of activityClz are closed as well.
            if (activityClz != service.getClass()) {
                iterator.remove();
                service.forceFinish();
            }
        }
    }

    /**
     * 关闭指定实例
     *
     * @param activity
     */
    public void closeActivity(Activity activity) {
        // The list is not touched here; forceFinish calls onDestroy, which removes the instance
        // and its class.
        BaseActivityService service = (BaseActivityService) activity;
        service.forceFinish();
    }

    /**
     * 关闭指定Activity
     *
     * @param activityClz
     */
    public void closeActivity(Class activityClz) {
        Iterator<Activity> iterator = mActivityList.iterator();
        while (iterator.hasNext()) {
            BaseActivityService service = (BaseActivityService) iterator.next();
            if (activityClz == service.getClass()) {
                iterator.remove();
                service.forceFinish();
            }
        }
    }

}
