/*
 * Starts payments through several channels and reports their results. PayType maps numeric channel
 * codes from PayTypeConfig to enum values with localized labels. Alipay results come back through
 * a Handler message. Wallet, card and pay-module payments report through PayCallback. WeChat
 * requests are only sent off. PayStatusTask checks an order on a background thread and turns the
 * network result, either a Boolean or a NormalException, into a PayCallback success or failure on
 * the main thread.
 */
package com.talvalio.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.paymodule.model.PayInfo;
import com.drarinor.paymodule.view.PayActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.config.PayTypeConfig;
import com.talvalio.common.manager.CardUtils;
import com.talvalio.http.network.WalletNetManager;
import com.talvalio.ui.activity.creditcardpay.AddCreditCardActivity;
import com.talvalio.ui.activity.creditcardpay.SignedCreditCardListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayManager {
	
	protected static final String TAG = PayManager.class.getSimpleName();
	
	/**
	 * 支付宝支付后返回支付结果的what
	 */
    public static final int ALIPAY_RESULT_WHAT = 121;
    
    public static final int PAY_RESULT_WHAT_122 = 122;

	/**
	 * 支付方式
	 */
	public enum PayType {
		/**
		 * Each code is read from PayTypeConfig and each label from string resources when the enum
		 * is first used. DEFAULT uses -1 and an empty label.
		 */
		UNION(Integer.valueOf(PayTypeConfig.getUnionType()), MainApplication.loadString(R.string.union)),
		/*支付宝*/
		ALIPAY(Integer.valueOf(PayTypeConfig.getAlipayType()), MainApplication.loadString(R.string.alipay)),
		/*微信*/
		WXPAY(Integer.valueOf(PayTypeConfig.getWxpayType()), MainApplication.loadString(R.string.wxpay)),
		BCMPAY(Integer.valueOf(PayTypeConfig.getBocomPayType()), MainApplication.loadString(R.string.bcmpay)),
		FREEPAY(Integer.valueOf(PayTypeConfig.getFreePayType()), MainApplication.loadString(R.string.freepay)),
		/*威富通支付宝*/
        SWITFPASS_ALI(Integer.valueOf(PayTypeConfig.getSwitfpassAliType()), MainApplication.loadString(R.string.switfpass_ali)),
        /*钱包的余额支付方式*/
        WALLETPAY(Integer.valueOf(PayTypeConfig.getWalletPayType()), MainApplication.loadString(R.string.walletpay)),
		/*默认*/
		DEFAULT(-1, "");
		
		private int code;
		private String desc;
		
		private PayType(int code, String desc) {
			this.code = code;
			this.desc = desc;
		}
		
		public int code() {
			return this.code;
		}
		
		public String codeStr() {
			return String.valueOf(this.code);
		}
		
		public static PayType parse(int code) {
			// The checks run in this fixed order, so if two configured types share a code, the
			// earlier one wins (UNION first, SWITFPASS_ALI last). A code that matches nothing
			// gives DEFAULT.
			PayType result = PayType.DEFAULT;
			if(PayType.UNION.code() == code) {
				result = PayType.UNION;
			} else if(PayType.ALIPAY.code() == code) {
				result = PayType.ALIPAY;
			} else if(PayType.WXPAY.code() == code) {
				result = PayType.WXPAY;
			} else if(PayType.BCMPAY.code() == code) {
				result = PayType.BCMPAY;
			} else if(PayType.FREEPAY.code() == code) {
				result = PayType.FREEPAY;
			} else if(PayType.WALLETPAY.code() == code) {
			    result = PayType.WALLETPAY;
			} else if(PayType.SWITFPASS_ALI.code() == code) {
			    result = PayType.SWITFPASS_ALI;
			}
			return result;
		}
		
		public static PayType parse(String code) {
			// The fallback given to castToInt is DEFAULT's -1. It matches no checked type, so it
			// ends in DEFAULT.
			return parse(CastUtils.castToInt(code, DEFAULT.code));
		}
		
		@Override
		public String toString() {
			// Returns the localized label, so showing a PayType in the UI shows its name. DEFAULT
			// shows as an empty string.
			return desc;
		}

	}
	
	public enum PayFrom {
		H5,
		VIOLATION_ORDER;
	}
	
	public final static String CMD_PAY_PLUGIN = "cmd_pay_plugin";

	public static void payWithAlipay(final Activity activity, String orderInfo, final Handler handler) {
		PayTask payTask = new PayTask(activity);
		LogUtils.logDebugTagged(TAG, "alipay version:"+payTask.getVersion());
		// PayTask.pay blocks until the Alipay flow returns, so call this off the main thread. The
		// raw result string is sent to the handler as ALIPAY_RESULT_WHAT.
		String result = payTask.pay(orderInfo, false);
		final Message m = new Message();
		m.what = ALIPAY_RESULT_WHAT;
		m.obj = result;
		handler.sendMessage(m);
	}

	public static void openCreditCardPage(Activity activity, List<Map<String, Object>> creditCardList, int amount, String violationOpenId){
		List newCreditCardList = new ArrayList<>();
		if(creditCardList != null) {
			for (Map<String, Object> tmp : creditCardList) {
				newCreditCardList.add(CardUtils.buildCreditCard(tmp));
			}
        }
        // A null or empty card list opens the add-card page (request 117). Otherwise the signed
        // card list opens with the converted cards passed as a Serializable extra (request 119).
        if (newCreditCardList.size() == 0) {
            Intent intent = new Intent(activity, AddCreditCardActivity.class);
            intent.putExtra(Constants.ExtraKey.AMOUNT, amount);
            intent.putExtra("orderId", violationOpenId);
            activity.startActivityForResult(intent, 117);
        } else {
            Intent intent = new Intent(activity, SignedCreditCardListActivity.class);
            intent.putExtra(Constants.ExtraKey.AMOUNT, amount);
            intent.putExtra("orderId", violationOpenId);
            intent.putExtra("creditCardList", (Serializable) newCreditCardList);
            activity.startActivityForResult(intent, 119);
        }
	}

	/**
	 * 余额支付
     */
	public static void payWithWallet(Context context, String orderNo, String payKey, Map<String, Object> params, PayCallback payCallback){
		new WalletPayManager().show(context, orderNo, payKey, params, payCallback);
	}

	/**
	 * 查询支付是否成功
     */
	public static void checkPayStatus(String orderId, String payType, PayCallback payCallback){
		// PayStatusTask reads its arguments by position as orderId, payType and callback, and
		// casts them, so this order must be kept.
		new PayStatusTask().execute(orderId, payType, payCallback);
	}

	public static void payByType(Activity activity, String payKey, PayType payType, final PayCallback callback){
		// Only SWITFPASS_ALI is passed on, to the pay module's PayActivity as a WFT channel,
		// ZFB_WAP request. Its boolean result is turned into onSuccess, or into onFailure carrying
		// the module's message.
		if(payType == PayType.SWITFPASS_ALI){
			PayInfo payInfo = new PayInfo();
			payInfo.payType = new com.drarinor.paymodule.model.PayType(com.drarinor.paymodule.model.PayType.PayChannel.WFT, com.drarinor.paymodule.model.PayType.Type.ZFB_WAP);
			payInfo.payKey = payKey;
			PayActivity.start(activity, payInfo, new com.drarinor.paymodule.callback.PayCallback() {
				@Override
				public void onResult(boolean result, String message) {
					if(callback != null){
						if(result) {
							callback.onSuccess();
						} else{
							callback.onFailure(new NormalException(message));
						}
					}
				}
			});
		}else{
			// Any other type fails at once: through the callback if one is given, otherwise only
			// logged.
			if(callback != null) callback.onFailure(new NormalException("错误的支付方式，只有威富通支付宝、威富通微信这两种方式才可以调起支付"));
			else LogUtils.logErrorNamed(TAG, "错误的支付方式，只有威富通支付宝、威富通微信这两种方式才可以调起支付");
		}

	}

	public interface PayResultListener {
        void onResult(String code, String msg);
    }

    public static class PayStatusTask extends AsyncTask<Object, Void, Object>{
		
		/**
		 * The callback is kept in a field because it is taken in doInBackground but used later in
		 * onPostExecute on the main thread.
		 */
		PayCallback callback;

		@Override
		protected Object doInBackground(Object... params) {
			Object data;
			callback = (PayCallback) params[2];
			try{
				// The result is either the Boolean from the network call or the caught
				// NormalException. onPostExecute tells them apart by type.
				data = WalletNetManager.payWithZeroAmount((String) params[0], (String) params[1]);
			}catch (NormalException e){
				data = e;
				LogUtils.logErrorThrowable("", e);
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result instanceof NormalException){
				if(callback != null){
					callback.onFailure((NormalException)result);
				}
			}else if((boolean)result){
				if(callback != null){
					callback.onSuccess();
				}
			}else{
				if(callback != null){
					callback.onFailure(new NormalException("支付失败"));
				}
			}
		}
	}

	/**
	 * Package-private, so only code in this package can provide a callback.
	 */
	interface PayCallback {
		void onSuccess();
		void onFailure(Exception exception);
	}

	public static String parseRespCode(String resultXml){
        // Returns the text between the first <respCode> and the first </respCode>. Example:
        // "<r><respCode>00</respCode></r>" gives "00".
        return resultXml.substring(resultXml.indexOf("<respCode>")+"<respCode>".length(),resultXml.indexOf("</respCode>"));
    }
	
	/*微信*/
	public static void payWithWechat(Activity activity, Map<String, String> contents) throws NormalException{
		IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        // Fails with a NormalException before any request is built if the WeChat app is not
        // installed.
        if(!wxApi.isWXAppInstalled()){
            throw new NormalException("您还没打开微信或是没安装");
        }
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        // A key missing from the map leaves the matching request field null.
        request.partnerId = contents.get("partnerid");
        request.prepayId = contents.get("prepayid");
        request.packageValue = contents.get("package");
        request.nonceStr = contents.get("noncestr");
        request.timeStamp = contents.get("timestamp");
        request.sign = contents.get("sign");
        // The request is handed to the WeChat app, and this method does not wait for the payment
        // outcome.
        wxApi.sendReq(request);
        LogUtils.logDebugTagged("--->", "已发起微信支付");
	}
}
