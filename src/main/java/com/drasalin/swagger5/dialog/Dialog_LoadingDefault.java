/*
 * Loading dialog showing a message; neither back nor an outside touch cancels it, so the caller
 * must dismiss it.
 */
package com.drasalin.swagger5.dialog;

import android.content.Context;
import android.widget.TextView;

import com.drasalin.swagger5.R;

public class Dialog_LoadingDefault extends BaseDialog {

    TextView textMsg;

    public Dialog_LoadingDefault(Context context) {
        super(context, R.style.LoadingDialog, R.layout.loading_layout);
    }

    @Override
    void initDialog() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    void initView() {
        textMsg = findViewById(R.id.textMsg);
    }

    public void show(String msg) {
        textMsg.setText(msg);
        super.show();
    }
}
