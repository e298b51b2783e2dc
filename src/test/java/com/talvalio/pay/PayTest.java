package com.talvalio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drarinor.applib.event.Event;
import com.drarinor.paymodule.view.PayActivity;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.activity.PayPluginActivity;
import com.talvalio.R;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.http.network.OrderApi;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.ExternalPayActivity;
import com.talvalio.ui.activity.creditcardpay.AddCreditCardActivity;
import com.talvalio.ui.activity.creditcardpay.CreditCardVerifyCodeActivity;
import com.talvalio.ui.activity.creditcardpay.SignedCreditCardListActivity;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.webview.common.JsApiBridge;
import com.talvalio.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayActivity;
import com.unionpay.UPPayAssistEx;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.talvalio.util.crypto.Md5Util;
import com.talvalio.web.PageShadow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gateway.Accounts;
import gateway.Orders;
import gateway.SmsCodes;

/** Paying orders, BoCom card pay, SwiftPass pay and the external pay bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class PayTest {

    /** An activated device logged in to a new account of this phone. */
    private static void loggedIn(String phone) throws Exception {
        AppHarness.useGateway();
        if (UserManager.isLogined()) {
            assertTrue(UserNetManager.logout());
        }
        assertTrue(AppApiClient.activateApp("udid-" + phone, UserManager.getUser().getDeviceId()));
        gateway.Account a = Accounts.get().create();
        Accounts.get().setPhone(a, phone);
        a.setPassword(Md5Util.md5Hex("pw"));
        UserNetManager.login(phone, Md5Util.md5Hex("pw"), null, UserNetManager.LoginType.LOGIN_WITH_PASSWORD);
        assertTrue(UserManager.isLogined());
    }

    private static CommonCxWebViewActivity page() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonCxWebViewActivity.class)
                .putExtra("url", "https://m.carservice.example/order.html");
        CommonCxWebViewActivity activity = Robolectric.buildActivity(CommonCxWebViewActivity.class, intent).setup().get();
        AppHarness.idle();
        return activity;
    }

    private static PageShadow shadow(Activity page) {
        return PageShadow.of((android.webkit.WebView) page.findViewById(R.id.wv));
    }

    /** The page's payOrder call; returns its callback name. */
    private static String payOrder(Activity page, String data) {
        JsApiBridge app = shadow(page).bridge();
        String json = "{\"commandId\":\"payOrder-1\",\"command\":\"payOrder\",\"data\":" + data + "}";
        return shadow(page).send(cb -> app.callAppFromH5("payOrder", json, cb));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> answer(Activity page, String callback) {
        return (Map<String, Object>) shadow(page).answer(callback).get("data");
    }

    private static String payStatus(String orderId) {
        return (String) OrderApi.queryOuterPayStatus("2", orderId, PayManager.PayType.WXPAY).getData().get("status");
    }

    /** The activity a screen started for a result, once it has started one. */
    private static ShadowActivity.IntentForResult started(Activity from) {
        AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void tap(Activity screen, int id) throws InterruptedException {
        Thread.sleep(450); // the app drops taps closer than 400 ms (its clock is Robolectric's)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        screen.findViewById(id).performClick();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity from, ShadowActivity.IntentForResult started, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        AppHarness.idle();
    }

    /** A SwiftPass order from the page: the pay page, SwiftPass's page when it opens one, and what the page is told. */
    private static String swiftPass(CommonCxWebViewActivity page) {
        String cb = payOrder(page, "{\"payType\":\"6\",\"orderAmount\":\"15.00\"}");
        ShadowActivity.IntentForResult pay = started(page);
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        PayActivity payPage = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        ShadowActivity.IntentForResult plugin = shadowOf(payPage).getNextStartedActivityForResult();
        if (plugin != null) {
            PayPluginActivity swiftPass = Robolectric.buildActivity(PayPluginActivity.class, plugin.intent).setup().get();
            back(payPage, plugin, swiftPass);
        }
        back(page, pay, payPage);
        return (String) answer(page, cb).get("tradeStatus");
    }

    /** A UnionPay order from the page: the plugin's pay screen (request code 10) and what the page is told. */
    private static Map<String, Object> unionPay(CommonCxWebViewActivity page) {
        String cb = payOrder(page, "{\"payType\":\"1\",\"orderAmount\":\"8.00\"}");
        ShadowActivity.IntentForResult plugin = started(page);
        assertEquals(10, plugin.requestCode);
        back(page, plugin, Robolectric.buildActivity(UPPayActivity.class, plugin.intent).setup().get());
        return answer(page, cb);
    }

    /** Collects the app's events (EventBus calls only public classes). */
    public static class Events {
        final List<Event> events = new ArrayList<>();

        @Subscribe
        public void onEvent(Event event) {
            events.add(event);
        }
    }

    @Test
    public void h5OrderPaidFromTheWalletTellsThePage() throws Exception {
        loggedIn("13800001601");
        CommonCxWebViewActivity page = page();
        String cb = payOrder(page, "{\"payType\":\"7\",\"orderAmount\":\"20.00\",\"orderTitle\":\"洗车\"}");
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认使用余额支付 20.00 元？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Map<String, Object> paid = answer(page, cb);
        assertEquals("1", paid.get("tradeStatus"));
        assertEquals("7", paid.get("payType"));
        assertEquals("SUCCESS", payStatus((String) paid.get("orderNo")));
    }

    @Test
    public void boComCardSignedWithTheSmsCodePaysThePageOrder() throws Exception {
        loggedIn("13800001602");
        CommonCxWebViewActivity page = page();
        String cb = payOrder(page, "{\"payType\":\"4\",\"orderAmount\":\"20.00\",\"orderTitle\":\"洗车\"}");
        ShadowActivity.IntentForResult add = started(page); // no signed card yet: the add-card form
        assertEquals(AddCreditCardActivity.class.getName(), add.intent.getComponent().getClassName());
        AddCreditCardActivity form = Robolectric.buildActivity(AddCreditCardActivity.class, add.intent).setup().get();
        type(form, R.id.et_card_no, "6222600123456789");
        type(form, R.id.et_card_owner, "张三");
        type(form, R.id.et_id_card_no, "11010119900101123X");
        type(form, R.id.et_expiry_date, "1230");
        type(form, R.id.et_cvv2, "123");
        type(form, R.id.et_tel, "13800001602");
        tap(form, R.id.btn_next);
        ShadowActivity.IntentForResult verify = started(form);
        CreditCardVerifyCodeActivity codePage = Robolectric.buildActivity(CreditCardVerifyCodeActivity.class, verify.intent).setup().get();
        assertEquals("支付金额：¥20", ((TextView) codePage.findViewById(R.id.tv_amount)).getText().toString());
        AppHarness.waitFor(() -> SmsCodes.latest("13800001602") != null && "验证码已发送".equals(AppHarness.toast()));
        type(codePage, R.id.et_verify_code, SmsCodes.latest("13800001602"));
        tap(codePage, R.id.btn_commit);
        AppHarness.waitFor(() -> "支付成功".equals(((Button) codePage.findViewById(R.id.btn_commit)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        back(form, verify, codePage);
        back(page, add, form);
        Map<String, Object> paid = answer(page, cb);
        assertEquals("1", paid.get("tradeStatus"));
        assertEquals("SUCCESS", payStatus((String) paid.get("orderNo")));
    }

    @Test
    public void eachPayTypeStartsItsChannelAndOnlyAPaidAnswerCountsAsPaid() throws Exception {
        loggedIn("13800001603");
        CommonCxWebViewActivity page = page();
        // Alipay: the stand-in answers cancelled; the order stays unpaid at the server
        Map<String, Object> cancelled = answer(page, payOrder(page, "{\"payType\":\"2\",\"orderAmount\":\"8.00\"}"));
        assertEquals("2", cancelled.get("tradeStatus"));
        String orderId = (String) cancelled.get("orderNo");
        assertEquals("NOTPAY", payStatus(orderId));
        // the billing service reports it paid: the server says so, and paying it again is refused as paid ("4")
        assertTrue(Orders.notifyPaid(orderId));
        assertEquals("SUCCESS", payStatus(orderId));
        Map<String, Object> again = answer(page, payOrder(page, "{\"payType\":\"2\",\"orderId\":\"" + orderId + "\"}"));
        assertEquals("4", again.get("tradeStatus"));
        // WeChat: not installed ("5" with the app's message); with the package present, the WeChat
        // SDK still finds no genuine WeChat and the pay fails ("2")
        Map<String, Object> noWechat = answer(page, payOrder(page, "{\"payType\":\"3\",\"orderAmount\":\"8.00\"}"));
        assertEquals("5", noWechat.get("tradeStatus"));
        assertEquals("您未安装微信", AppHarness.toast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wechat);
        assertEquals("2", answer(page, payOrder(page, "{\"payType\":\"3\",\"orderAmount\":\"8.00\"}")).get("tradeStatus"));
        // zero pay: refused for an amount, paid for nothing to pay
        assertEquals("2", answer(page, payOrder(page, "{\"payType\":\"5\",\"orderAmount\":\"8.00\"}")).get("tradeStatus"));
        Map<String, Object> free = answer(page, payOrder(page, "{\"payType\":\"5\",\"orderAmount\":\"0\"}"));
        assertEquals("1", free.get("tradeStatus"));
        assertEquals("SUCCESS", payStatus((String) free.get("orderNo")));
        // a pay type the server does not know: an error ("3")
        assertEquals("3", answer(page, payOrder(page, "{\"payType\":\"9\",\"orderAmount\":\"8.00\"}")).get("tradeStatus"));
    }

    @Test
    public void unionPayTellsThePageUnpaidUnlessThePluginAnswersSuccess() throws Exception {
        loggedIn("13800001606");
        CommonCxWebViewActivity page = page();
        Map<String, Object> cancelled = unionPay(page); // the plugin answers "cancel"
        assertEquals("2", cancelled.get("tradeStatus"));
        assertEquals("1", cancelled.get("payType"));
        assertEquals("NOTPAY", payStatus((String) cancelled.get("orderNo")));
        UPPayAssistEx.setPaidForTest(true);
        try {
            assertEquals("1", unionPay(page).get("tradeStatus"));
        } finally {
            UPPayAssistEx.setPaidForTest(false);
        }
    }

    @Test
    public void cardPagesCheckTheirInputAndTheCardListPaysWithASignedCardAndUnbindsIt() throws Exception {
        loggedIn("13800001604");
        CommonCxWebViewActivity page = page();
        payOrder(page, "{\"payType\":\"4\",\"orderAmount\":\"10.00\"}");
        ShadowActivity.IntentForResult add = started(page);
        AddCreditCardActivity form = Robolectric.buildActivity(AddCreditCardActivity.class, add.intent).setup().get();
        type(form, R.id.et_card_no, "622260012345678"); // 15 digits
        type(form, R.id.et_card_owner, "李四");
        type(form, R.id.et_id_card_no, "1101011990");
        type(form, R.id.et_expiry_date, "1230");
        type(form, R.id.et_cvv2, "456");
        type(form, R.id.et_tel, "13800001604");
        tap(form, R.id.btn_next);
        assertEquals("请输入正确的信用卡卡号", AppHarness.toast());
        type(form, R.id.et_card_no, "6222600123454321");
        tap(form, R.id.btn_next);
        assertEquals("请输入正确的身份证号", AppHarness.toast());
        type(form, R.id.et_id_card_no, "110101199001014321");
        ((CheckBox) form.findViewById(R.id.cb_agree)).setChecked(false);
        tap(form, R.id.btn_next);
        assertEquals("请先阅读并同意快捷支付协议", AppHarness.toast());
        ((CheckBox) form.findViewById(R.id.cb_agree)).setChecked(true);
        tap(form, R.id.btn_next);
        ShadowActivity.IntentForResult verify = started(form);
        CreditCardVerifyCodeActivity codePage = Robolectric.buildActivity(CreditCardVerifyCodeActivity.class, verify.intent).setup().get();
        AppHarness.waitFor(() -> SmsCodes.latest("13800001604") != null);
        String code = SmsCodes.latest("13800001604");
        Button commit = codePage.findViewById(R.id.btn_commit);
        type(codePage, R.id.et_verify_code, "123");
        tap(codePage, R.id.btn_commit);
        assertEquals("请输入正确的短信验证码", AppHarness.toast());
        type(codePage, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        tap(codePage, R.id.btn_commit);
        AppHarness.waitFor(() -> "重新支付".equals(commit.getText().toString()));
        assertEquals("验证码错误或已过期", AppHarness.toast());
        type(codePage, R.id.et_verify_code, code);
        tap(codePage, R.id.btn_commit);
        AppHarness.waitFor(() -> "支付成功".equals(commit.getText().toString()));

        // the next order lists the signed card; paying with it takes a new code
        String cb = payOrder(page, "{\"payType\":\"4\",\"orderAmount\":\"6.00\"}");
        ShadowActivity.IntentForResult list = started(page);
        assertEquals(119, list.requestCode);
        SignedCreditCardListActivity cards = Robolectric.buildActivity(SignedCreditCardListActivity.class, list.intent).setup().get();
        RecyclerView rows = cards.findViewById(R.id.rcv_card_list);
        AppHarness.idle();
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        assertEquals("**** **** **** 4321", ((TextView) row.findViewById(R.id.tv_card_no)).getText().toString());
        Thread.sleep(450);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        row.performClick();
        ShadowActivity.IntentForResult payVerify = started(cards);
        CreditCardVerifyCodeActivity payPage = Robolectric.buildActivity(CreditCardVerifyCodeActivity.class, payVerify.intent).setup().get();
        AppHarness.waitFor(() -> !code.equals(SmsCodes.latest("13800001604")));
        type(payPage, R.id.et_verify_code, SmsCodes.latest("13800001604"));
        tap(payPage, R.id.btn_commit);
        AppHarness.waitFor(() -> "支付成功".equals(((Button) payPage.findViewById(R.id.btn_commit)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        back(cards, payVerify, payPage);
        back(page, list, cards);
        assertEquals("1", answer(page, cb).get("tradeStatus"));

        // unbinding the card from the list (its row's delete button, then confirm)
        SignedCreditCardListActivity again = Robolectric.buildActivity(SignedCreditCardListActivity.class, list.intent).setup().get();
        RecyclerView againRows = again.findViewById(R.id.rcv_card_list);
        AppHarness.idle();
        ((ViewGroup) ((ViewGroup) againRows.getChildAt(0)).getChildAt(2)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        AppHarness.waitFor(() -> againRows.getAdapter().getItemCount() == 1); // only the add row is left
    }

    @Test
    public void swiftPassPaysThroughItsPayPageAndAnswersThePage() throws Exception {
        loggedIn("13800001605");
        CommonCxWebViewActivity page = page();
        assertEquals("2", swiftPass(page)); // no Alipay app: the pay page refuses at once
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(page.getPackageManager()).installPackage(alipay);
        assertEquals("2", swiftPass(page)); // SwiftPass answers unpaid
        PayPlugin.setPaidForTest(true);
        try {
            assertEquals("1", swiftPass(page));
        } finally {
            PayPlugin.setPaidForTest(false);
        }
    }

    @Test
    public void otherAppsBroadcastsOpenLoginTheOrderListAndPay() throws Exception {
        AppHarness.useGateway();
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.drarinor.action_login").putExtra("isNeedToHandleAfterUserChanged", true));
        AppHarness.idle();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isNeedToHandleAfterUserChanged", false));

        app.sendBroadcast(new Intent("com.drarinor.action_go_to_order_list"));
        AppHarness.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("https://m.carservice.example/order/list.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        app.sendBroadcast(new Intent("com.drarinor.action_go_to_pay"));
        AppHarness.idle();
        assertEquals("系统繁忙，请稍后重试", AppHarness.toast());
        String order = "{\"payOrderId\":\"E1601\",\"payType\":\"2\",\"paySign\":\"partner=\\\"2088\\\"&sign=\\\"x\\\"\"}";
        app.sendBroadcast(new Intent("com.drarinor.action_go_to_pay").putExtra("payOrderJson", order));
        AppHarness.idle();
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(ExternalPayActivity.class.getName(), pay.getComponent().getClassName());
        Robolectric.buildActivity(ExternalPayActivity.class, pay).setup();
        AppHarness.idle();
        assertEquals("支付已取消", AppHarness.toast()); // the Alipay stand-in answers cancelled
        // an order without its sign is not paid
        Activity unsigned = Robolectric.buildActivity(ExternalPayActivity.class, new Intent(app, ExternalPayActivity.class)
                .putExtra("payOrderJson", "{\"payOrderId\":\"E1602\",\"payType\":\"2\"}")).setup().get();
        assertTrue(unsigned.isFinishing());
    }

    @Test
    public void weChatsPayResultIsHandedOnAsEventAndBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Events listener = new Events();
        List<Event> events = listener.events;
        EventBus.getDefault().register(listener);
        // the intent WeChat sends back after a payment the user made (errCode 0)
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        Intent wx = new Intent(app, WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        AppHarness.waitFor(() -> !events.isEmpty());
        EventBus.getDefault().unregister(listener);
        assertEquals("App_WxpayCallback", events.get(0).getEventId());
        assertEquals(0, events.get(0).getData().get("rstCode"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.drarinor.action_pay_success", sent.get(sent.size() - 1).getAction());
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("errorCodeInt", -1));
        assertTrue(entry.isFinishing());
    }
}
