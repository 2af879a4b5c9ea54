/*
 * Provides the common lifecycle for screens: a subclass calls init with its layout, which
 * registers it with BaseActivityManager, sets the content view, creates the loading dialog and
 * then runs the four abstract hooks in a fixed order. finish and forceFinish both unregister from
 * the manager and dismiss the dialog before finishing; a screen destroyed without them leaves the
 * manager's list in onDestroy, and its class too unless it is being recreated. The onStart flag
 * is true only between onStart and the next onPause or onStop.
 */
package com.base.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.base.main.sys.BaseApplication;
import com.drasalin.swagger5.dialog.Dialog_LoadingDefault;

public abstract class BaseActivity extends AppCompatActivity implements BaseActivityService {

    protected Context mContext;
    private Dialog_LoadingDefault mDialog_LoadingDefault;
    protected boolean onStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreate here only calls super, so init never runs by itself; until the subclass calls it,
     * mContext, getContext and getLoading return null.
     */
    protected void init(Activity act, int layoutId) {
        mContext = act;
        BaseActivityManager.getInstance().addActivity(act);

        // The view is set before initView so view lookups succeed, and the dialog is built after
        // mContext is assigned because it takes that context.
        setContentView(layoutId);
        initLoadingDialog();
        initView();
        setActionBar();
        initData();
        setListener();
    }

    private void initLoadingDialog() {
        mDialog_LoadingDefault = new Dialog_LoadingDefault(mContext);
    }

    @Override
    public Dialog_LoadingDefault getLoading() {
        return mDialog_LoadingDefault;
    }

    @Override
    public void finish() {
        // Unregistering also drops this class from the manager's launched-class set, so
        // startNewActivity can open it again afterwards.
        BaseActivityManager.getInstance().onDestroy(this);
        if (mDialog_LoadingDefault != null) {
            mDialog_LoadingDefault.dismiss();
        }
        super.finish();
    }

    @Override
    public void forceFinish() {
        BaseActivityManager.getInstance().onDestroy(this);
        if (mDialog_LoadingDefault != null) {
            mDialog_LoadingDefault.dismiss();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (!isFinishing()) {
            if (isChangingConfigurations()) {
                BaseActivityManager.getInstance().getActivityList().remove(this);
            } else {
                BaseActivityManager.getInstance().onDestroy(this);
            }
        }
        super.onDestroy();
    }

    //界面初始化,如控件绑定
    protected abstract void initView();

    //界面数据初始化
    protected abstract void initData();

    //监听初始化
    protected abstract void setListener();

    //工具栏设置
    protected abstract void setActionBar();

    @Override
    public boolean isActivityRunning() {
        return !isFinishing();
    }

    @Override
    public void startNewActivity(Intent intent, Class clazz) {
        BaseActivityManager.getInstance().startActivity(intent, this, clazz);
    }

    @Override
    public void startNewActivityForResult(Intent intent, Class clazz, Integer requestCode) {
        BaseActivityManager.getInstance().startActivityForResult(intent, this, clazz, requestCode);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    protected void onStart() {
        onStart = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        onStart = false;
        super.onStop();
    }

    @Override
    public String getStr(int resId) {
        // Reads the static application context, so it depends on BaseApplication.init having run
        // first.
        return BaseApplication.applicationContext.getString(resId);
    }

    @Override
    protected void onPause() {
        onStart = false;
        super.onPause();
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }
}
