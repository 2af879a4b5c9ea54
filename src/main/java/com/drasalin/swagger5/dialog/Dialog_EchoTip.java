/*
 * Tip dialog with a title, a body and one confirm button, sized to its content. A show overload
 * stores a request code, which a confirm press hands to the listener before dismiss clears it.
 */
package com.drasalin.swagger5.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drasalin.swagger5.R;

public class Dialog_EchoTip extends BaseDialog implements View.OnClickListener {

    private TextView textTitle, textBody;
    private View btnConfirm;

    private Integer requestCode;

    public Dialog_EchoTip(Context context, DialogListener dialogListener) {
        super(context, R.style.LoadingDialog, R.layout.dialog_a_echo_tip);
        setBtnListener(dialogListener);
    }

    @Override
    void initDialog() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    @Override
    void initView() {
        textTitle = findViewById(R.id.textTitle);
        textBody = findViewById(R.id.textBody);
        btnConfirm = findViewById(R.id.btnConfirm);

        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void show() {
        // The plain show blanks both texts and the code, so it displays an empty tip.
        requestCode = null;
        textTitle.setText("");
        textBody.setText("");
        super.show();
    }

    public void show(String title, String body, Integer requestCode) {
        this.requestCode = requestCode;
        textTitle.setText(title);
        textBody.setText(body);
        super.show();
    }

    /**
     * Sets only the title; the body keeps whatever text an earlier show left in it.
     */
    public void show(int titleId, Integer requestCode) {
        this.requestCode = requestCode;
        textTitle.setText(titleId);
        super.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm: {
                // The listener is called before dismiss, because dismiss resets requestCode to
                // null.
                if (mDialogListener != null)
                    mDialogListener.onConfirm(requestCode, null);
                this.dismiss();
            }
            break;
        }
    }

    @Override
    public void dismiss() {
        // Clearing here keeps a code from carrying over to the next showing.
        requestCode = null;
        super.dismiss();
    }
}
