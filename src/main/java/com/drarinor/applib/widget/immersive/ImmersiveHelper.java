package com.drarinor.applib.widget.immersive;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

import com.drarinor.applib.utils.AppUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 沉浸式页面：apply 让内容铺到透明状态栏下，布局完成后 applyAfterLayout 进入全屏（粘性沉浸，
 * 从屏幕边缘滑动可临时呼出系统栏），release 恢复 apply 之前的系统栏状态。
 * immersive 为 false 时三个方法都不做处理；需要 Android 5.0 及以上。
 */
public class ImmersiveHelper {

    /**
     * Per host: the system UI visibility and the status bar colour before apply.
     */
    private static final Map<Activity, int[]> SAVED = new WeakHashMap<>();

    public static void apply(Activity host, boolean immersive) {
        if (!immersive || host == null || SAVED.containsKey(host)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = host.getWindow();
        SAVED.put(host, new int[]{window.getDecorView().getSystemUiVisibility(), window.getStatusBarColor()});
        AppUtils.setStatusBarColor(host, Color.TRANSPARENT);
    }

    public static void applyAfterLayout(Activity host, boolean immersive) {
        if (immersive && host != null && SAVED.containsKey(host)) {
            AppUtils.setFullScreen(true, host, AppUtils.FullScreenOption.IMMERSIVE_STICKY);
        }
    }

    public static void release(Activity host, boolean immersive) {
        int[] saved = host == null ? null : SAVED.remove(host);
        if (!immersive || saved == null) {
            return;
        }
        Window window = host.getWindow();
        window.getDecorView().setSystemUiVisibility(saved[0]);
        window.setStatusBarColor(saved[1]);
    }
}
