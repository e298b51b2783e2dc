/*
 * Runs one payment in its own activity and reports the outcome twice: through a static PayCallback
 * and through the activity result. start() stores the callback and launches the activity for
 * result. onCreate first parses the PayInfo extra and records this activity against the callback,
 * then startPay validates the info, checks that the required app is installed and hands the token
 * to PayPlugin.unifiedH5Pay. The plugin's answer arrives in onActivityResult, which ends in
 * onPaySuccess or finishWithError.
 */
package com.drarinor.paymodule.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarinor.paymodule.R;
import com.drarinor.paymodule.callback.PayCallback;
import com.drarinor.paymodule.model.PayInfo;
import com.drarinor.paymodule.model.PayType;
import com.drarinor.paymodule.util.PackageUtils;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 支付页面
 */
public class PayActivity extends BaseToastActivity {

    public static final String EXTRA_PAY_INFO = "payInfo";

    public static final int REQUEST_CODE = 33333;
    public static final int RESULT_SUCCESS = 66666;
    public static final int RESULT_ERROR = 44444;

    /**
     * Maps the current callback to the activity serving it, so a new start() can finish a payment
     * screen left open for the same callback; the map is held only weakly, so get() may return
     * null.
     */
    private static WeakReference<Map<PayCallback, PayActivity>> callbackMap = null;

    /**
     * Shared between start() and the running activity; the success and error paths clear it before
     * invoking it, so a later path in the same activity does not report again.
     */
    private static PayCallback callback = null;

    private PayInfo payInfo = null;

    /**
     * 启动支付页面
     *
     * @param activity 启动支付页面的Activity
     * @param payInfo  支付信息
     * @param callback 支付结果回调
     */
    public static void start(final Activity activity, final PayInfo payInfo, final PayCallback callback) {
        if (activity != null && payInfo != null && callback != null) {
            // Only an activity registered under this same callback instance is finished; the old
            // state is then dropped either way.
            if (PayActivity.callbackMap != null) {
                Map<PayCallback, PayActivity> map = PayActivity.callbackMap.get();
                if (map != null) {
                    PayActivity payActivity = map.get(callback);
                    if (payActivity != null && !payActivity.isFinishing()) {
                        payActivity.finish();
                    }
                }
                PayActivity.callbackMap = null;
                PayActivity.callback = null;
            }
            PayActivity.callback = callback;
            Intent intent = new Intent();
            intent.setClass(activity, PayActivity.class);
            intent.putExtra(PayActivity.EXTRA_PAY_INFO, payInfo);
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else if (callback != null) {
            callback.onResult(false, "支付信息无效");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: parseIntent must set payInfo before startPay reads it. If the extra is
        // missing, parseIntent already finishes with an error and startPay(null) finishes again,
        // but the callback is gone by then and finish() is skipped because the activity is already
        // finishing.
        parseIntent();
        startPay(this.payInfo);
    }

    public void parseIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra(PayActivity.EXTRA_PAY_INFO)) {
            Serializable payInfo = intent.getSerializableExtra(PayActivity.EXTRA_PAY_INFO);

            if (payInfo instanceof PayInfo) {
                this.payInfo = (PayInfo) payInfo;
            }
        }
        // The map holds a single entry, this activity keyed by the callback stored by start().
        if (PayActivity.callback != null) {
            Map<PayCallback, PayActivity> map = new HashMap<PayCallback, PayActivity>();
            map.put(callback, this);
            PayActivity.callbackMap = new WeakReference<Map<PayCallback, PayActivity>>(map);
        }
        if (this.payInfo == null) {
            finishWithError("请使用pay(Activity activity, PayInfo payInfo, PayListener payListener)方法实例化");
            return;
        }
    }


    public void startPay(PayInfo payInfo) {
        // payInfo.isValid() runs first and guarantees payType is non-null, so the
        // payType.isValid() call after it cannot hit a null.
        if (payInfo == null || !payInfo.isValid() || !payInfo.payType.isValid()) {
            finishWithError(getString(R.string.pay_module_net_error));
            return;
        }
        // An empty string means the payment can proceed; any text is the reason shown to the
        // caller.
        String errorStr = PayActivity.checkPayAvailable(this, payInfo.payType);
        if (!TextUtils.isEmpty(errorStr)) {
            finishWithError(errorStr);
            return;
        }
        // Only the WFT channel with ZFB_WAP type starts a payment. Each enum has one constant, so
        // the default branches are reached only if more constants are added.
        switch (payInfo.payType.payChannel) {
            case WFT:
                switch (payInfo.payType.type) {
                    case ZFB_WAP:
                        RequestMsg msg = new RequestMsg();
                        msg.setTokenId(payInfo.payKey);
                        msg.setTradeType(MainApplication.PAY_NEW_ZFB_WAP);
                        PayPlugin.unifiedH5Pay(this, msg);
                        break;
                    default:
                        finishWithError(getString(R.string.pay_module_not_pay_type));
                        break;
                }
                break;
            default:
                finishWithError(getString(R.string.pay_module_not_pay_channel));
                break;
        }
    }

    /**
     * 检查支付方式是否可用
     */
    public static String checkPayAvailable(Context context, PayType payType) {
        // Returns a message only for WFT with ZFB_WAP when the payment app package is not
        // installed, and an empty string in every other case. payType must be non-null because it
        // is dereferenced without a check.
        if (context != null
                && payType.isValid() && PayType.PayChannel.WFT == payType.payChannel
                && PayType.Type.ZFB_WAP == payType.type && !PackageUtils.isPackageInstalled(context, PackageUtils.PackageNames.ALIPAY_PACKAGE)) {
            return context.getString(R.string.pay_module_not_install_zfb);
        }
        return "";
    }


    /**
     * 支付成功
     */
    public void onPaySuccess() {
        if (callback != null) {
            // The callback is copied and cleared before it is invoked, so it fires once even if
            // the callback leads back into this activity's finish paths.
            PayCallback payCallback = callback;
            callback = null;
            payCallback.onResult(true, "");
        }
        setResult(RESULT_SUCCESS);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 支付失败，错误原因
     */
    public void finishWithError(String errorMsg) {
        // A null message becomes "", so the callback never receives null; an empty message sets
        // the result without an intent, a non-empty one adds it under "errorMsg".
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "";
        }
        if (TextUtils.isEmpty(errorMsg)) {
            setResult(RESULT_ERROR);
        } else {
            Intent intent = new Intent();
            intent.putExtra("errorMsg", errorMsg);
            setResult(RESULT_ERROR, intent);
        }
        if (callback != null) {
            PayCallback payCallback = callback;
            callback = null;
            payCallback.onResult(false, errorMsg);
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success requires data whose extras hold "resultCode" equal to "success", ignoring case;
        // any other answer, including null data, is reported as not paid.
        if (data != null && "success".equalsIgnoreCase(data.getExtras().getString("resultCode"))) {
            onPaySuccess();
        } else {
            finishWithError("未支付");
        }
    }
}
