package com.drarinor.applib.widget.statusbar;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.drarinor.applib.R;
import com.drarinor.applib.utils.DisplayUtils;

/**
 * Android 4.4 (API 19, 20) 不能直接设置状态栏颜色：这里把状态栏设为半透明，再在它下面铺一条同高的
 * 着色 View，颜色取主题的 colorPrimaryDark。5.0 及以上由 AppUtils.setStatusBarColor 直接设色，
 * 三个方法都不做处理。
 */
public class StatusBarTintHelper {

    private static boolean applies(boolean enabled) {
        return enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 在 onCreate 中调用：状态栏半透明
     */
    public static void onActivityCreate(Activity activity, boolean enabled) {
        if (applies(enabled)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 在 onPostCreate 中调用（内容 View 已设置）：内容让出状态栏高度，并加上着色条
     */
    public static void onActivityPostCreate(Activity activity, boolean enabled) {
        if (!applies(enabled)) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.findViewById(R.id.applib_status_bar_tint) != null) {
            return;
        }
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(true);
        }
        TypedArray a = activity.obtainStyledAttributes(new int[]{R.attr.colorPrimaryDark});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();

        View tint = new View(activity);
        tint.setId(R.id.applib_status_bar_tint);
        tint.setBackgroundColor(color);
        decor.addView(tint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.getStatusBarHeight(activity), Gravity.TOP));
    }

    /**
     * 在 onDestroy 中调用：去掉着色条和半透明标志
     */
    public static void onActivityDestroy(Activity activity, boolean enabled) {
        if (!applies(enabled)) {
            return;
        }
        View tint = activity.getWindow().getDecorView().findViewById(R.id.applib_status_bar_tint);
        if (tint != null) {
            ((ViewGroup) tint.getParent()).removeView(tint);
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
