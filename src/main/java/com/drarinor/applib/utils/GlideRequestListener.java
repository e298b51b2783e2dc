/*
 * Logs the outcome of each Glide request. Failures go to the error log with the exception, model,
 * target and first-resource flag. Successes go to the debug log under the tag GLIDE, with the
 * resource and cache flags.
 */
package com.drarinor.applib.utils;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Locale;

/**
 * Glide 请求监听器
 * <p/>
 * Glide图像加载器请求监听器，用于
 * 监控或跟踪图像加载状态。
 */
public class GlideRequestListener<T, R> implements RequestListener<T, R> {
    private static final String TAG = "GlideRequestListener";

    @Override
    public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
        LogUtils.logErrorTagged(TAG, String.format(Locale.getDefault(), "onException(%s, %s, %s, %s)", e, model, target, isFirstResource), e);

        // Returning false lets Glide handle the failure itself, e.g. by showing an error
        // placeholder.
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource) {
        LogUtils.logDebugTagged("GLIDE", String.format(Locale.getDefault(), "onResourceReady(%s, %s, %s, %s, %s)", resource, model, target, isFromMemoryCache, isFirstResource));
        // Returning false lets Glide deliver the resource to the target as usual.
        return false;
    }
}
