/*
 * Turns broadcasts from other apps into screen launches for three of the declared actions: login,
 * order list and payment. The login success, login fail, order detail and pay success constants
 * have no branch here, so broadcasts with those actions do nothing. A receiver has no activity
 * task of its own, so each launch carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.talvalio.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.ui.activity.ExternalPayActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;

public class ExternalAppReceiver extends BroadcastReceiver {

	public final static String actionLogin = "com.drarinor.action_login";
	public final static String actionLoginSuccess = "com.drarinor.action_login_success";
	public final static String actionLoginFail = "com.drarinor.action_login_fail";
	public final static String actionGoToOrderList = "com.drarinor.action_go_to_order_list";
	public final static String actionGoToOrderDetail = "com.drarinor.action_go_to_order_detail";
	public final static String actionGoToPay = "com.drarinor.action_go_to_pay";
	public final static String actionPaySuccess = "com.drarinor.action_pay_success";

	@Override
	public void onReceive(Context context, Intent intent) {

		// A null intent, or one without an action, ends handling before any comparison.
		if(intent == null || TextUtils.isEmpty(intent.getAction())){
			return;
		}
		String action = intent.getAction();
		if (actionLogin.equals(action)) {
			// The flag defaults to false when the sender omits it, and is handed on unchanged to
			// LoginActivity.
			boolean isNeedToHandleAfterUserChanged = intent.getBooleanExtra("isNeedToHandleAfterUserChanged", false);
			Intent loginIntent = new Intent();
			loginIntent.setClass(context, LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			loginIntent.putExtra("isNeedToHandleAfterUserChanged", isNeedToHandleAfterUserChanged);
			context.startActivity(loginIntent);
		} else if (actionGoToOrderList.equals(action)) {
			JumpManager.openOrderList(context, true, true);
		}else if(actionGoToPay.equals(action)){
			String payOrderJson = intent.getStringExtra("payOrderJson");
			// A missing or empty payOrderJson shows the system-busy toast and opens no screen.
			if(TextUtils.isEmpty(payOrderJson)){
				ToastUtils.showShort(context, MainApplication.loadString(R.string.system_busy));
				return;
			}
			intent.putExtra("payOrderJson", payOrderJson);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    // The received intent itself is relaunched with a new target, so it keeps all the
		    // extras the sender put in when it reaches ExternalPayActivity.
		    intent.setClass(context, ExternalPayActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Starts the given activity class in a new task, with no extras.
	 */
	private void startActivityByClass(Context context, Class cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
