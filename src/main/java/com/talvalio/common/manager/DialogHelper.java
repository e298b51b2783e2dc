package com.talvalio.common.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.R;
import com.talvalio.util.AppActionUtils;

/**
 * The app's AlertDialog based dialogs: exit, update, permission hints and simple
 * two-button questions.
 */
public class DialogHelper {
    private static final String TAG = "DialogHelper";

    /** The last dialog shown through this helper. */
    private static Dialog sLastDialog;

    private final Context context;

    public interface DialogCallback {
        void onClick(AlertDialog dialog);
    }

    private DialogHelper(Context context) {
        this.context = context;
    }

    public static DialogHelper with(Context context) {
        return new DialogHelper(context);
    }

    /**
     * 无网络提示，可跳转到系统网络设置
     */
    public Dialog showNoNetworkDialog(final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.dlg_no_network_title)
                .setMessage(R.string.dlg_no_network_msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.dlg_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        startSafely(ctx, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
        return show(context, builder);
    }

    /**
     * Buttons whose text is null are left out; an empty text gets the default cancel/ok text.
     * Every button closes the dialog after its callback.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         String leftText, String rightText,
                                         final DialogCallback leftCallback, final DialogCallback rightCallback,
                                         boolean cancelable, boolean cancelOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (leftText != null) {
            builder.setNegativeButton(leftText.isEmpty() ? context.getString(android.R.string.cancel) : leftText,
                    callbackListener(leftCallback));
        }
        if (rightText != null) {
            builder.setPositiveButton(rightText.isEmpty() ? context.getString(android.R.string.ok) : rightText,
                    callbackListener(rightCallback));
        }
        AlertDialog dialog = show(context, builder);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
        return dialog;
    }

    private static DialogInterface.OnClickListener callbackListener(final DialogCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) {
                    callback.onClick((AlertDialog) d);
                }
            }
        };
    }

    /**
     * 提示信息，只有确定按钮
     */
    public static void showPromptDialog(Context context, String message) {
        showDialog(context, null, message, null, "", null, null, true, true);
    }

    /**
     * 提示信息；finishOnClose 时关闭弹框即结束页面
     */
    public static void showTipDialog(final Activity activity, String message, final boolean finishOnClose) {
        AlertDialog dialog = showDialog(activity, null, message, null, "", null, null, false, false);
        if (dialog != null && finishOnClose) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * 删除确认，确定后执行 callback
     */
    public static void showDeleteDialog(Activity activity, DialogCallback callback) {
        showDialog(activity, null, activity.getString(R.string.dlg_delete_msg), "", "", null, callback, true, true);
    }

    /**
     * 离开当前页面的确认，确定后结束页面
     */
    public void showExitDialog(final Activity activity, String message) {
        showDialog(activity, null, message, "", "", null, new DialogCallback() {
            @Override
            public void onClick(AlertDialog dialog) {
                activity.finish();
            }
        }, true, true);
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return dialog;
            }
            dialog.setOwnerActivity((Activity) context);
        }
        dialog.show();
        sLastDialog = dialog;
        return dialog;
    }

    /**
     * Closes the last dialog this helper showed for the activity.
     */
    public static void dismissDialog(Activity activity) {
        if (sLastDialog != null && sLastDialog.getOwnerActivity() == activity) {
            dismissDialog(sLastDialog);
        }
    }

    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
    }

    /**
     * 退出应用确认
     */
    public static void showExitDialog(final Activity activity) {
        showDialog(activity, null, activity.getString(R.string.dlg_exit_msg), "", "", null, new DialogCallback() {
            @Override
            public void onClick(AlertDialog dialog) {
                AppActionUtils.exitApp(activity);
            }
        }, true, true);
    }

    /**
     * A page asked the main screen to close: that is leaving the app, so it is confirmed first.
     */
    public static void handleFinish(Activity activity) {
        showExitDialog(activity);
    }

    /**
     * 发现新版本；forceFlag "1" 为强制更新，不能取消
     */
    public static void showUpdateDialog(final Activity activity, final String downloadUrl, String release, String forceFlag) {
        boolean force = "1".equals(forceFlag);
        showDialog(activity, activity.getString(R.string.dlg_update_title), release,
                force ? null : activity.getString(R.string.dlg_update_later),
                activity.getString(R.string.dlg_update_now), null, new DialogCallback() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        UpdateNotifier.showDownloadProgress(activity, downloadUrl);
                    }
                }, !force, !force);
    }

    /**
     * 通知权限被关闭时，引导到系统通知设置
     */
    public static void showNotificationPermissionDialog(final Activity activity) {
        showDialog(activity, activity.getString(R.string.dlg_notification_title), activity.getString(R.string.dlg_notification_msg),
                "", activity.getString(R.string.dlg_settings), null, new DialogCallback() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        Intent intent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        } else {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                        }
                        startSafely(activity, intent);
                    }
                }, true, true);
    }

    /**
     * 示意图弹框，点击图片关闭
     */
    public static void showImageDialog(Activity activity, int imageRes) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(imageRes);
        imageView.setAdjustViewBounds(true);
        final AlertDialog dialog = show(activity, new AlertDialog.Builder(activity).setView(imageView));
        imageView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismissDialog(dialog);
            }
        });
    }

    /**
     * A dialog left showing by an activity that is finishing is closed when another page comes
     * to the front, so its window does not leak.
     */
    public static void onResume(Activity activity) {
        Dialog last = sLastDialog;
        if (last != null && last.getOwnerActivity() != activity
                && (last.getOwnerActivity() == null || last.getOwnerActivity().isFinishing())) {
            dismissDialog(last);
            sLastDialog = null;
        }
    }

    private static AlertDialog show(Context context, AlertDialog.Builder builder) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        AlertDialog dialog = builder.create();
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }
        dialog.show();
        sLastDialog = dialog;
        return dialog;
    }

    private static void startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
    }
}
