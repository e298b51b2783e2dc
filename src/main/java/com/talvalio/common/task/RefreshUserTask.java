/*
 * Checks the current user's token through UserNetManager in the background and reports the boolean
 * result to an optional callback on the UI thread. configure must be called before execute to show
 * a cancelable loading dialog, since the dialog needs its Context. The static isRunning flag is
 * set when the task starts and cleared when it delivers its result, so other code can see that a
 * refresh is under way.
 */
package com.talvalio.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.widget.LoadingDialog;
import com.talvalio.http.network.UserNetManager;

public class RefreshUserTask extends AsyncTask<Void, Void, Boolean> {

	public static interface RefreshUserCallback {
		void onFinished(boolean isSuccess);
	}

	private RefreshUserCallback callback;
	private LoadingDialog progressDialog;

	private boolean showProgress = false;
	private Context context;

	public static boolean isRunning = false;

	public RefreshUserTask(RefreshUserCallback callback) {
		this.callback = callback;
	}

	/**
	 * config task is with progress
	 *
	 * @param flag
	 * @param context
	 */
	public RefreshUserTask configure(boolean flag, Context context) {
		this.showProgress = flag;
		this.context = context;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isRunning = true;
		if (showProgress) {
			progressDialog = DialogUtils.showLoading(context, true);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return fetchUser(params);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		onUserFetched(success);
	}

	protected Boolean fetchUser(Void... params) {
		return UserNetManager.checkToken();
	}

	protected void onUserFetched(Boolean isSuccess) {
		super.onPostExecute(isSuccess);
		isRunning = false;
		// The dialog exists only when progress was configured, so it may be null here.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (null != callback) {
			callback.onFinished(isSuccess);
		}
	}
}
