/*
 * DialogFragment whose dialog has only a title and a close button; the button's null listener
 * keeps the default behavior, which dismisses the dialog.
 */
package com.fendatro.sdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * 用户中心
 */
public class UserCenterDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("用户中心")
                .setNegativeButton("关闭", null)
                .create();
    }
}
