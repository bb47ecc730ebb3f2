/*
 * Keeps one dialog in a static field: show is ignored while that dialog is showing, but a dialog
 * the user dismissed no longer counts, so the next show replaces it; cancel dismisses the dialog
 * and clears the field.
 */
package com.fendatro.sdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * 加载中的对话框，同时只显示一个
 */
public class LoadingDialog {

    private static Dialog dialog;

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).setMessage(msg).setCancelable(cancelable).create();
        dialog.show();
    }

    public static void cancelDialogForLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
