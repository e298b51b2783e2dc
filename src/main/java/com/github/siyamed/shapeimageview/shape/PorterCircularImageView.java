/*
 * Circular image view: it forces square measurement and paints a filled circle as the mask that
 * PorterImageView uses to clip the picture.
 */
package com.github.siyamed.shapeimageview.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class PorterCircularImageView extends PorterImageView {

    private final RectF rect = new RectF();
    
    public PorterCircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public PorterCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PorterCircularImageView(Context context) {
        super(context);
        setup();
    }
    
    private void setup(){
        setSquare(true);
    }

    @Override
    protected void paintMaskCanvas(Canvas canvas, Paint maskPaint, int w, int h) {
        // The radius is half the shorter side and the circle is centered in the view, e.g. 200x120
        // gives radius 60 at (100, 60), so the circle stays inside even when the view is not
        // square.
        final float radius =  Math.min(w, h) / 2f;
        rect.set(0, 0, w, h);
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, maskPaint);
    }
}
