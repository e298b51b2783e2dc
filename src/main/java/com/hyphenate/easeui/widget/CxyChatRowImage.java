/*
 * Draws the view's bitmap clipped to the shape of a nine-patch chat bubble. onDraw copies the
 * BitmapDrawable's bitmap and passes it to getBitmap2. getBitmap2 masks the copy to the bubble
 * with getRoundCornerImage, then frames it with getShardImage. The resulting 500x500 bitmap is
 * drawn at the view's top-left corner without being scaled to the view. super.onDraw is never
 * called, so whenever onDraw returns early, nothing is drawn.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.hyphenate.easeui.R;

public class CxyChatRowImage extends ImageView {

    private Context context;

    public CxyChatRowImage(Context context) {
        super(context);
        this.context = context;
    }

    public CxyChatRowImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CxyChatRowImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;// 防止出现空指针
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return;// 视图尚未完成布局
        }
        // Color, vector and other non-bitmap drawables therefore produce an empty view.
        if (!(drawable instanceof BitmapDrawable)) {  //判断是否 BitmapDrawable
            return;
        }

        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        if (b == null) {
            return; // 避免出现空指针
        }
        // The copy is mutable and ARGB_8888; a new copy and a fresh bubble decode are made on
        // every draw.
        Bitmap bitmap = getBitmap2(b.copy(Bitmap.Config.ARGB_8888, true));
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private Bitmap getBitmap2(Bitmap bitmap) {
        Bitmap bmRight = BitmapFactory.decodeResource(getResources(), R.drawable.ease_chatto_bg_normal);
        Bitmap bmpRight = getRoundCornerImage(bmRight, bitmap);
        return getShardImage(bmRight, bmpRight);
    }


    /**
     * Runs the same pipeline as getBitmap2, written as a single expression.
     */
    private Bitmap getBitmap(Bitmap bitmap) {
        Bitmap mNinePatch = BitmapFactory.decodeResource(getResources(), R.drawable.ease_chatto_bg_normal);
        return getShardImage(mNinePatch, getRoundCornerImage(mNinePatch, bitmap));
    }


    /**
     * 第一张bitmap，是边框（.9图）
     * 第二张bitmap，是图片
     * 将bitmap2的图片resize到500x500，并裁剪到bitmap1的形状上
     */
    public static Bitmap getRoundCornerImage(Bitmap bitmap1, Bitmap bitmap2) {

        // The output size is fixed no matter the input size, so aspect ratio is not kept. A
        // 1000x250 photo is stretched to 500x500.
        int width = 500;
        int height = 500;
        Bitmap roundConcerImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundConcerImage);
        Paint paint = new Paint();
        //目标区域
        Rect rect = new Rect(0, 0, width, height);
        //将bitmap2 resize 到 rect
        Rect src = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
        paint.setAntiAlias(true); //设置抗锯齿
        //通过边框bitmap获取到ninepatch
        NinePatch np = new NinePatch(bitmap1, bitmap1.getNinePatchChunk(), null);
        //先用第一个bitmap填充
        np.draw(canvas, rect);
        //设置像素模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //画图
        canvas.drawBitmap(bitmap2, src, rect, paint);
        return roundConcerImage;
    }

    public static Bitmap getShardImage(Bitmap bitmap1, Bitmap bitmap2) {

        int width = 500;
        int height = 500;

        Bitmap roundConcerImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundConcerImage);
        Paint paint = new Paint();
        //目标区域
        Rect rect = new Rect(0, 0, width, height);
        // Despite its name, this rectangle is the destination. The full 500x500 source in rect is
        // scaled by 496/500 into the area from 2 to 498, leaving a 2px margin of bubble on each
        // side. That mapping assumes bitmap2 is 500x500, as getRoundCornerImage produces.
        Rect src = new Rect(2, 2, width - 2, height - 2);
        paint.setAntiAlias(true); //设置抗锯齿
        //通过边框bitmap获取到ninepatch
        NinePatch np = new NinePatch(bitmap1, bitmap1.getNinePatchChunk(), null);
        //先用第一个bitmap填充
        np.draw(canvas, rect);
        //画图，四周留出2像素的边框
        canvas.drawBitmap(bitmap2, rect, src, paint);
        return roundConcerImage;
    }


}
