/*
 * Receives WeChat payment results. onCreate creates the IWXAPI and passes it the launching intent.
 * onNewIntent passes later intents to the same instance, so it depends on onCreate having run
 * first. onResp reports the error code twice: as an App_WxpayCallback event carrying rstCode, and
 * as an app-local broadcast carrying payTypeStr "3" and errorCodeInt. It then closes the activity.
 */
package com.talvalio.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPageInfo(this, getResources().getString(R.string.activity_wxpayentryactivity));

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent, so later getIntent calls return the new intent rather than
		// the launching one.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public String getTitleText() {
		return MainApplication.loadString(R.string.event_cxyapp_p_global_wxPay);
	}

	/**
	 * Requests from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.logErrorNamed("WXPay", "onPayFinish, errCode = " + resp.errCode);
		Event event = new Event();
		event.addData("rstCode", Integer.valueOf(resp.errCode));
		event.setEventId("App_WxpayCallback");
		EventUtils.postEvent(event, false);
		Intent intent = new Intent();
		intent.setAction("com.drarinor.action_pay_success");
		// Setting the package limits delivery of the broadcast to receivers in this app.
		intent.setPackage(getPackageName());
		// 使用广播
		intent.putExtra("payTypeStr", "3");
		intent.putExtra("errorCodeInt", resp.errCode);
		sendBroadcast(intent);

		finish();
	}
}
