/*
 * Glide transformation that redraws each bitmap with rounded corners at the source's own size; the
 * requested outWidth and outHeight are not used. The radius is given in dp and converted to pixels
 * once at construction. getId folds the radius into the cache key, so transforms with different
 * radii are cached apart.
 */
package com.talvalio.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * Per instance, so each transform draws with and reports its own radius,
     * including getId.
     */
    private float sRadius;   // 圆角半径

    public RoundedCornersTransform(Context context) {
        this(context, 4);
    }

    // 圆角半径默认为4
    public RoundedCornersTransform(Context context, int cornerRadius) {
        super(context);
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Converts dp to pixels with the system display density; for example 4 dp at density 3.0
        // gives 12 px.
        sRadius = cornerRadius * density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Reuses a pooled ARGB_8888 bitmap of the source size when the pool has one, else
        // allocates a new one.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The clamped bitmap shader fills the rounded rectangle with the source pixels, so only
        // the area inside the corners is painted.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());

        canvas.drawRoundRect(rectF, sRadius, sRadius, paint);
        return bitmap;
    }

    @Override
    public String getId() {
        // A 12.0 px radius gives the class name followed by 12.
        return getClass().getName() + Math.round(sRadius);
    }
}
