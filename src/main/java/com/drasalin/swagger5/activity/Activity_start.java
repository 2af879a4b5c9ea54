/*
 * Launch screen that shows its layout and, after a fixed delay, opens the device search screen and
 * closes itself; the delay runs through a Handler message so it can be cancelled when the screen
 * is destroyed.
 */
package com.drasalin.swagger5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drasalin.swagger5.R;
import com.drasalin.swagger5.main.activity.MyBaseActivity;

public class Activity_start extends MyBaseActivity {

    private final int ACTION_END = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //为活动添加布局
        init(this, R.layout.activity_start);

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    protected void initData() {
        // After 2000 ms the handler opens the search screen and closes this one, unless this
        // screen is closed first.
        mHandler.sendEmptyMessageDelayed(ACTION_END, 2000);

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onDestroy() {
        // Removing the pending message stops the handler from starting the search screen after
        // this screen is gone.
        mHandler.removeMessages(ACTION_END);
        super.onDestroy();
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_END:
                    Intent intent = new Intent();
                    startNewActivity(intent, SearchActivity.class);
                    // Finishing takes this screen off the back stack, so going back from the
                    // search screen does not return here.
                    finish();
                    break;

            }
        }
    };
}
