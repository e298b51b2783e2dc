/*
 * Loads any model Glide accepts into an ImageView through a GlideDrawableImageViewTarget with a
 * loop count of 1. A RequestListener decides what the view finally shows. On failure the
 * placeholder resource is set on the view. On success an animated GIF is left for Glide to
 * display, while any other drawable is answered by setting the placeholder.
 */
package com.talvalio.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class GlideLoader<T> {
        public GlideLoader() {
            super();
        }

        public void loadImage(final Context context, final ImageView imageView, final int placeHolder, T t) {
            Glide.with(context).load(t).listener(new RequestListener<T, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, T model, Target<GlideDrawable> target, boolean isFirstResource) {
                    System.out.println("clay------onException");
                    imageView.setImageResource(placeHolder);
                    // Returning false lets Glide go on with its own failure handling on the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, T model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    System.out.println("clay------onResourceReady1");
                    if (resource instanceof GifDrawable) {
                        System.out.println("clay------onResourceReady2");
                        // 获取动画时长
                        GifDrawable gifDrawable = (GifDrawable) resource;
                        GifDecoder decoder = gifDrawable.getDecoder();
                        long duration = 0L;
                        for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                            // Adds up each frame's delay to get the total animation length, which
                            // is only logged.
                            duration += (long) decoder.getDelay(i);
                        }
                        Log.e("MainActivity", "动画时长" + duration);
                        // Returning false lets Glide set the GIF on the target itself.
                        return false;
                    }
                    imageView.setImageResource(placeHolder);
                    // Returning true tells Glide the listener handled the result, so the decoded
                    // drawable is not set on the view.
                    return true;
                }
            }).into(new GlideDrawableImageViewTarget(imageView, 1));
        }
}
