/*
 * Creates or logs in an account from third-party user data in the background while a
 * non-cancelable loading dialog is shown. The first two execute arguments go with the ThirdUser to
 * UserNetManager; a string result counts as success, and a NormalException is caught and returned
 * as the result. onPostExecute dismisses the dialog and maps the result to onLoginSuccess or
 * onLoginError, using a fixed message for null or unexpected results.
 */
package com.talvalio.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.widget.LoadingDialog;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.model.ThirdUser;

public class ThirdPartyLoginTask extends AsyncTask<String, String, Object> {

	private final Context context;
	private LoadingDialog progressDialog;
	ThirdUser thirdUser;
	LoginCallback callback;
	/**
	 * Set on the background thread only when the result is "1", then read in onPostExecute.
	 */
	User user;

	public ThirdPartyLoginTask(Context context, ThirdUser thirdUser, LoginCallback callback) {
		this.context = context;
		this.thirdUser = thirdUser;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = DialogUtils.showLoading(context, false);
	}

	@Override
	protected Object doInBackground(String... params) {
		return login(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (result == null) {
			callback.onLoginError("数据异常");
		} else if (result instanceof String) {
			// Any string result counts as success, but user is non-null only when that string was
			// "1".
			callback.onLoginSuccess(user, (String) result);
		} else if (result instanceof NormalException) {
			callback.onLoginError(((NormalException) result).getMessage());
		} else {
			callback.onLoginError("数据异常");
		}
	}

	protected Object login(String... params) {
		Object result = null;
		try {
			result = UserNetManager.createAccountByThirdParty(thirdUser, params[0], params[1]);
			if (result.equals("1")) {
				user = UserManager.getUser();
			}
		} catch (NormalException e) {
			// Returned as the result so onPostExecute can pass its message to onLoginError.
			result = e;
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public static interface LoginCallback {
		void onLoginSuccess(User user, String exp);

		void onLoginError(String errorDesc);
	}
}
