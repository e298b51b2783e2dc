/*
 * Runs numbered background jobs for a fragment activity through the inner TaskRunner AsyncTask.
 * runTask starts a runner on the thread pool executor; the runner shows a loading dialog when
 * progressEnabled is set, calls doTaskInBackground off the main thread, then dismisses the dialog
 * and passes the result to onTaskResult or an exception to onTaskError. Every started runner is
 * kept in runningTasks so onDestroy can close its dialog and cancel it if unfinished.
 */
package com.talvalio.base;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class TaskFragmentActivity extends BaseFragmentActivity {
    /**
     * Read in each runner's onPreExecute, so changing it affects only tasks started afterwards.
     */
    protected boolean progressEnabled = true;
    /**
     * The activity-wide flag controls whether the loading dialog can be cancelled; the per-task
     * flag set in executeTaskOn controls interruption in onDestroy.
     */
    protected boolean cancelable = true;
    /**
     * Runners are added on each start and not removed here.
     */
    private List<TaskRunner> runningTasks = new ArrayList<>();

    protected TaskRunner runTask(int taskId, Object... params) {
        return executeTaskWithFlag(true, taskId, params);
    }

    @SuppressLint("NewApi")
    protected TaskRunner executeTaskWithFlag(boolean cancelable, int taskId, Object... params) {
        return executeTaskOn(AsyncTask.THREAD_POOL_EXECUTOR, cancelable, taskId, params);
    }

    @SuppressLint("NewApi")
    protected TaskRunner executeTaskOn(Executor exec, boolean cancelable, int taskId,
                                       Object... params) {
        TaskRunner task = new TaskRunner();
        task.setTaskId(taskId);
        task.setCancelable(cancelable);

        // The executor is used only on API 11 or later; otherwise the plain execute path runs.
        if (exec != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(exec, params);
        } else {
            task.execute(params);
        }
        runningTasks.add(task);
        return task;
    }


    /**
     * Default error handling shows the message as a short toast and logs it; a null exception does
     * nothing.
     */
    protected void onTaskError(int taskId, Exception e) {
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
            for (TaskRunner task : runningTasks) {
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    // The dialog is closed first because a cancelled AsyncTask does not reach
                    // onPostExecute, which is where the dialog is normally dismissed.
                    DialogUtils.dismissDialog(task.loadingDialog);
                    if (!task.cancel(task.isCancelable())) {
                        LogUtils.logErrorNamed(getClass().getSimpleName(), "TASK:" + task.taskId
                                + " could not be cancelled,"
                                + " typically because it has already completed normally");
                    }
                }
            }
        }
    }

    protected void onTaskResult(int taskId, Object result) throws NormalException {
    }

    protected Object doTaskInBackground(int taskId, Object[] params) throws NormalException {
        return null;
    }

    public class TaskRunner extends AsyncTask<Object, Void, Object> {
        private LoadingDialog loadingDialog = null;

        /**
         * Stays -1 until setTaskId is called; it is passed back unchanged to onTaskResult or
         * onTaskError.
         */
        private int taskId = -1;
        private boolean cancelable = true;

        protected TaskRunner() {
            super();
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public boolean isCancelable() {
            return this.cancelable;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressEnabled) {
                loadingDialog = DialogUtils.showLoading(TaskFragmentActivity.this,
                        TaskFragmentActivity.this.cancelable);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            Object result;
            try {
                result = doTaskInBackground(taskId, params);
            } catch (Exception e) {
                result = e;
            }
            return result;
        }


        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            DialogUtils.dismissDialog(loadingDialog);
            // An exception thrown by onTaskResult is also routed to onTaskError with the same task
            // id.
            if (result instanceof Exception) {
                TaskFragmentActivity.this.onTaskError(this.taskId, (Exception) result);
            } else {
                try {
                    TaskFragmentActivity.this.onTaskResult(this.taskId, result);
                } catch (Exception e) {
                    TaskFragmentActivity.this.onTaskError(this.taskId, e);
                }
            }
        }
    }
}
