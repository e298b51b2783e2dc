/*
 * Runs a CountDownTimer that hands each tick, and the finish, to subclass hooks together with a
 * weak reference to the activity it was built for. Because the reference is weak, a pending timer
 * does not keep that activity in memory. The reference is null when no activity, or a finishing
 * one, was given, so the hooks must check both it and its get() result.
 */
package com.talvalio.common.task;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class ActivityCountDownTimer extends CountDownTimer {

    private WeakReference<Activity> activityRef = null;

    private ActivityCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public ActivityCountDownTimer(Activity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        if (activity != null && !activity.isFinishing()) {
            activityRef = new WeakReference<Activity>(activity);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        onTickActivity(activityRef, millisUntilFinished);
    }

    @Override
    public void onFinish() {
        onFinishActivity(activityRef);
    }

    public abstract void onTickActivity(@Nullable WeakReference<Activity> activityRef, long millisUntilFinished);
    public abstract void onFinishActivity(@Nullable WeakReference<Activity> activityRef);
}
