/*
 * Base for parameterless AsyncTasks that report a result of type T to an optional TaskCallback:
 * onTaskStart is called before the background work, and onTaskFinish afterwards with the success
 * and message fields a subclass sets during the run.
 */
package com.talvalio.base;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<T> extends AsyncTask<Void, Void, T> {

    protected TaskCallback<T> callback;

    protected boolean success = false;

    protected String message = "";

    /**
     * 构造方法
     */
    public BaseAsyncTask(TaskCallback<T> callback) {
        super();
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onTaskStart();
        }
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinish(success, message, result);
        }
    }

    /**
     * 结果回调
     */
    public interface TaskCallback<T> {
        void onTaskStart();

        void onTaskFinish(boolean success, String message, T data);
    }

}
