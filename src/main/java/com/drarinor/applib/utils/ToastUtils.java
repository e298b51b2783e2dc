/*
 * Shows toasts built by CustomToast and keeps at most one of them tracked in the static lastToast.
 * Each show method cancels the tracked toast first, then creates, records and shows a new one, so
 * a quick run of messages replaces the previous one rather than queuing. The OnUi variants do that
 * work inside runOnUiThread; the others do it on the caller's thread. The makeToast family builds
 * from the application context, shows at once and returns the toast without recording it, so
 * cancelLastToast does not reach those toasts.
 */
package com.drarinor.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarinor.applib.global.Config2;

public class ToastUtils {

    protected static final String TAG = "ToastUtils";
    /**
     * Same values as Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    /**
     * Shared by every show method; it is null before any toast is shown and after cancelLastToast.
     */
    public static Toast lastToast;

    public static void showShort(Context context, String msg) {
        if (context == null) return;
        cancelLastToast();
        // An empty or null msg still cancels the previous toast but shows nothing new.
        if (!TextUtils.isEmpty(msg)) {
            lastToast = CustomToast.makeText(context, msg, LENGTH_SHORT);
            lastToast.show();
        }
    }

    public static void showShortRes(Context context, int resId) {
        if (context == null) return;
        cancelLastToast();
        String msg = context.getString(resId);
        if (!TextUtils.isEmpty(msg)) {
            lastToast = CustomToast.makeText(context, msg, LENGTH_SHORT);
            lastToast.show();
        }
    }

    public static void showLong(Context context, String msg) {
        if (context == null) return;
        cancelLastToast();
        if (!TextUtils.isEmpty(msg)) {
            lastToast = CustomToast.makeText(context, msg, LENGTH_LONG);
            lastToast.show();
        }
    }

    public static void showLongRes(Context context, int resId) {
        if (context == null) return;
        cancelLastToast();
        String msg = context.getString(resId);
        if (!TextUtils.isEmpty(msg)) {
            lastToast = CustomToast.makeText(context, msg, LENGTH_LONG);
            lastToast.show();
        }
    }

    /**
     * Unlike showShort, this shows even an empty msg, and activity must not be null.
     */
    public static void showShortOnUi(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cancelLastToast();
                lastToast = CustomToast.makeText(activity, msg, LENGTH_SHORT);
                lastToast.show();
            }
        });
    }

    public static void showShortOnFragmentUi(final android.support.v4.app.FragmentActivity fragmentActivity, final String msg) {
        fragmentActivity.runOnUiThread(new Runnable() {
            public void run() {
                cancelLastToast();
                lastToast = CustomToast.makeText(fragmentActivity, msg, LENGTH_SHORT);
                lastToast.show();
            }
        });
    }

    public static void showShortResOnUi(final Activity activity, final int resId) {
        if (activity == null) return;
        // Cancelling and showing both happen on the UI thread.
        final String msg = activity.getString(resId);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cancelLastToast();
                lastToast = CustomToast.makeText(activity, msg, LENGTH_SHORT);
                lastToast.show();
            }
        });
    }

    public static void showLongOnUi(final Activity activity, final String msg) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cancelLastToast();
                lastToast = CustomToast.makeText(activity, msg, LENGTH_LONG);
                lastToast.show();
            }
        });
    }

    public static void showLongResOnUi(final Activity activity, final int resId) {
        if (activity == null) return;
        // The string is resolved on the calling thread before the cancel and show are posted.
        final String msg = activity.getString(resId);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cancelLastToast();
                lastToast = CustomToast.makeText(activity, msg, LENGTH_LONG);
                lastToast.show();
            }
        });
    }

    public static Toast makeToast(String msg, int gravity) {
        if (TextUtils.isEmpty(msg)) {
            // Returns null for empty text, so callers must check the result before using it.
            return null;
        } else {
            return buildToast(msg, gravity);
        }
    }

    public static Toast makeToastRes(int msgRes, int gravity) {
        return makeToast(Config2.getAppContext().getString(msgRes), gravity);
    }

    public static Toast makeShortToast(String msg) {
        // -1 keeps the toast's default position; a gravity of 0 or more is applied with zero x and
        // y offsets.
        return makeToast(msg, -1);
    }

    public static Toast makeShortToastRes(int msgRes) {
        return makeToast(Config2.getAppContext().getString(msgRes), -1);
    }

    private static Toast buildToast(String msg, int gravity) {
        // Always uses the short duration and the application context, whatever the caller passes.
        Toast toast = CustomToast.makeText(Config2.getAppContext(), msg, LENGTH_SHORT);
        if (gravity >= 0) {
            toast.setGravity(gravity, 0, 0);
        }
        // Already shown when returned, so callers need not call show.
        toast.show();
        return toast;
    }

    public static void cancelLastToast() {
        if (lastToast != null) {
            lastToast.cancel();
            // Cleared so that a second call does nothing.
            lastToast = null;
        }
    }

}
