/*
 * Builds a LoadDialog on the loading_dialog layout and Custom_Progress style, then sets its cancel
 * behaviour and shows it at once.
 */
package com.solvorix.claw.base.customview;

import android.content.Context;
import android.content.DialogInterface;

import com.solvorix.claw.R;

/**
 * 带文字的进度框（布局 loading_dialog）
 */
public class CustomProgress extends LoadDialog {

    private CustomProgress(Context context, CharSequence message) {
        // Passes the ids of the layout's text and spinner views, so LoadDialog can set the message
        // and start the animation.
        super(context, R.style.Custom_Progress, R.layout.loading_dialog, R.id.message, R.id.spinnerImageView, message);
    }

    /**
     * Unlike LoadDialog.show, each call makes a new dialog; the caller keeps the returned instance
     * to dismiss it.
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context, message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
