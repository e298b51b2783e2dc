package com.drarinor.applib.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.drarinor.applib.widget.LoadingDialog;

/**
 * Shows and dismisses loading and progress dialogs. Each show call returns the dialog already
 * showing; the loading dialog shows a default text when no message is given.
 */
public class DialogUtils {

    public static LoadingDialog showLoading(Context context) {
        return showLoading(context, null, true);
    }

    public static LoadingDialog showLoading(Context context, boolean cancelable) {
        return showLoading(context, null, cancelable);
    }

    public static LoadingDialog showLoading(Context context, int messageRes, boolean cancelable) {
        return showLoading(context, context.getString(messageRes), cancelable);
    }

    public static LoadingDialog showLoading(Context context, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context, message, cancelable);
        dialog.show();
        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        return ProgressDialog.show(context, title, message);
    }

    /**
     * Dismisses the dialog if it is showing; null is ignored.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
