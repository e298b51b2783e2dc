package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Stand-in for afinal's FinalBitmap image loader (not served): hands each display on to Glide
 * 3.7.0, with the loading and failure bitmaps as placeholder and error images. An ImageView gets
 * the picture as its image, any other view as its background. onPause/onResume pause and resume
 * the loads, as FinalBitmap does.
 */
public class FinalBitmap {
    private final Context context;
    private final RequestManager glide;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext();
        glide = Glide.with(this.context);
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(View view, String uri) {
        display(view, uri, null, null);
    }

    public void display(final View view, String uri, Bitmap loadingBitmap, Bitmap failBitmap) {
        com.bumptech.glide.BitmapRequestBuilder<String, Bitmap> request = glide.load(uri).asBitmap()
                .placeholder(new BitmapDrawable(context.getResources(), loadingBitmap))
                .error(new BitmapDrawable(context.getResources(), failBitmap));
        if (view instanceof ImageView) {
            request.into((ImageView) view);
        } else {
            request.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                }
            });
        }
    }

    public void onResume() {
        glide.resumeRequests();
    }

    public void onPause() {
        glide.pauseRequests();
    }
}
