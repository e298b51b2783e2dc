package com.github.siyamed.shapeimageview.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Circular shape view; always measured square.
 */
public class a extends b {

    private final RectF a = new RectF();
    
    public a(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        a();
    }

    public a(Context context, AttributeSet attrs) {
        super(context, attrs);
        a();
    }

    public a(Context context) {
        super(context);
        a();
    }
    
    /**
     * Runs after the base constructor, so it overrides any siSquare attribute value.
     */
    private void a(){
        setSquare(true);
    }

    @Override
    protected void a(Canvas canvas, Paint maskPaint, int w, int h) {
        // Radius is half the shorter side: a 200x100 view gives radius 50 centred at (100, 50).
        final float radius =  Math.min(w, h) / 2f;
        a.set(0, 0, w, h);
        canvas.drawCircle(a.centerX(), a.centerY(), radius, maskPaint);
    }
}
