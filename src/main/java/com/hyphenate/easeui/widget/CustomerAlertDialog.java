/*
 * Builds and shows an AlertDialog from a custom layout with a message and up to two buttons. The
 * layout hides each button whose label is empty, along with the dividers and bottom bar that no
 * longer apply. Each button click runs its listener and then closes the dialog through
 * closeDialogIfExisted.
 */
package com.hyphenate.easeui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.utils.DisplayUtils;
import com.hyphenate.easeui.R;

/**
 * 常用的弹框
 */
public class CustomerAlertDialog {

    /**
     * 自定义Dialog
     */
    public static void showCustomizeDialog(
            final Activity activity,
            String title,
            String message,
            String btLeftName,
            String btRightName,
            final CustomizeDialogLister btLeftLister,
            final CustomizeDialogLister btRightLister,
            boolean cancelTouch,
            boolean cancelKey) {
        // The dialog is created but not shown; its content view is set only after show further
        // down.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.ease_common_alert_dialog, null);
        TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);
        Button btRight = (Button) layout.findViewById(R.id.bt_ok);
        Button btLeft = (Button) layout.findViewById(R.id.bt_cancel);
        View vBetweenCancelAndOk = layout.findViewById(R.id.line_betweenCancelAndOk);
        View vBetweenTopAndBottom = layout.findViewById(R.id.line_betweenTopAndBottom);
        LinearLayout llBottom = (LinearLayout) layout.findViewById(R.id.ll_bottom);

        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
            // Long messages are left-aligned. A 20-character message switches to LEFT, while a
            // 10-character one keeps the layout's own gravity.
            if (tvMessage.length() > 12) {
                tvMessage.setGravity(Gravity.LEFT);
            }
        }

        if (!TextUtils.isEmpty(btLeftName)) {
            btLeft.setVisibility(View.VISIBLE);
            btLeft.setText(btLeftName);
            btLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener may be null and gets the dialog itself; the dialog is closed
                    // afterwards either way.
                    if (btLeftLister != null) {
                        btLeftLister.onClick(dialog);
                    }
                    // Safe to call even if the listener already dismissed the dialog, since it
                    // only dismisses a showing dialog.
                    closeDialogIfExisted(dialog);
                }
            });
        } else {
            btLeft.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(btRightName)) {
            btRight.setVisibility(View.VISIBLE);
            btRight.setText(btRightName);
            btRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btRightLister != null) {
                        btRightLister.onClick(dialog);
                    }
                    closeDialogIfExisted(dialog);
                }
            });
        } else {
            btRight.setVisibility(View.GONE);
        }

        // The divider between the buttons is shown only when both buttons are visible.
        if (btLeft.getVisibility() == View.VISIBLE && btRight.getVisibility() == View.VISIBLE) {
            vBetweenCancelAndOk.setVisibility(View.VISIBLE);
        } else {
            vBetweenCancelAndOk.setVisibility(View.GONE);
        }

        // With no buttons, the bottom bar is hidden. If cancelTouch and cancelKey are both false
        // as well, nothing set up here lets the user close the dialog.
        if (btLeft.getVisibility() == View.GONE && btRight.getVisibility() == View.GONE) {
            vBetweenTopAndBottom.setVisibility(View.GONE);
            llBottom.setVisibility(View.GONE);
        }

        dialog.setCanceledOnTouchOutside(cancelTouch);
        dialog.setCancelable(cancelKey);
        // Showing is skipped while the activity is finishing, but the content view and width below
        // are still applied.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        // For AlertDialog, the content must be set after show(), which otherwise installs its own
        // default layout over it.
        dialog.setContentView(layout);

        //调整dialog宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width minus 32dp. For example, on a 1080px screen at density 3
        // this gives 1080 - 96 = 984px.
        params.width = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 32.0F);
        window.setAttributes(params);
    }

    /**
     * dialog 弹框监听
     */
    public interface CustomizeDialogLister {
        void onClick(AlertDialog dialog);
    }

    /**
     * 弹框正在显示时将其关闭
     */
    public static void closeDialogIfExisted(AlertDialog dialog) {
        // Null-tolerant, and dismisses only a dialog that is currently showing, so repeated calls
        // do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
