/*
 * Shows the contact page: init receives the layout, initView sets the action-bar title from a
 * string resource, and setListener makes the back button finish the activity.
 */
package com.drasalin.swagger5.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drasalin.swagger5.R;
import com.drasalin.swagger5.main.activity.MyBaseActivity;

/**
 * file : 项目路径 com.drasalin.swagger5.activity.more
 */
public class ContactActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(ContactActivity.this, R.layout.contact_us_activity);

    }

    @Override
    protected void initView() {
        TextView titleTv= findViewById(R.id.textActionBarTitle);
        titleTv.setText(getStr(R.string.contactUs));

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setActionBar() {

    }

    /**
     * Shared click handler; only btnBack is matched, so any other view registered here would be
     * ignored.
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
        // findViewById returns null if the layout has no btnBack, which would make this call
        // throw.
        findViewById(R.id.btnBack).setOnClickListener(mOnclick);
    }
}
