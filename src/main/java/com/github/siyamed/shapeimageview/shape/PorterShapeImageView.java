/*
 * Image view masked by any drawable given through the siShape attribute. A bitmap shape whose
 * intrinsic size differs from the view is scaled uniformly and centered by fitShape; other shapes,
 * and bitmaps that already fit, are stretched to the full view bounds. With no shape the mask
 * stays transparent, so no picture shows.
 */
package com.github.siyamed.shapeimageview.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.R;

public class PorterShapeImageView extends PorterImageView {

    private Drawable shape;
    private Matrix matrix;
    private Matrix drawMatrix;
    
    public PorterShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs, defStyle);
    }

    public PorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs, 0);
    }

    public PorterShapeImageView(Context context) {
        super(context);
        setup(context, null, 0);
    }
    
    private void setup(Context context, AttributeSet attrs, int defStyle){
        if(attrs != null){
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ShaderImageView, defStyle, 0);
            shape = attributes.getDrawable(R.styleable.ShaderImageView_siShape);
            attributes.recycle();
        }
        // One matrix is reused for every fit; drawMatrix points to it only when a fit transform
        // was computed.
        matrix = new Matrix();
    }

    @Override
    protected void paintMaskCanvas(Canvas canvas, Paint maskPaint, int width, int height) {

        if(shape != null){
        
            if(shape instanceof BitmapDrawable){
                fitShape(width, height);
                
                // A non-null drawMatrix means fitShape set a transform, so the bitmap is drawn
                // through it at its intrinsic bounds instead of being stretched.
                if(drawMatrix != null){
                    int restoreCount = canvas.getSaveCount();
                    canvas.save();
                    canvas.concat(matrix);
                    shape.draw(canvas);
                    canvas.restoreToCount(restoreCount);
                    return;
                }
            }
         
            shape.setBounds(0, 0, width, height); 
            shape.draw(canvas);
        }   
    }
    
    // Scales the shape to fit the view and centers it
    private void fitShape(int w, int h){
        // Cleared on each call so a transform computed for an earlier size is not reused.
        drawMatrix = null;
        int d_w = shape.getIntrinsicWidth();
        int d_h = shape.getIntrinsicHeight();
        
        // A dimension fits when it is unknown (negative) or equals the view's, e.g. a 100x100
        // bitmap in a 100x100 view needs no transform.
        boolean fits = (d_w < 0 || w == d_w) &&
                (d_h < 0 || h == d_h);

        if (d_w > 0 && d_h > 0 && !fits) {
            
            shape.setBounds(0, 0, d_w, d_h);
            
            float scale;
            final float dx;
            final float dy;

            float scaleX = w / (float) d_w;
            float scaleY = h / (float) d_h;
            // The smaller scale keeps the whole shape inside the view, e.g. view 200x100 with
            // shape 50x50 gives scaleX 4, scaleY 2, so scale 2 and a 100x100 shape.
            scale = Math.min(scaleX, scaleY);
            matrix.setScale(scale, scale);

            // Centering offsets are rounded to whole pixels; in that example dx = (int)((200 -
            // 100) * 0.5 + 0.5) = 50 and dy = 0.
            dx = (int) ((w - d_w * scale) * 0.5f + 0.5f);
            dy = (int) ((h - d_h * scale) * 0.5f + 0.5f);

            matrix.postTranslate(dx, dy);
            drawMatrix = matrix;
        }
        
    }
}
