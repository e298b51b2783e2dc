package com.talvalio.pay;

import android.app.Activity;
import android.os.AsyncTask;

import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.http.network.OrderApi;
import com.talvalio.model.BaseResponse;

/**
 * Asks the gateway (pay.getOuterPayStatus) whether a WeChat payment went through, for when the
 * WeChat callback did not arrive. The listener gets data.status ("SUCCESS" when paid) and msg.
 */
public class WxPayQueryTask extends AsyncTask<Void, Void, BaseResponse> {
    private final Activity activity;
    private final String orderType;
    private final String orderNo;
    private final PayManager.PayResultListener listener;

    public WxPayQueryTask(Activity activity, String orderType, String orderNo, PayManager.PayResultListener listener) {
        this.activity = activity;
        this.orderType = orderType;
        this.orderNo = orderNo;
        this.listener = listener;
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        return OrderApi.queryOuterPayStatus(orderType, orderNo, PayManager.PayType.WXPAY);
    }

    @Override
    protected void onPostExecute(BaseResponse response) {
        if (activity.isFinishing()) {
            return;
        }
        String status = "1000".equals(response.getCode()) ? FormatUtils.toSafeString(response.getData().get("status")) : response.getCode();
        listener.onResult(status, response.getMsg());
    }
}
