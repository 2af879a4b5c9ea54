/*
 * Callbacks a dialog fires on cancel or confirm, tagged with the caller's request code.
 */
package com.drasalin.swagger5.dialog;

public interface DialogListener {
    void onCancel(Integer requestCode);

    void onConfirm(Integer requestCode, Object data);
}
