/*
 * Shows the app version screen: init is given the layout, initView fills the version label and the
 * action-bar title, and setListener wires the back button to close the screen.
 */
package com.drasalin.swagger5.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drasalin.swagger5.R;
import com.drasalin.swagger5.main.activity.MyBaseActivity;

/**
 * file : 项目路径 com.drasalin.swagger5.activity.more
 * describe :app 版本
 */
public class AppVersionActivity extends MyBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this,R.layout.activity_app_version);
    }

    @Override
    protected void initView() {
        TextView appVersionTv= findViewById(R.id.appVersion);
        // The version shown is a fixed literal, so it must be edited here by hand whenever the
        // release changes.
        appVersionTv.setText("1.1.2");
        TextView titleTv= findViewById(R.id.textActionBarTitle);
        titleTv.setText(getStr(R.string.appVersion));

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setActionBar() {

    }

    /**
     * Only the back button is routed here; clicks from any other view fall through the switch and
     * do nothing.
     */
    View.OnClickListener mOnclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.btnBack:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void setListener() {
        findViewById(R.id.btnBack).setOnClickListener(mOnclick);
    }
}
