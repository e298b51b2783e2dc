package com.drarinor.applib.widget.swipe;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左滑返回：从屏幕左边缘向右拖动页面，拖过三分之一宽度或快速甩动后松手即关闭 Activity，否则弹回。
 * init 在 onCreate 中把窗口背景设为透明（拖开时露出下面），replaceLayer 在 onPostCreate 中把
 * DecorView 的内容放进可拖动的布局，destroy 在 onDestroy 中把内容放回原处。
 * enabled 为 false 时三个方法都不做处理。
 */
public class SwipeBackHelper {

    public static void init(Activity activity, boolean enabled) {
        if (enabled) {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static void replaceLayer(Activity activity, boolean enabled) {
        if (!enabled) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content == null || content instanceof SwipeBackLayout) {
            return;
        }
        // The page carries the theme's window background, which init took off the window.
        if (content.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackgroundDrawable(a.getDrawable(0));
            a.recycle();
        }
        decor.removeView(content);
        SwipeBackLayout layout = new SwipeBackLayout(activity);
        layout.addView(content);
        decor.addView(layout, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void destroy(Activity activity, boolean enabled) {
        if (!enabled) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View first = decor.getChildAt(0);
        if (first instanceof SwipeBackLayout && ((SwipeBackLayout) first).getChildCount() > 0) {
            View content = ((SwipeBackLayout) first).getChildAt(0);
            ((SwipeBackLayout) first).removeView(content);
            decor.removeView(first);
            decor.addView(content, 0);
        }
    }

    private static class SwipeBackLayout extends FrameLayout {
        private final Activity activity;
        private ViewDragHelper dragHelper;

        SwipeBackLayout(Activity activity) {
            super(activity);
            this.activity = activity;
            dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Only a drag that starts at the left edge moves the page.
                    return false;
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    dragHelper.captureChildView(getChildAt(0), pointerId);
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    boolean close = xvel > dragHelper.getMinVelocity() * 10 || child.getLeft() > getWidth() / 3;
                    dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                    invalidate();
                }

                @Override
                public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                    if (left >= getWidth() && !SwipeBackLayout.this.activity.isFinishing()) {
                        SwipeBackLayout.this.activity.finish();
                        SwipeBackLayout.this.activity.overridePendingTransition(0, 0);
                    }
                }
            });
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            dragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }
}
