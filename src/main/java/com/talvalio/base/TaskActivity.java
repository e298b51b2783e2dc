/*
 * Runs numbered background jobs for an activity through CallbackTask. Each task gets a
 * TaskCallback that forwards runTask to doTaskInBackground, onSuccess to onTaskResult and onError
 * to onTaskError, all with the request code and parameters. Every started task is added to
 * runningTasks, and onDestroy cancels those that have not finished. Subclasses override
 * doTaskInBackground and onTaskResult, whose defaults return null and do nothing.
 */
package com.talvalio.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.common.task.CallbackTask;
import com.talvalio.common.task.TaskCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class TaskActivity extends BaseActivity {
    /**
     * Both fields are passed into the constructor of each new CallbackTask.
     */
    protected boolean showProgress = true;
    protected boolean cancelable = true;

    /**
     * Tasks are added on each start and not removed here, so the list keeps every task for the
     * activity's lifetime.
     */
    private List<CallbackTask> runningTasks = new ArrayList<>();
    /**
     * Weak reference to this activity, handed to each CallbackTask; executeTask sets it.
     */
    private WeakReference<Activity> activityRef = null;

    protected CallbackTask executeTask(int requestCode, Object... params) {
        activityRef = new WeakReference<Activity>(this);
        return executeTaskWithFlag(true, requestCode, params);
    }

    @SuppressLint("NewApi")
    protected CallbackTask executeTaskWithFlag(boolean cancelable, int requestCode,
            Object... params) {
        return executeTaskOn(AsyncTask.THREAD_POOL_EXECUTOR, cancelable, requestCode, params);
    }

    @SuppressLint("NewApi")
    protected CallbackTask executeTaskOn(Executor exec, boolean cancelable, int requestCode,
            Object... params) {
        // The constructor gets the activity-wide cancelable field, while the per-call cancelable
        // parameter goes to setEnabled, which onDestroy later passes to cancel.
        CallbackTask task = new CallbackTask(activityRef,
                showProgress, this.cancelable, new TaskCallback() {

            @Override
            public Object runTask(int requestCode, Object[] params) throws NormalException {
                return doTaskInBackground(requestCode, params);
            }

            @Override
            public void onSuccess(int requestCode, Object[] params, Object result)
                    throws NormalException {
                onTaskResult(requestCode, params, result);
            }

            @Override
            public void onError(int requestCode, Object[] params, Exception e) {
                onTaskError(requestCode, params, e);
            }

        });
        task.setRequestCode(requestCode);
        task.setEnabled(cancelable);

        // The executor is used only on API 11 or later; otherwise the plain execute path runs.
        if (exec != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(exec, params);
        } else {
            task.execute(params);
        }
        //add to list
        runningTasks.add(task);
        return task;
    }

    /**
     * Default error handling shows the message as a short toast and logs it; a null exception does
     * nothing.
     */
    protected void onTaskError(int requestCode, Object[] params, Exception e) {
        if (e != null) {
            ToastUtils.makeShortToast(e.getMessage());
            LogUtils.logErrorThrowable(getClass().getSimpleName(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出的时候，取消可以取消但是未取消的任务
        if (runningTasks != null) {
            for (CallbackTask task : runningTasks) {
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    // The task's enabled flag is passed as mayInterruptIfRunning; a false return
                    // from cancel is only logged.
                    if (!task.cancel(task.isEnabled())) {
                        LogUtils.logErrorNamed(getClass().getSimpleName(), "TASK:" + task
                                + " could not be cancelled,"
                                + " typically because it has already completed normally");
                    }
                }
            }
        }
    }

    protected void onTaskResult(int requestCode, Object[] params, Object result)
            throws NormalException {
    }

    protected Object doTaskInBackground(int requestCode, Object[] params) throws NormalException {
        return null;
    }
}
