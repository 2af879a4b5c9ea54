/*
 * Shows the user-manual screen with a video player: initView sets the title and looks up the
 * VideoView, initData attaches playback controls and requests focus, and the back button closes
 * the screen.
 */
package com.drasalin.swagger5.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.drasalin.swagger5.R;
import com.drasalin.swagger5.main.activity.MyBaseActivity;

/**
 * file : 项目路径 com.drasalin.swagger5.activity.more
 * describe :用户手册 界面
 */
public class UserManmulActivity extends MyBaseActivity {
    /**
     * Null until initView assigns it, so initData depends on initView having run first.
     */
    VideoView video;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(UserManmulActivity.this, R.layout.activity_user_manmul);
    }

    @Override
    protected void initView() {
        TextView titleTv= findViewById(R.id.textActionBarTitle);
        titleTv.setText(getStr(R.string.userManul));
        video = findViewById(R.id.video);
    }

    @Override
    protected void initData() {
        // The MediaController gives the user play, pause and seek controls over the video, and
        // requestFocus lets the view take input.
        video.setMediaController(new MediaController(this));
        video.requestFocus();
    }

    @Override
    protected void setActionBar() {

    }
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
