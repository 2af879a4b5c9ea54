/*
 * Bottom-anchored, full-width chooser that lists strings as tappable rows separated by thin gray
 * dividers. Each show call rebuilds the rows in buttonLinearLayout from the given list, tags every
 * row with its index and registers this dialog as its click handler. A row tap passes that index
 * to the listener's onConfirm as the data, with a null request code, then dismisses; the cancel
 * button only dismisses.
 */
package com.drasalin.swagger5.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.DensityUtil;
import com.base.util.ResourceUtil;
import com.drasalin.swagger5.R;

import java.util.List;

public class Dialog_A_TextChooser extends BaseDialog implements View.OnClickListener {

    LinearLayout buttonLinearLayout;

    public Dialog_A_TextChooser(Context context, DialogListener listener) {
        super(context, R.layout.dialog_a_text_chooser);
        // Sets BaseDialog's listener, as setBtnListener does. Assigned after super returns, so the
        // listener is unavailable during initDialog and initView.
        mDialogListener = listener;
    }

    /**
     * Window setup for a sheet along the bottom edge: cancellable by back or outside touch, as
     * wide as the screen, as tall as its content, with the decor padding removed so rows reach the
     * edges.
     */
    @Override
    void initDialog() {
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().windowAnimations = R.style.animation;
    }

    @Override
    void initView() {
        buttonLinearLayout = findViewById(R.id.buttonLinearLayout);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    /**
     * Marks the row whose index equals checked by showing its opened view and hiding closed;
     * checked is unboxed for the comparison, so it must not be null, and an index outside the list
     * marks nothing.
     */
    public void show(List<String> list, Integer checked) {
        // Clears rows from an earlier show so they do not pile up when the dialog is reused.
        buttonLinearLayout.removeAllViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String text = list.get(i);
            View itemView = View.inflate(mContext, R.layout.dialog_a_text_chooser_button, null);
            TextView textView = itemView.findViewById(R.id.text);
            textView.setText(text);
            if (checked == i) {
                itemView.findViewById(R.id.opened).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.closed).setVisibility(View.GONE);
            }
            itemView.setTag(i);
            itemView.setOnClickListener(this);
            buttonLinearLayout.addView(itemView);
            // A divider follows every row but the last: three strings give three rows and two
            // dividers.
            if (i != size - 1) {
                View lineView = new View(mContext);
                lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 2)));
                lineView.setBackgroundColor(ResourceUtil.getColor(R.color.baseGray_bg));
                buttonLinearLayout.addView(lineView);
            }
        }
        super.show();
    }

    /**
     * Same rows and dividers as the other overload, with no row marked.
     */
    public void show(List<String> list) {
        buttonLinearLayout.removeAllViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String text = list.get(i);
            View itemView = View.inflate(mContext, R.layout.dialog_a_text_chooser_button, null);
            TextView textView = itemView.findViewById(R.id.text);
            textView.setText(text);
            itemView.setTag(i);
            itemView.setOnClickListener(this);
            buttonLinearLayout.addView(itemView);
            if (i != size - 1) {
                View lineView = new View(mContext);
                lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 2)));
                lineView.setBackgroundColor(ResourceUtil.getColor(R.color.baseGray_bg));
                buttonLinearLayout.addView(lineView);
            }
        }
        super.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCancel) {
            dismiss();
        } else {
            // The tag is the Integer row index set in show; mDialogListener must be set, as it is
            // called without a null check.
            mDialogListener.onConfirm(null, view.getTag());
            dismiss();
        }
    }
}
