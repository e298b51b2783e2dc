/*
 * Abstract ImageView that clips its picture to a shape a subclass paints. On a size change,
 * paintMaskCanvas paints an offscreen mask bitmap once and a content bitmap of the same size is
 * allocated. onDraw redraws the drawable into the content bitmap through the image matrix only
 * when invalidate() has flagged it, keeps just the pixels under the mask, and copies the result to
 * the screen. Subclasses can ask for square measurement.
 */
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

public abstract class PorterImageView extends ImageView {
    private static final String TAG = "PorterImageView";
    
    /**
     * DST_IN keeps the existing content only where the mask drawn over it is opaque, scaled by the
     * mask's alpha.
     */
    private static final PorterDuffXfermode PORTER_DUFF_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    
    /**
     * Mask buffer, painted by the subclass whenever the size changes.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Paint maskPaint;
    
    /**
     * Content buffer holding the drawable already clipped by the mask, reused until invalidate()
     * marks it stale.
     */
    private Bitmap drawableBitmap;
    private Canvas drawableCanvas;
    private Paint drawablePaint;

    // true while the content buffer must be redrawn
    private boolean invalidated = true;
    /**
     * When true, onMeasure shrinks both sides to the smaller one; the siSquare attribute or
     * setSquare sets it.
     */
    private boolean square = false;
    
    public PorterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs, defStyle);
    }

    public PorterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs, 0);
    }

    public PorterImageView(Context context) {
        super(context);
        setup(context, null, 0);
    }
    
    public void setSquare(boolean square){
        this.square = square;
    }
    
    private void setup(Context context, AttributeSet attrs, int defStyle){      
       
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShaderImageView, defStyle, 0);
            this.square =  a.getBoolean(R.styleable.ShaderImageView_siSquare, false);
            a.recycle();
        }

        // FIT_CENTER is the ImageView default, so a view without another scale type crops to fill,
        // which lets the picture cover the whole mask.
        if(getScaleType() == ScaleType.FIT_CENTER){
            setScaleType(ScaleType.CENTER_CROP);
        }
        
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.BLACK);
    }

    @Override
    public void invalidate() {
        // Every invalidation marks the content buffer stale, so the next onDraw repaints the
        // drawable instead of reusing the cached bitmap.
        invalidated = true;
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createMaskCanvas(w, h, oldw, oldh);
    }
    
    private void createMaskCanvas(int w, int h, int oldw, int oldh){

        // Buffers are rebuilt on first valid size or on any size change, e.g. 0x0 to 300x300
        // builds them; a zero or negative side builds nothing.
        boolean changed = w != oldw || h != oldh;
        boolean valid = w > 0 && h > 0;
        
        if (valid && (maskCanvas == null || changed)) {
            maskCanvas = new Canvas();
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            maskCanvas.setBitmap(maskBitmap);
            // Resetting the paint clears any state left by earlier mask painting before the
            // subclass paints the new mask.
            maskPaint.reset();
            paintMaskCanvas(maskCanvas, maskPaint, w, h);
            
            drawableCanvas = new Canvas();
            drawableBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawableCanvas.setBitmap(drawableBitmap);
            drawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            
            // New buffers are empty, so the content must be redrawn on the next onDraw.
            invalidated = true;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if(!isInEditMode()){
            // The layer isolates this view's drawing and is always restored in finally, even when
            // drawing throws.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            try{
                if(invalidated){
                    Drawable drawable = getDrawable();
                    if(drawable != null){
                        // The flag clears only when a drawable exists; with none it stays set,
                        // nothing is drawn and the next onDraw tries again.
                        invalidated = false;
                        // The buffer is cleared first so pixels from the previous picture don't
                        // show through transparent areas.
                        drawableCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        Matrix imageMatrix = getImageMatrix();
                        if(imageMatrix == null){
                            drawable.draw(drawableCanvas);
                        }else{
                            // Saving and restoring to the recorded count keeps the image matrix
                            // from carrying over into the next redraw.
                            int restoreCount = drawableCanvas.getSaveCount();
                            drawableCanvas.save();
                            drawableCanvas.concat(imageMatrix);
                            drawable.draw(drawableCanvas);
                            drawableCanvas.restoreToCount(restoreCount);
                        }
                        
                        drawablePaint.reset();
                        drawablePaint.setFilterBitmap(false);
                        drawablePaint.setXfermode(PORTER_DUFF_XFERMODE);
                        // Drawing the mask with DST_IN over the picture leaves only the pixels
                        // inside the shape.
                        drawableCanvas.drawBitmap(maskBitmap, 0, 0, drawablePaint);
                    }    
                }

                if(!invalidated){
                    // The xfermode is removed because DST_IN on the screen canvas would clip what
                    // is already under the view instead of drawing the picture.
                    drawablePaint.setXfermode(null);
                    canvas.drawBitmap(drawableBitmap, 0, 0, drawablePaint);
                }
                
            }catch(Exception e){
                // Any drawing failure is logged with the view id rather than thrown, and the layer
                // is still restored.
                Log.e(TAG, "Exception occured while drawing " + getId(), e);
            }finally{
                canvas.restoreToCount(saveCount);
            }
        }else{
            // In edit mode the plain ImageView drawing is used and no buffers are touched.
            super.onDraw(canvas);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if(square){
            // For example, a measured 300x200 becomes 200x200.
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        }
    }

    /**
     * Subclasses paint, on the given width by height canvas, opaque pixels wherever the picture
     * should show; the paint has just been reset.
     */
    protected abstract void paintMaskCanvas(Canvas canvas, Paint maskPaint, int width, int height);
}
