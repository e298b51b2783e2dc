package com.talvalio.base;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Fragment that runs background work by request code: subclasses override runInBackground,
 * onTaskResult and onTaskError. Results reach the fragment only while its view exists;
 * unfinished tasks are cancelled on destroy.
 */
public abstract class AsyncTaskFragment extends BaseFragment {
    /**
     * Whether a task shows a loading dialog while it runs; read when each task starts.
     */
    protected boolean showLoading = true;
    /**
     * True from onViewCreated until onDestroyView.
     */
    protected boolean created = false;
    private List<FragmentTask> runningTasks = new ArrayList<>();

    protected FragmentTask executeTask(int taskCode, Object... params) {
        return startTaskOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true, taskCode, params);
    }

    /**
     * cancelable decides whether the loading dialog can be cancelled and whether onDestroy may
     * interrupt the running thread.
     */
    @SuppressLint("NewApi")
    protected FragmentTask startTaskOnExecutor(Executor exec, boolean cancelable, int taskCode,
                                               Object... params) {
        FragmentTask task = new FragmentTask(taskCode, cancelable);
        task.executeOnExecutor(exec != null ? exec : AsyncTask.THREAD_POOL_EXECUTOR, params);
        runningTasks.add(task);
        return task;
    }

    /**
     * 页面统计名称，子类覆盖；默认为类名
     */
    @Override
    public String getPageKey() {
        return getClass().getSimpleName();
    }

    protected Object runInBackground(int taskCode, Object... params) throws NormalException {
        return null;
    }

    protected void onTaskResult(int taskCode, Object[] params, Object result) throws NormalException {
    }

    /**
     * A null exception shows and logs nothing.
     */
    protected void onTaskError(int taskCode, Object[] params, Exception e) {
        if (e != null) {
            ToastUtils.makeShortToast(e.getMessage());
            LogUtils.logErrorThrowable(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        created = true;
    }

    @Override
    public void onDestroyView() {
        created = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 退出的时候，取消未完成的任务
        for (FragmentTask task : new ArrayList<>(runningTasks)) {
            task.cancel(task.cancelable);
        }
        runningTasks.clear();
    }

    public class FragmentTask extends AsyncTask<Object, Void, Object> {
        private final int taskCode;
        private final boolean cancelable;
        private Object[] params;
        private LoadingDialog loadingDialog;

        FragmentTask(int taskCode, boolean cancelable) {
            this.taskCode = taskCode;
            this.cancelable = cancelable;
        }

        @Override
        protected void onPreExecute() {
            if (showLoading && getActivity() != null) {
                loadingDialog = DialogUtils.showLoading(getActivity(), cancelable);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            this.params = params;
            // An exception is returned as the result and reported on the main thread.
            try {
                return runInBackground(taskCode, params);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onCancelled() {
            DialogUtils.dismissDialog(loadingDialog);
        }

        @Override
        protected void onPostExecute(Object result) {
            runningTasks.remove(this);
            DialogUtils.dismissDialog(loadingDialog);
            if (!isAdded() || !created) {
                return;
            }
            if (result instanceof Exception) {
                onTaskError(taskCode, params, (Exception) result);
                return;
            }
            // An exception thrown by onTaskResult also goes to onTaskError.
            try {
                onTaskResult(taskCode, params, result);
            } catch (Exception e) {
                onTaskError(taskCode, params, e);
            }
        }
    }
}
