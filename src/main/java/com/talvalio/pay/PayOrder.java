package com.talvalio.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.unionpay.UPPayAssistEx;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One payment of an H5 order with the pay type and sign (paySign of h5Order.getH5PaySign) the server
 * chose. The callback gets the outcome once: Alipay from the SDK result, WeChat from the
 * App_WxpayCallback event, free / wallet / Switfpass orders from PayManager. Bocom opens the card
 * pages and UnionPay its plugin, whose results come back to the host activity.
 */
public class PayOrder {
    private static final String TAG = "PayOrder";

    /**
     * finished is set once a result was delivered (hosts also set it after querying WeChat pay).
     */
    public static abstract class PayCallback {
        public boolean finished = false;

        public abstract void onResult(boolean result);
    }

    private final Context context;
    private final PayManager.PayType payType;
    private final Object paySign;
    private final String orderNo;
    private final String orderType;
    private final PayCallback callback;

    public PayOrder(Context context, PayManager.PayType payType, Object paySign, String orderNo,
                    String orderType, PayCallback callback) {
        this.context = context;
        this.payType = payType;
        this.paySign = paySign;
        this.orderNo = orderNo;
        this.orderType = orderType;
        this.callback = callback;
    }

    public PayManager.PayType getPayType() {
        return payType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public PayCallback getCallback() {
        return callback;
    }

    /**
     * The order type, which the pay-status query needs besides the order number.
     */
    public String getExtraInfo() {
        return orderType;
    }

    /**
     * Starts the payment; call on the main thread.
     */
    public void start2() {
        Activity activity = (Activity) context;
        PayManager.PayCallback managerCallback = new PayManager.PayCallback() {
            @Override
            public void onSuccess() {
                finish(true);
            }

            @Override
            public void onFailure(Exception exception) {
                LogUtils.logErrorThrowable(TAG, exception);
                finish(false);
            }
        };
        try {
            switch (payType) {
                case ALIPAY:
                    payWithAlipay(activity);
                    break;
                case WXPAY:
                    EventUtils.register(this);
                    PayManager.payWithWechat(activity, signMap());
                    break;
                case FREEPAY:
                    PayManager.checkPayStatus(orderNo, payType.codeStr(), managerCallback);
                    break;
                case WALLETPAY:
                    Map<String, Object> params = new HashMap<>(paySign instanceof Map ? (Map<String, Object>) paySign : new HashMap<String, Object>());
                    params.put("orderType", orderType);
                    PayManager.payWithWallet(activity, orderNo, FormatUtils.toSafeString(paySign), params, managerCallback);
                    break;
                case SWITFPASS_ALI:
                    PayManager.payByType(activity, FormatUtils.toSafeString(paySign), payType, managerCallback);
                    break;
                case BCMPAY:
                    Map<String, Object> sign = paySign instanceof Map ? (Map<String, Object>) paySign : new HashMap<String, Object>();
                    // The card pages take the amount in cents.
                    int cents = (int) Math.round(CastUtils.castToDouble(FormatUtils.toSafeString(sign.get("orderAmt")), -1) * 100);
                    PayManager.openCreditCardPage(activity, (List<Map<String, Object>>) sign.get("creditCardList"), cents, orderNo);
                    break;
                case UNION:
                    // The plugin's "pay_result" comes back to the host activity's onActivityResult.
                    UPPayAssistEx.startPay(activity, null, null, FormatUtils.toSafeString(((Map<?, ?>) paySign).get("tn")), "00");
                    break;
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            finish(false);
        }
    }

    private void payWithAlipay(final Activity activity) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                finish("9000".equals(new PayResult((String) msg.obj).getResultStatus()));
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayManager.payWithAlipay(activity, FormatUtils.toSafeString(paySign), handler);
            }
        }).start();
    }

    private Map<String, String> signMap() {
        Map<String, String> contents = new HashMap<>();
        if (paySign instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) paySign).entrySet()) {
                contents.put(String.valueOf(entry.getKey()), FormatUtils.toSafeString(entry.getValue()));
            }
        }
        return contents;
    }

    /**
     * WeChat reports through WXPayEntryActivity: rstCode 0 = paid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        if ("App_WxpayCallback".equals(event.getEventId())) {
            EventUtils.unregister(this);
            finish(Integer.valueOf(0).equals(event.getData().get("rstCode")));
        }
    }

    private void finish(boolean result) {
        if (!callback.finished) {
            callback.finished = true;
            callback.onResult(result);
        }
    }
}
