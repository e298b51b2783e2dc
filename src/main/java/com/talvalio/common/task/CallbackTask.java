/*
 * Runs a caller-supplied job through TaskCallback on a background thread and reports the outcome
 * on the UI thread, optionally behind a loading dialog tied to a weakly held Activity. The value
 * runTask returns becomes the task result, and any Exception it throws is returned as the result
 * instead of propagating. onPostExecute then sends Exception results to onError and everything
 * else to onSuccess, passing the same request code and arguments each time.
 */
package com.talvalio.common.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.widget.LoadingDialog;

import java.lang.ref.WeakReference;

public class CallbackTask extends AsyncTask<Object, Void, Object> {

    private LoadingDialog progressDialog;
    /**
     * Held weakly so a pending task does not keep a finished Activity alive; no dialog is shown
     * when the Activity has already been collected.
     */
    private WeakReference<Activity> activityRef;
    private boolean showProgress;
    private boolean cancelable;

    private TaskCallback callback;
    /**
     * Handed unchanged to every callback method; stays -1 unless setRequestCode is called before
     * execute.
     */
    private int requestCode = -1;
    private boolean enabled = true;
    private Object[] args;

    public CallbackTask(WeakReference<Activity> activityRef, boolean showProgress, boolean cancelable, TaskCallback callback) {
        this.progressDialog = null;
        this.activityRef = null;
        this.showProgress = false;
        this.cancelable = false;
        this.callback = null;
        this.requestCode = -1;
        this.enabled = true;
        this.activityRef = activityRef;
        this.showProgress = showProgress;
        this.cancelable = cancelable;
        this.callback = callback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (this.showProgress && this.activityRef != null && this.activityRef.get() != null) {
            this.progressDialog = DialogUtils.showLoading((Context) this.activityRef.get(), this.cancelable);
        }

    }

    protected Object doInBackground(Object... args) {
        // Kept so onPostExecute can pass the same arguments to onSuccess or onError.
        this.args = args;

        try {
            return this.callback.runTask(this.requestCode, args);
        } catch (Exception e) {
            // The exception becomes the result and onPostExecute detects it by type, so a job that
            // returns an Exception object normally is also reported through onError.
            return e;
        }
    }

    protected void onCancelled() {
        super.onCancelled();
        DialogUtils.dismissDialog(this.progressDialog);
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        DialogUtils.dismissDialog(this.progressDialog);
        if (result instanceof Exception) {
            this.callback.onError(this.requestCode, this.args, (Exception) result);
        } else {
            try {
                // An exception thrown by onSuccess is reported through onError with the same
                // request code and arguments.
                this.callback.onSuccess(this.requestCode, this.args, result);
            } catch (Exception e) {
                this.callback.onError(this.requestCode, this.args, e);
            }
        }

    }
}
