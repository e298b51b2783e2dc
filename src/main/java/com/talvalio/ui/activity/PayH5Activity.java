/*
 * Takes H5 order data from the intent, shows a payment dialog built from its orderUI rows, and
 * runs the payment on worker threads that report back through PayHandler. A pay tap goes to
 * PayCallbackImpl, which starts SubmitOrderThread with offerData as the sign. Its MSG_SUBMITTED
 * reply stores orderId and the pay sign and starts PayThread, and the handler's ALIPAY_RESULT_WHAT
 * case runs PaymentTask, which queries the status and opens the order list. The worker threads
 * read activity fields (orderInfoJson, orderNote) that the main thread writes before starting
 * them, and Thread.start makes those writes visible to them.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.model.ApiResponse;
import com.talvalio.net.api.PayApi;
import com.talvalio.model.manager.UserManager;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.talvalio.pay.PayManager.PayType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvalio.http.network.H5OrderApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.pay.PayManager;
import android.os.Message;


/**
 * 支付页面
 */
public class PayH5Activity extends BaseActivity {

    protected static final String TAG = "PayH5Activity";
    Activity activity = this;
    /**
     * Never parsed; it is sent as the sign parameter when the order is submitted.
     */
    private String offerData = "";
    private String addOrderData = "";
    private String orderUiJson = "";// 网页返回的orderUI
    /**
     * Order fields that SubmitOrderThread copies into the submit request.
     */
    String orderInfoJson = "";// 网页返回的orderinfo
    /**
     * Created by a field initializer, so it already exists when parseIntentData runs before
     * super.onCreate.
     */
    PayCallback callback = new PayCallbackImpl(this);
    /**
     * Holds the paySign from the submit reply, which is used as the Alipay order string in
     * PayThread.
     */
    String orderNote = "";
    /**
     * The no-arg Handler binds to the looper of the thread that constructs the activity, the main
     * thread, so handleMessage runs there.
     */
    Handler handler = new PayHandler(this);
    /**
     * Null until the submit reply or parseReturnUrl sets it; PaymentTask queries this id.
     */
    String orderId = null;
    String payAmount = null;
    String userId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the pay dialog is built and shown before the base
        // activity's setup.
        parseIntentData();
        super.onCreate(savedInstanceState);
        setPageInfo(this, getString(R.string.activity_pay_h5));
    }

    private void parseIntentData() {
        offerData = getIntent().getStringExtra("requestH5OfferData");
        addOrderData = getIntent().getStringExtra("requestAddH5OrderData");
        JSONObject object;
        try {
            object = new JSONObject(addOrderData);
            orderUiJson = object.getJSONArray("orderUI").toString();
            orderInfoJson = object.getJSONObject("orderinfo").toString();
            // Each map in orderUI becomes one dialog row; see showPayDialog for how the position
            // picks the slot.
            List<Map<String, String>> OrderUiInfo = new com.google.gson.Gson().fromJson(orderUiJson, new TypeToken<List<Map<String, String>>>() {}.getType());
            showPayDialog(OrderUiInfo, callback);
        } catch (Exception e) {
            // Bad JSON or a missing orderUI or orderinfo key lands here; no dialog is shown, and
            // the page stays open with the busy prompt.
            DialogHelper.showPromptDialog(activity, MainApplication.getResString(R.string.system_busy));
        }
    }

    /**
     * Fills the dialog by position: the first map gives the title, the last gives the amount to
     * pay, and those in between become rows. For [{"t":"Order"},{"Fee":"¥10"},{"Paid":"¥120"}],
     * the title is "Order", one row reads Fee ¥10, and the paid line reads Paid ¥120. With a
     * single map, only the title is set.
     */
    private AlertDialog showPayDialog(List<Map<String, String>> dialogDatas, PayCallback payCallback) {
        AlertDialog dlg = new AlertDialog.Builder(activity).create();
        View dialog_view = LayoutInflater.from(activity).inflate(R.layout.view_alertdialog_h5_pay_list, null);
        LinearLayout layoutContain = (LinearLayout) dialog_view.findViewById(R.id.layout_itemContain);
        ImageButton ib_abpay = (ImageButton) dialog_view.findViewById(R.id.ib_alipay);
        ImageButton ib_unionpay = (ImageButton) dialog_view.findViewById(R.id.ib_union);
        Button bt_cancel = (Button) dialog_view.findViewById(R.id.bt_cancel);
        Button bt_pay = (Button) dialog_view.findViewById(R.id.bt_pay);
        TextView tv_title = (TextView) dialog_view.findViewById(R.id.tv_title);
        TextView tv_actuallyPaid = (TextView) dialog_view.findViewById(R.id.tv_actuallyPaid);
        TextView tv_actuallyPaidMoney = (TextView) dialog_view.findViewById(R.id.tv_actuallyPaidMoney);
        if (dialogDatas != null) {
            for (int i = 0; i < dialogDatas.size(); i++) {
                Map<String, String> map = dialogDatas.get(i);
                Set<String> set = map.keySet();

                String key = "";
                String value = "";
                // Leaves the last entry in key and value; the maps are expected to hold one entry
                // each.
                for (Iterator<String> it = set.iterator(); it.hasNext();) {
                    key = it.next();
                    value = map.get(key);
                }

                if (i == 0) {// 设置标头
                    tv_title.setText(value);
                } else if (i == dialogDatas.size() - 1) {// 设置应付
                    tv_actuallyPaid.setText(key);
                    tv_actuallyPaidMoney.setText(value);
                } else {
                    View view = LayoutInflater.from(activity).inflate(R.layout.view_alertdialog_h5_pay_list_item, null);
                    TextView tv_key = (TextView) view.findViewById(R.id.tv_key);
                    TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
                    tv_key.setText(key);
                    tv_value.setText(value);

                    layoutContain.addView(view);
                }
            }
        } else {
            DialogHelper.showPromptDialog(activity, MainApplication.getResString(R.string.system_busy));
        }

        // Alipay starts out selected, so Pay without a choice means Alipay.
        ib_abpay.setSelected(true);
        ib_abpay.setOnClickListener(new PayMethodClickListener(this, ib_unionpay, ib_abpay));
        ib_unionpay.setOnClickListener(new UnionPayClickListener(this, ib_abpay, ib_unionpay));
        bt_cancel.setOnClickListener(new CancelClickListener(this, dlg));
        bt_pay.setOnClickListener(new ConfirmPayClickListener(this, ib_abpay, payCallback, ib_unionpay, dlg));
        // Neither the back key nor an outside tap closes the dialog; only the Cancel and Pay
        // buttons do.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        // AlertDialog installs its own layout when first shown, so the custom view must be set
        // after show() to take effect.
        dlg.setContentView(dialog_view);
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Set after show so the window exists; this stretches the dialog to the full screen width.
        lp.width = DisplayUtils.getScreenWidth(activity);
        window.setAttributes(lp);

        return dlg;
    }

    /**
     * 提交订单
     * 
     * @param result
     * @param sign
     */
    private void startSubmit(PayType result, String sign) {
        // The loading message is dismissed in PayHandler when MSG_SUBMITTED arrives.
        showLoadingMessage(getResources().getString(R.string.order_submitting));
        new SubmitOrderThread(this, sign, result).start();
    }

    /**
     * 启动支付操作
     * 
     * @param paymentParam
     * @param orderId
     */
    final void startPayTask(PayType paymentParam, String orderId) {
        new PayThread(this, orderId, paymentParam).start();
    }

    protected String extractSign(ApiResponse response) {
        String sign = null;
        // Returns the response's sign for code "1000", "" when that sign is absent, and null for
        // any other code.
        if ("1000".equals(response.getCode())) {
            Map paramsMap = response.getData();
            Object obj = paramsMap.get("sign");
            sign = obj == null ? "" : obj.toString();
        }
        return sign;
    }

    /**
     * Receives the chosen pay method; PayCallbackImpl ignores the orderId argument.
     */
    public static interface PayCallback {
        public void onPayResult(PayType param, String orderId);
    }

    private void parseReturnUrl(String url) {
        try {
            // Each value runs from after its "key=" up to the next comma, so
            // "a?orderId=12,payAmount=5,userId=," yields "12", "5" and an empty userId, which then
            // falls back to the account id. If a value has no comma after it, substring(0, -1)
            // throws.
            orderId = url.substring(url.indexOf("orderId=") + "orderId=".length(), url.length());
            orderId = orderId.substring(0, orderId.indexOf(","));

            payAmount = url.substring(url.indexOf("payAmount=") + "payAmount=".length(), url.length());
            payAmount = payAmount.substring(0, payAmount.indexOf(","));

            userId = url.substring(url.indexOf("userId=") + "userId=".length(), url.length());
            userId = userId.substring(0, userId.indexOf(","));

            if (TextUtils.isEmpty(userId)) {
                userId = UserManager.getUser().getAccountId();
            }
        } catch (Exception e) {
            // Only orderId is reset; payAmount and userId keep whatever was parsed before the
            // failure.
            orderId = "";
            LogUtils.logErrorThrowable("", e);
        }
    }

    /**
     * Shows a progress dialog, queries the pay status off the main thread, then opens the order
     * list.
     */
    class PaymentTask extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog progressDialog = null;
        boolean queryDone = false;
        boolean paySucceeded = false;

        @Override
        protected void onPreExecute() {
            progressDialog = DialogHelper.showProgressDialog(activity, null, null);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return queryPayStatus(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onPaymentFinished(result);
        }

        protected Boolean queryPayStatus(Void... params) {
            ApiResponse payResponse = PayApi.queryPayResult(orderId, "2");
            Boolean result = isSuccess(payResponse);
            return result;

        }

        protected void onPaymentFinished(Boolean result) {
            // If the page is no longer active, nothing happens, including the progress dialog's
            // dismissal.
            if (PayH5Activity.this.active) {
                DialogHelper.dismissDialog(progressDialog);
                Intent intent = new Intent();
                intent.putExtra("isComeFromAfterPayH5Order", true);
                intent.setClass(activity, MyOrderActivity.class);
                startActivity(intent);
                // This runs for either query outcome; the caller gets RESULT_OK with
                // isPaySuccessed "true".
                Intent resultIntent = new Intent();
                resultIntent.putExtra("isPaySuccessed", "true");
                setResult(RESULT_OK, resultIntent);
                finish();
                super.onPostExecute(result);
            }
        }
    }

    /**
     * "1000" is the success code here, as in extractSign and PayHandler; response must not be
     * null.
     */
    public boolean isSuccess(ApiResponse response) {
        boolean result = false;
        if ("1000".equals(response.getCode())) {
            result = true;
        }
        return result;
    }

    /**
     * Distinct from PayManager.ALIPAY_RESULT_WHAT, since duplicate case labels in PayHandler would
     * not compile.
     */
    static final int MSG_SUBMITTED = 1;
    static final int MSG_PAY_UNSUPPORTED = 2;

    /**
     * The chosen pay type submits the order, signed with the H5 offer data.
     */
    static class PayCallbackImpl implements PayCallback {
        private final PayH5Activity activity;

        PayCallbackImpl(PayH5Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPayResult(PayType param, String orderId) {
            activity.startSubmit(param, activity.offerData);
        }
    }

    /**
     * Submit reply: stores the order id and pay sign and starts the payment. Alipay's result
     * starts the status query, which then opens the order list.
     */
    static class PayHandler extends Handler {
        private final PayH5Activity activity;

        PayHandler(PayH5Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the page stops being active are dropped.
            if (!activity.active) {
                return;
            }
            switch (msg.what) {
                case MSG_SUBMITTED:
                    activity.dismissProgressDialog();
                    BaseResponse response = (BaseResponse) msg.obj;
                    if ("1000".equals(response.getCode())) {
                        activity.orderId = FormatUtils.toSafeString(response.getData().get("orderId"));
                        activity.orderNote = FormatUtils.toSafeString(response.getData().get("paySign"));
                        // arg1 carries the PayType ordinal put there by SubmitOrderThread.
                        activity.startPayTask(PayType.values()[msg.arg1], activity.orderId);
                    } else {
                        DialogHelper.showPromptDialog(activity, TextUtils.isEmpty(response.getMsg())
                                ? MainApplication.getResString(R.string.pay_fail) : response.getMsg());
                    }
                    break;
                case PayManager.ALIPAY_RESULT_WHAT:
                    activity.new PaymentTask().execute();
                    break;
                case MSG_PAY_UNSUPPORTED:
                    ToastUtils.showShortRes(activity, R.string.pay_fail);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the order info with the pay type and sign (h5Order.getH5PaySign).
     */
    static class SubmitOrderThread extends Thread {
        private final PayH5Activity activity;
        private final String sign;
        private final PayType payType;

        SubmitOrderThread(PayH5Activity activity, String sign, PayType payType) {
            this.activity = activity;
            this.sign = sign;
            this.payType = payType;
        }

        @Override
        public void run() {
            // The order fields become a mutable map so that payType and sign can be added next to
            // them.
            Map<String, Object> params = new Gson().fromJson(activity.orderInfoJson,
                    new TypeToken<Map<String, Object>>() {}.getType());
            params.put("payType", payType.codeStr());
            params.put("sign", sign);
            BaseResponse response = H5OrderApi.getH5PaySign(params);
            // The response is posted to the main-thread handler, with the pay type's ordinal in
            // arg1.
            activity.handler.obtainMessage(MSG_SUBMITTED, payType.ordinal(), 0, response).sendToTarget();
        }
    }

    /**
     * Alipay pays with the order's pay sign; other types can't be paid on this page.
     */
    static class PayThread extends Thread {
        private final PayH5Activity activity;
        private final String orderId;
        private final PayType payType;

        PayThread(PayH5Activity activity, String orderId, PayType payType) {
            this.activity = activity;
            this.orderId = orderId;
            this.payType = payType;
        }

        @Override
        public void run() {
            LogUtils.logDebugTagged(TAG, "pay order " + orderId + " with " + payType.codeStr());
            // Only Alipay is paid here; any other type, such as UnionPay, sends
            // MSG_PAY_UNSUPPORTED, which shows the pay_fail toast.
            if (payType == PayType.ALIPAY) {
                PayManager.payWithAlipay(activity, activity.orderNote, activity.handler);
            } else {
                activity.handler.sendEmptyMessage(MSG_PAY_UNSUPPORTED);
            }
        }
    }

    /**
     * Alipay button: selects itself and clears the other pay method.
     */
    static class PayMethodClickListener implements View.OnClickListener {
        /**
         * self is the button this listener sits on and other is the competing one; the pair keeps
         * exactly one of them selected.
         */
        private final View other, self;

        PayMethodClickListener(PayH5Activity activity, View other, View self) {
            this.other = other;
            this.self = self;
        }

        @Override
        public void onClick(View v) {
            self.setSelected(true);
            other.setSelected(false);
        }
    }

    /**
     * Same behavior as its parent; it is built with the two buttons swapped, so a tap selects
     * UnionPay.
     */
    static class UnionPayClickListener extends PayMethodClickListener {
        UnionPayClickListener(PayH5Activity activity, View other, View self) {
            super(activity, other, self);
        }
    }

    /**
     * Cancel closes the dialog and the page.
     */
    static class CancelClickListener implements View.OnClickListener {
        private final PayH5Activity activity;
        private final AlertDialog dialog;

        CancelClickListener(PayH5Activity activity, AlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            activity.finish();
        }
    }

    /**
     * Pay hands the selected method (Alipay, else UnionPay) to the pay callback.
     */
    static class ConfirmPayClickListener implements View.OnClickListener {
        private final PayH5Activity activity;
        private final View alipay;
        private final PayCallback callback;
        private final AlertDialog dialog;

        ConfirmPayClickListener(PayH5Activity activity, View alipay, PayCallback callback, View union, AlertDialog dialog) {
            this.activity = activity;
            this.alipay = alipay;
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Only the Alipay button's state is read, so any state other than selected means
            // UnionPay; orderId is usually still null here.
            callback.onPayResult(alipay.isSelected() ? PayType.ALIPAY : PayType.UNION, activity.orderId);
        }
    }
}
