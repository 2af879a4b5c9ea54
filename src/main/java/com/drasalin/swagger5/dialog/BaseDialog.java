/*
 * Base for dialogs built from a layout resource: construction inflates it, runs the subclass hooks
 * initDialog and initView, then installs it as content.
 */
package com.drasalin.swagger5.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.drasalin.swagger5.R;

public abstract class BaseDialog extends Dialog {
    Context mContext;
    View mDialogView;
    DialogListener mDialogListener;

    /**
     * Both hooks run inside the super constructor, so subclass fields they set must not have
     * initializers, which would run later and overwrite them.
     */
    abstract void initDialog();

    abstract void initView();

    public BaseDialog(Context context, int resourceId) {
        super(context, R.style.LoadingDialog);
        init(context, resourceId);
    }

    public BaseDialog(Context context, int themeResId, int resourceId) {
        super(context, themeResId);
        init(context, resourceId);
    }

    private void init(Context context, int resourceId) {
        mContext = context;
        mDialogView = LayoutInflater.from(context).inflate(resourceId, null);
        initDialog();
        initView();
        setContentView(mDialogView);
    }

    /**
     * Searches the inflated view rather than the window, so lookups work in initView before
     * setContentView is called.
     */
    @Override
    public final <T extends View> T findViewById(int id) {
        return mDialogView.findViewById(id);
    }

    public void setBtnListener(DialogListener listener) {
        mDialogListener = listener;
    }
}
