/*
 * Shows a warning dialog, cancelable or not, with a caller-named confirm button and a fixed Cancel
 * button, forwarding each press to DialogCallBack.
 */
package com.melvevia.lasipay.Util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public class CustomAlertDialog {

    private Activity mActivity;

    public CustomAlertDialog() {
    }

    public CustomAlertDialog(Activity activity) {
        mActivity = activity;
    }

    public interface DialogCallBack {
        void onPositiveClick();

        void onNegativeClick();
    }

    public void WarningWithDoubleBtnCallBack(String message, String positiveText, boolean isCancelable, DialogCallBack callBack) {
        // Needs the Activity from the one-argument constructor; the empty constructor leaves
        // mActivity null. Dismissing by back or an outside touch calls neither callback.
        new AlertDialog.Builder(mActivity).setTitle("Warning").setMessage(message).setCancelable(isCancelable)
                .setPositiveButton(positiveText, (dialog, which) -> callBack.onPositiveClick())
                .setNegativeButton("Cancel", (dialog, which) -> callBack.onNegativeClick())
                .show();
    }
}
