/*
 * Draws a circular progress ring: a translucent dark disc, a grey track, and an orange arc that
 * sweeps clockwise from 12 o'clock in proportion to progress/maxProgress. Optional text is drawn
 * on top: the percentage in the middle, and hint lines above and below it. A single Paint is
 * reused, so each step sets its own style, color and size before drawing. setProgress and
 * setProgressNotInUiThread trigger a redraw. The other setters only store values, which appear at
 * the next draw.
 */
package com.drarinor.applib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.drarinor.applib.global.Config2;
import com.drarinor.applib.utils.DisplayUtils;

/**
 * 环形进度条,重绘方法必须在Ui线程中调用
 */
public class CircleProgressView extends View {

    private static final String TAG = "CircleProgressView";
    /**
     * 环形进度条属性
     */
    private final Context context;
    private final RectF arcRect;
    private final Paint paint;
    private int maxProgress = 100;
    private int progress = 30;
    /**
     * Ring thickness of 2 dp, converted to pixels once from the application context.
     */
    private final int strokeWidth = DisplayUtils.dpToPx(Config2.getAppContext(), 2.0F);
    private final int textStrokeWidth = DisplayUtils.dpToPx(Config2.getAppContext(), 1.0F);
    private boolean showProgressText = true;
    private String hintText1;
    private String hintText2;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        arcRect = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();
        // Draws inside a square the size of the shorter side, anchored at the top-left. For
        // example, a 300x200 view draws in the left 200x200.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }

        canvas.drawColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);

        // Insets the square by half the stroke so the ring's stroke is not clipped at the view
        // edges. Integer division applies, so a 5 px stroke insets by 2.
        arcRect.left = strokeWidth / 2; // 左上角x
        arcRect.top = strokeWidth / 2; // 左上角y
        arcRect.right = width - strokeWidth / 2; // 右下角x
        arcRect.bottom = height - strokeWidth / 2; // 右下角y

        // 画内圆
        paint.setColor(Color.argb(76, 0, 0, 0));
        paint.setStyle(Style.FILL);
        // With a 360-degree sweep and FILL style, this paints the whole disc.
        canvas.drawArc(arcRect, -90, 360, false, paint);

        // 画圆圈
        paint.setColor(Color.argb(122, 171, 171, 171));
        paint.setStrokeWidth(strokeWidth); // 线宽
        paint.setStyle(Style.STROKE);
        canvas.drawArc(arcRect, -90, 360, false, paint);
        paint.setColor(Color.rgb(255, 135, 7)); // 橙色
        // Sweep angle example: progress 30 of 100 gives 0.3 × 360 = 108 degrees, starting at -90
        // (the top).
        canvas.drawArc(arcRect, -90, ((float) progress / maxProgress) * 360, false, paint);

        // 画进度百分比
        if (showProgressText) {
            paint.setStrokeWidth(textStrokeWidth);
            String strPercent = progress + "%";

            // Text size is a quarter of the side. For a 200 px side: size 50, x centered using
            // measureText, and baseline at 100 + 25 = 125, which roughly centers the text
            // vertically.
            int fontHeight = height / 4; //文字大小
            paint.setTextSize(fontHeight);

            int textWidth = (int) (paint.measureText(strPercent, 0, strPercent.length()));
            paint.setStyle(Style.FILL);
            canvas.drawText(strPercent, width / 2 - textWidth / 2, height / 2 + fontHeight / 2, paint);
        }

        // 画圆圈上方的提示文字
        if (!TextUtils.isEmpty(hintText1)) {
            paint.setStrokeWidth(textStrokeWidth);
            String strPercent = hintText1;

            // The upper hint is an eighth of the side, with its baseline near the quarter line.
            // For a 200 px side: size 25, baseline 50 + 12 = 62.
            int fontHeight = height / 8; //文字大小
            paint.setTextSize(fontHeight);
            paint.setColor(Color.rgb(153, 153, 153));

            int textWidth = (int) (paint.measureText(strPercent, 0, strPercent.length()));
            paint.setStyle(Style.FILL);
            canvas.drawText(strPercent, width / 2 - textWidth / 2, height / 4 + fontHeight / 2, paint);
        }

        // 画圆圈下方的提示文字
        if (!TextUtils.isEmpty(hintText2)) {
            paint.setStrokeWidth(textStrokeWidth);
            String strPercent = hintText2;

            int fontHeight = height / 8; //文字大小
            // No color is set here, so the paint keeps its last color: grey if the upper hint was
            // drawn, otherwise the orange from the arc. For a 200 px side the baseline is 150 + 12
            // = 162.
            paint.setTextSize(fontHeight);

            int textWidth = (int) (paint.measureText(strPercent, 0, strPercent.length()));
            paint.setStyle(Style.FILL);
            canvas.drawText(strPercent, width / 2 - textWidth / 2, height * 3 / 4 + fontHeight / 2, paint);
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate() has to run on the UI thread.
        invalidate(); // 只能在主线程中更新
    }

    public int getProgress() {
        return progress;
    }

    public boolean isShowProgressText() {
        return showProgressText;
    }

    public void setShowProgressTxt(boolean showProgressTxt) {
        // Only stores the flag; the view is not invalidated here.
        this.showProgressText = showProgressTxt;
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        // postInvalidate() may be called from any thread and schedules the redraw on the UI
        // thread.
        this.postInvalidate(); // 不在UI线程中调用更新
    }

    public String getmTxtHint1() {
        return hintText1;
    }

    public void setmTxtHint1(String mTxtHint1) {
        this.hintText1 = mTxtHint1;
    }

    public String getmTxtHint2() {
        return hintText2;
    }

    public void setmTxtHint2(String mTxtHint2) {
        this.hintText2 = mTxtHint2;
    }
}
