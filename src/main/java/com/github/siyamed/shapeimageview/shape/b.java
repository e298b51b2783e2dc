package com.github.siyamed.shapeimageview.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.github.siyamed.shapeimageview.R;

/**
 * Draws the drawable into an offscreen buffer, then masks it with the shape a subclass paints into
 * a second bitmap.
 */
public abstract class b extends ImageView {
    private static final String a = "b";
    
    /**
     * DST_IN keeps the content only where the mask has alpha, scaled by that alpha.
     */
    private static final PorterDuffXfermode b = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    
    /**
     * d, c and e hold the mask bitmap, its canvas and its paint; g_3, f and h_3 hold the content
     * buffer.
     */
    private Bitmap d;
    private Canvas c;
    private Paint e;
    
    private Bitmap g_3;
    private Canvas f;
    private Paint h_3;

    // true while the content buffer must be redrawn
    private boolean i = true;
    /**
     * When set, onMeasure forces a square size.
     */
    private boolean j = false;
    
    public b(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        a(context, attrs, defStyle);
    }

    public b(Context context, AttributeSet attrs) {
        super(context, attrs);
        a(context, attrs, 0);
    }

    public b(Context context) {
        super(context);
        a(context, null, 0);
    }
    
    public void setSquare(boolean square){
        this.j = square;
    }
    
    private void a(Context context, AttributeSet attrs, int defStyle){      
       
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShaderImageView, defStyle, 0);
            this.j =  a.getBoolean(R.styleable.ShaderImageView_siSquare, false);
            a.recycle();
        }

        // FIT_CENTER is ImageView's default, so it is replaced with CENTER_CROP; other scale types
        // are kept.
        if(getScaleType() == ScaleType.FIT_CENTER){
            setScaleType(ScaleType.CENTER_CROP);
        }
        
        e = new Paint(Paint.ANTI_ALIAS_FLAG);
        e.setColor(Color.BLACK);
    }

    @Override
    public void invalidate() {
        // Any invalidate marks the content buffer stale, so the next draw renders the drawable
        // again.
        i = true;
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        a(w, h, oldw, oldh);
    }
    
    private void a(int w, int h, int oldw, int oldh){

        boolean changed = w != oldw || h != oldh;
        boolean valid = w > 0 && h > 0;
        
        // Buffers are allocated only for a positive size and rebuilt when the size changes; the
        // mask is painted once per size.
        if (valid && (c == null || changed)) {
            c = new Canvas();
            d = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            c.setBitmap(d);
            e.reset();
            a(c, e, w, h);
            
            f = new Canvas();
            g_3 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            f.setBitmap(g_3);
            h_3 = new Paint(Paint.ANTI_ALIAS_FLAG);
            
            i = true;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if(!isInEditMode()){
            // Drawing goes into a layer that the finally block always restores, even when drawing
            // throws.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            try{
                if(i){
                    Drawable drawable = getDrawable();
                    if(drawable != null){
                        // Cleared only when a drawable exists; with none, the buffer is not drawn.
                        i = false;
                        f.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        Matrix imageMatrix = getImageMatrix();
                        if(imageMatrix == null){
                            drawable.draw(f);
                        }else{
                            int restoreCount = f.getSaveCount();
                            // Save and restore keep the image matrix from piling up on the reused
                            // buffer canvas.
                            f.save();
                            f.concat(imageMatrix);
                            drawable.draw(f);
                            f.restoreToCount(restoreCount);
                        }
                        
                        h_3.reset();
                        h_3.setFilterBitmap(false);
                        h_3.setXfermode(b);
                        // Applies the mask to the content buffer in place.
                        f.drawBitmap(d, 0, 0, h_3);
                    }    
                }

                if(!i){
                    h_3.setXfermode(null);
                    canvas.drawBitmap(g_3, 0, 0, h_3);
                }
                
            }catch(Exception e){
                Log.e(a, "Exception occured while drawing " + getId(), e);
            }finally{
                canvas.restoreToCount(saveCount);
            }
        }else{
            super.onDraw(canvas);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if(j){
            // Both sides become the shorter measured side, e.g. 300x200 becomes 200x200.
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        }
    }

    /**
     * Paints the mask into the given canvas with a freshly reset paint; with DST_IN only alpha
     * matters.
     */
    protected abstract void a(Canvas canvas, Paint maskPaint, int width, int height);
}
