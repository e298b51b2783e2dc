package com.talvalio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talvalio.R;

/**
 * 首页顶部背景：用当前广告条的主色填充，底边为向下凸起的弧线
 */
public class CheckViolationArcView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int mBgColor;

    public CheckViolationArcView(Context context) {
        this(context, null);
    }

    public CheckViolationArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgColor = ContextCompat.getColor(context, R.color.color_primary);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setmBgColor(int color) {
        mBgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Straight sides down to 3/4 of the height, then an arc whose lowest point is the bottom.
        float side = h * 0.75f;
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, side);
        path.quadTo(w / 2f, 2 * h - side, 0, side);
        path.close();
        paint.setColor(mBgColor);
        canvas.drawPath(path, paint);
    }
}
