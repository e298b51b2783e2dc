/*
 * Starts a payment from a JSON order passed in the payOrderJson extra. The JSON is parsed into a
 * map, turned into a BaseSubmitOrder by parseOrder, and handed to PayManager for Alipay or WeChat
 * Pay. A missing order id or sign, or the default pay type, makes the activity finish at once.
 * Alipay results come back on the static handler2, which turns the result status into a toast.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.model.BaseSubmitOrder;
import com.talvalio.pay.PayManager;
import com.talvalio.pay.PayManager.PayType;
import com.talvalio.pay.PayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalPayActivity extends BaseActivity
{
	/**
	 * Acts on messages 121 and 122 only: status 9000 shows nothing, 6001 shows the cancel toast,
	 * and any other status shows the failure toast.
	 */
	private static Handler handler2 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			PayResult payResult = new PayResult((String) msg.obj);

			switch (msg.what)
			{
				case 121:
				case 122:
					String resultStatus = payResult.getResultStatus().trim();

					if (TextUtils.equals(resultStatus, "9000"))
					{
						// 支付成功，不提示
					}
					else if (TextUtils.equals(resultStatus, "6001"))
					{
						ToastUtils.makeShortToastRes(R.string.pay_cancel);
					}
					else
					{
						ToastUtils.makeShortToastRes(R.string.pay_fail);
					}

					break;
				default:
					break;
			}
		}
	};

	private BaseActivity	activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		String payOrderJson = intent.getStringExtra("payOrderJson");

		if (TextUtils.isEmpty(payOrderJson))
		{
			finish();
			return;
		}

		// 解析JSON
		Gson gson = AppUtils.createGson();

		// Gson reads numbers in an untyped map as Double, so a numeric payOrderId becomes text
		// such as "123.0" after toString.
		Map<String, Object> rawOrder = gson.fromJson(payOrderJson,
				new TypeToken<HashMap<String, Object>>()
				{
				}.getType());

		BaseSubmitOrder payOrder = parseOrder(rawOrder);

		PayType payType = payOrder.getPayType();
		String payOrderId = payOrder.getOrderId();
		Object paySign = payOrder.getPaySign();

		if (TextUtils.isEmpty(payOrderId) || paySign == null || payType == PayType.DEFAULT)
		{
			finish();
			return;
		}

		switch (payType)
		{
			case ALIPAY:
				PayManager.payWithAlipay(activity,
						(String) paySign,
						handler2);
				break;
			case WXPAY:
				try
				{
					// WeChat Pay takes paySign as a map; a NormalException is only logged.
					PayManager.payWithWechat(activity,
							(Map) paySign);
				} catch (NormalException e) {
					LogUtils.logErrorThrowable("", e);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reads payType, paySign, payOrderId and the id of each orderIds entry. Any exception, such as
	 * an entry without "id", discards the partly filled order and returns a new BaseSubmitOrder
	 * instead.
	 */
	public BaseSubmitOrder parseOrder(Map<String, Object> map) {
		boolean needsNew = false;

		BaseSubmitOrder payOrder = new BaseSubmitOrder();

		try {
			String orderIdStr = "";
			PayType payType = PayType.DEFAULT;
			Object signStr = null;
			List<String> subOrderIds;

			if (map.containsKey("payType")) {
				payType = PayType.parse(map.get("payType").toString().trim());
			}

			if (map.containsKey("paySign")) {
				signStr = map.get("paySign");
			}

			if (map.containsKey("payOrderId")) {
				orderIdStr = map.get("payOrderId").toString().trim();
			}

			subOrderIds = new ArrayList<>();

			if (map.containsKey("orderIds")) {
				List<Map> subOrderList = (List<Map>) map.get("orderIds");

				for (Map item : subOrderList) {
					subOrderIds.add(item.get("id").toString());
				}
			}

			payOrder.setOrderId(orderIdStr);

			payOrder.setPayType(payType);

			payOrder.setPaySign(signStr);

			payOrder.setSubOrderIds(subOrderIds);
		} catch (Exception e) {
			LogUtils.logErrorThrowable("", e);

			needsNew = true;
		}

		return needsNew ? new BaseSubmitOrder() : payOrder;
	}

	@Override
	public String getTitleText()
	{
		return MainApplication.loadString(R.string.event_cxyapp_p_global_externalPay);
	}
}
