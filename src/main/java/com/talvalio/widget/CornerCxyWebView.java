package com.talvalio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.talvalio.R;
import com.talvalio.ui.webview.common.CxWebView;

/**
 * 圆角的CxWebView，用于蒙层广告等浮层网页
 */
public class CornerCxyWebView extends CxWebView {
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public CornerCxyWebView(Context context) {
        this(context, null);
    }

    public CornerCxyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = getResources().getDimension(R.dimen.twidget_corner_web_radius);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
