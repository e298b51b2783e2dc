package com.drarinor.applib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drarinor.applib.R;
import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.widget.ConfirmDialog;

/**
 * Message dialogs with a title (hidden when empty). They cannot be cancelled with the back key,
 * so one of the listener's callbacks always runs, after the dialog has closed.
 */
public class DialogHelper {

    /**
     * One confirm button, which calls listener.onFinish (listener may be null).
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, final OnFinishListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.applib_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onFinish();
                    }
                }).show();
    }

    /**
     * Confirm calls listener.onClickConfirm and cancel listener.onClickCancel, each with the button.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, final ConfirmDialog.ConfirmListener listener) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onClickConfirm(((AlertDialog) dialog).getButton(which));
                } else {
                    listener.onClickCancel(((AlertDialog) dialog).getButton(which));
                }
            }
        };
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.applib_dialog_confirm, onClick)
                .setNegativeButton(R.string.applib_dialog_cancel, onClick).show();
    }
}
