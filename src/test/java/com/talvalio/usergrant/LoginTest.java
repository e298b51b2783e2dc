package com.talvalio.usergrant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.talvalio.R;
import com.talvalio.database.ViolationDbHelper;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.model.ThirdUser;
import com.talvalio.tencent.view.BindPhoneActivity;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.util.crypto.Md5Util;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import gateway.Account;
import gateway.Accounts;
import gateway.SmsCodes;

/** Log in by password or SMS code, third-party log-in and phone binding. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static Account userWithPassword(String phone, String password) {
        Account a = Accounts.get().create();
        Accounts.get().setPhone(a, phone);
        a.setPassword(Md5Util.md5Hex(password));
        return a;
    }

    static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(450); // AppUtils.isFastClick
        activity.findViewById(id).performClick();
    }

    /** Taps into the field and types, as a user does. */
    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    /** Each test starts logged out, on this test's database (the helper is a static singleton). */
    @Before
    public void loggedOut() throws Exception {
        ViolationDbHelper.release();
        UserManager.saveUser(null);
        UserManager.setToken("", UserManager.USER_LEVEL_GUEST);
    }

    /** Lets the app's background work end before the next test resets its database. */
    @After
    public void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppHarness.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void logsInByPhoneAndPassword() throws Exception {
        AppHarness.useGateway();
        Account account = userWithPassword("13800000016", "secret16");
        account.nickName = "老王";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("nextAcitivtyName", MainActivity.class.getName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, start).setup().get();

        type(activity, R.id.et_phone, "13800000016");
        type(activity, R.id.et_password, "secret16");
        click(activity, R.id.btn_login);
        AppHarness.waitFor(activity::isFinishing);

        assertTrue(UserManager.isLogined());
        assertEquals(account.accountId, UserManager.getUser().getAccountId());
        assertEquals("老王", UserManager.getUser().getName());
        assertEquals(account, Accounts.get().byToken(UserManager.getToken()));
        assertEquals(1002, shadowOf(activity).getResultCode());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent success = sent.get(sent.size() - 1);
        assertEquals("com.drarinor.action_login_success", success.getAction());
        assertEquals(UserManager.getToken(), success.getStringExtra("token"));
    }

    @Test
    public void logsInBySmsCodeAfterTheCountdown() throws Exception {
        AppHarness.useGateway();
        Account account = userWithPassword("13800000116", "secret16");
        Account other = userWithPassword("13800000316", "other316");
        UserNetManager.login("13800000316", Md5Util.md5Hex("other316"), "", UserNetManager.LoginType.LOGIN_WITH_PASSWORD);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.tv_loginWithCode);

        type(activity, R.id.et_phoneWithCode, "1380000011");
        click(activity, R.id.btn_gen_vertify_code);
        assertEquals("请输入正确的手机号", AppHarness.toast());

        type(activity, R.id.et_phoneWithCode, "13800000116");
        click(activity, R.id.btn_gen_vertify_code);
        Button codeButton = activity.findViewById(R.id.btn_gen_vertify_code);
        AppHarness.waitFor(() -> !codeButton.isEnabled());
        assertEquals("60秒后重新获取", codeButton.getText().toString().replace("59", "60"));
        String code = SmsCodes.latest("13800000116");

        type(activity, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        click(activity, R.id.btn_signup);
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("验证码错误或已过期", dialogMessage());
        assertEquals(other.accountId, UserManager.getUser().getAccountId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(codeButton.isEnabled());
        assertEquals("重新获取", codeButton.getText().toString());

        click(activity, R.id.btn_gen_vertify_code);
        AppHarness.waitFor(() -> !code.equals(SmsCodes.latest("13800000116")));
        type(activity, R.id.et_verify_code, SmsCodes.latest("13800000116"));
        click(activity, R.id.btn_signup);
        AppHarness.waitFor(activity::isFinishing);
        assertTrue(UserManager.isLogined());
        assertEquals(account.accountId, UserManager.getUser().getAccountId());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("isChangedUser", false));
    }

    @Test
    public void wrongPasswordAndBadFieldsShowTheirMessages() throws Exception {
        AppHarness.useGateway();
        userWithPassword("13800000216", "secret16");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(activity, R.id.et_phone, "2380000021");
        type(activity, R.id.et_password, "secret16");
        click(activity, R.id.btn_login);
        assertEquals("请输入正确的手机号", AppHarness.toast());

        type(activity, R.id.et_phone, "13800000216");
        type(activity, R.id.et_password, "short");
        click(activity, R.id.btn_login);
        assertEquals("请输入正确的密码", AppHarness.toast());

        type(activity, R.id.et_password, "secret17");
        click(activity, R.id.btn_login);
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("密码错误，请重新输入", dialogMessage());
        assertFalse(activity.isFinishing());
        assertFalse(UserManager.isLogined());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000216", text(again, R.id.et_phone));
    }

    /** The intent LoginActivity started for a result, once it has. */
    private static ShadowActivity.IntentForResult startedForResult(LoginActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        AppHarness.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult();
    }

    @Test
    public void newQqUserBindsAPhoneAndIsLoggedIn() throws Exception {
        AppHarness.useGateway();
        Tencent.setNextLoginResultForTest(new JSONObject()
                .put("access_token", "qq-token").put("expires_in", "7776000").put("openid", "QQOPEN17"));
        UserInfo.setNextResultForTest(new JSONObject()
                .put("nickname", "小Q").put("figureurl_qq_2", "http://q.qlogo.cn/17.png"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_loginByQQ);

        ShadowActivity.IntentForResult bind = startedForResult(login);
        assertEquals(114, bind.requestCode);
        ThirdUser thirdUser = (ThirdUser) bind.intent.getSerializableExtra("USER_INFO");
        assertEquals("QQOPEN17", thirdUser.getThirdId());
        assertEquals("qq", thirdUser.getAuthType());

        BindPhoneActivity bindPhone = Robolectric.buildActivity(BindPhoneActivity.class, bind.intent).setup().get();
        type(bindPhone, R.id.et_phone, "13800000017");
        click(bindPhone, R.id.btn_next);
        AppHarness.waitFor(() -> SmsCodes.latest("13800000017") != null);
        Button codeButton = bindPhone.findViewById(R.id.btn_gen_vertify_code);
        AppHarness.waitFor(() -> !codeButton.isEnabled());
        type(bindPhone, R.id.et_verify_code, SmsCodes.latest("13800000017"));
        click(bindPhone, R.id.btn_next);
        AppHarness.waitFor(bindPhone::isFinishing);
        assertEquals(1001, shadowOf(bindPhone).getResultCode());

        shadowOf(login).receiveResult(bind.intent, 1001, null);
        assertTrue(login.isFinishing());
        assertEquals(1002, shadowOf(login).getResultCode());
        Account account = Accounts.get().byThirdParty("qq", "QQOPEN17");
        assertEquals("13800000017", account.phone);
        assertEquals(account.accountId, UserManager.getUser().getAccountId());
        assertEquals("小Q", UserManager.getUser().getName());
        assertTrue(UserManager.isLogined());
    }

    @Test
    public void boundAlipayUserIsLoggedInAtOnce() throws Exception {
        AppHarness.useGateway();
        Account account = LoginTest.userWithPassword("13800000117", "secret17");
        Accounts.get().bindThirdParty("alipay", "2088000000000117", account);
        AuthTask.setNextResultForTest("9000", "result_code=200&auth_code=AC117&user_id=2088000000000117");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_loginByAlipay);

        AppHarness.waitFor(login::isFinishing);
        assertEquals(1002, shadowOf(login).getResultCode());
        assertEquals(account.accountId, UserManager.getUser().getAccountId());
        assertTrue(UserManager.isLogined());
    }

    @Test
    public void cancelledOrMissingSdksShowTheirMessages() throws Exception {
        AppHarness.useGateway();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        click(login, R.id.tv_loginByQQ);
        AppHarness.idle();
        assertEquals("QQ登录已取消", AppHarness.toast());

        click(login, R.id.tv_loginByAlipay);
        AppHarness.waitFor(() -> !"QQ登录已取消".equals(AppHarness.toast()));
        assertEquals("登录失败，请稍后再试", AppHarness.toast());

        click(login, R.id.iv_loginByWechat);
        assertEquals("您还没打开微信或是没安装", AppHarness.toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.isLogined());
    }

    @Test
    public void bindingRejectsABadPhoneAndAWrongCode() throws Exception {
        AppHarness.useGateway();
        ThirdUser thirdUser = new ThirdUser();
        thirdUser.setThirdId("QQOPEN217");
        thirdUser.setAuthType("qq");
        thirdUser.setAvatar("");
        thirdUser.setNikeName("小Q");
        Intent intent = new Intent().putExtra("USER_INFO", thirdUser);
        BindPhoneActivity bindPhone = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();

        type(bindPhone, R.id.et_phone, "23800000217");
        click(bindPhone, R.id.btn_next);
        AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请输入正确的手机号码", AppHarness.toast());

        type(bindPhone, R.id.et_phone, "13800000217");
        click(bindPhone, R.id.btn_next);
        AppHarness.waitFor(() -> SmsCodes.latest("13800000217") != null);
        String code = SmsCodes.latest("13800000217");
        type(bindPhone, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        click(bindPhone, R.id.btn_next);
        AppHarness.waitFor(() -> "验证码错误或已过期".equals(AppHarness.toast()));
        assertFalse(bindPhone.isFinishing());
        assertNull(Accounts.get().byThirdParty("qq", "QQOPEN217"));
    }
}
