package com.talvalio.usergrant;

import static com.talvalio.usergrant.LoginTest.click;
import static com.talvalio.usergrant.LoginTest.dialogMessage;
import static com.talvalio.usergrant.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.talvalio.R;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.activity.usergrant.ModifyPasswordActivity;
import com.talvalio.ui.activity.usergrant.ResetPasswordActivity;
import com.talvalio.ui.activity.usergrant.SignupActivity;
import com.talvalio.util.crypto.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import gateway.Account;
import gateway.Accounts;
import gateway.SmsCodes;

/** Sign up, reset, change and first set of a password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private final LoginTest base = new LoginTest();

    @Before
    public void loggedOut() throws Exception {
        base.loggedOut();
    }

    @After
    public void settle() {
        base.settle();
    }

    /** Sends a code from the screen and returns it once the stand-in has sent it. */
    private static String sendCode(Activity activity, String phone) throws Exception {
        String before = SmsCodes.latest(phone);
        click(activity, R.id.btn_gen_vertify_code);
        AppHarness.waitFor(() -> SmsCodes.latest(phone) != null && !SmsCodes.latest(phone).equals(before));
        Button button = activity.findViewById(R.id.btn_gen_vertify_code);
        AppHarness.waitFor(() -> !button.isEnabled());
        return SmsCodes.latest(phone);
    }

    @Test
    public void signsUpFromLoginAndIsLoggedIn() throws Exception {
        AppHarness.useGateway();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.ll_toolbar_right);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, started.intent).setup().get();

        type(signup, R.id.et_phoneWithCode, "13800000018");
        String code = sendCode(signup, "13800000018");
        type(signup, R.id.et_verify_code, code);
        type(signup, R.id.et_passwordWithCode, "signup18");
        click(signup, R.id.btn_signup);
        AppHarness.waitFor(signup::isFinishing);
        assertEquals(1001, shadowOf(signup).getResultCode());

        shadowOf(login).receiveResult(started.intent, 1001, null);
        assertTrue(login.isFinishing());
        assertEquals(1002, shadowOf(login).getResultCode());
        Account account = Accounts.get().byPhone("13800000018");
        assertTrue(account.checkPassword(Md5Util.md5Hex("signup18")));
        assertEquals(account.accountId, UserManager.getUser().getAccountId());
        assertTrue(UserManager.isLogined());
    }

    @Test
    public void signupChecksItsFieldsBeforeSending() throws Exception {
        AppHarness.useGateway();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();

        click(signup, R.id.btn_signup);
        assertEquals("请输入手机号", AppHarness.toast());
        type(signup, R.id.et_phoneWithCode, "2380000011");
        type(signup, R.id.et_verify_code, "123456");
        type(signup, R.id.et_passwordWithCode, "signup18");
        click(signup, R.id.btn_signup);
        assertEquals("请输入正确的手机号", AppHarness.toast());
        type(signup, R.id.et_phoneWithCode, "13800000118");
        type(signup, R.id.et_passwordWithCode, "abc");
        click(signup, R.id.btn_signup);
        assertEquals("请输入6-20位密码", AppHarness.toast());
        assertFalse(signup.isFinishing());
        assertEquals(null, Accounts.get().byPhone("13800000118"));
    }

    @Test
    public void resetsAForgottenPasswordByCode() throws Exception {
        AppHarness.useGateway();
        Account account = LoginTest.userWithPassword("13800000218", "forgot18");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800000218");
        click(login, R.id.tv_forgot);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(105, started.requestCode);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started.intent).setup().get();

        String code = sendCode(reset, "13800000218");
        type(reset, R.id.et_passwordWithCode, "remembered18");
        assertFalse(reset.findViewById(R.id.btn_signup).isEnabled());
        type(reset, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        assertTrue(reset.findViewById(R.id.btn_signup).isEnabled()); // the code, entered last, completes the form
        click(reset, R.id.btn_signup);
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("验证码错误或已过期", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();

        type(reset, R.id.et_verify_code, code);
        click(reset, R.id.btn_signup);
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("密码重置成功", dialogMessage());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertTrue(reset.isFinishing());
        assertEquals(1001, shadowOf(reset).getResultCode());
        assertTrue(account.checkPassword(Md5Util.md5Hex("remembered18")));
        assertEquals(account.accountId, UserManager.getUser().getAccountId());
    }

    @Test
    public void changesThePasswordAfterCheckingTheInputs() throws Exception {
        AppHarness.useGateway();
        Account account = LoginTest.userWithPassword("13800000318", "oldpass18");
        UserNetManager.login("13800000318", Md5Util.md5Hex("oldpass18"), "", UserNetManager.LoginType.LOGIN_WITH_PASSWORD);
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();

        click(modify, R.id.btn_confirm);
        assertEquals("请输入原密码", AppHarness.toast());
        type(modify, R.id.et_old_password, "oldpass18");
        type(modify, R.id.et_new_password, "newpass18");
        type(modify, R.id.et_new_password_re, "newpass19");
        click(modify, R.id.btn_confirm);
        assertEquals("两次输入的新密码不一致", AppHarness.toast());

        type(modify, R.id.et_old_password, "wrongpw18");
        type(modify, R.id.et_new_password_re, "newpass18");
        click(modify, R.id.btn_confirm);
        AppHarness.waitFor(() -> "原密码错误".equals(AppHarness.toast()));
        assertFalse(modify.isFinishing());

        type(modify, R.id.et_old_password, "oldpass18");
        click(modify, R.id.btn_confirm);
        AppHarness.waitFor(modify::isFinishing);
        assertEquals("密码修改成功", AppHarness.toast());
        assertTrue(account.checkPassword(Md5Util.md5Hex("newpass18")));
        assertEquals(account, Accounts.get().byToken(UserManager.getToken()));
    }

    @Test
    public void setsAFirstPasswordByCode() throws Exception {
        AppHarness.useGateway();
        Account account = Accounts.get().create();
        Accounts.get().setPhone(account, "13800000418");
        UserNetManager.login("13800000418", "", SmsCodes.send("13800000418", "3"), UserNetManager.LoginType.LOGIN_WITH_VERIFY_CODE);
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        assertEquals("13800000418", LoginTest.text(modify, R.id.et_phoneWithCode));

        String code = sendCode(modify, "13800000418");
        type(modify, R.id.et_verify_code, code);
        type(modify, R.id.et_new_user_new_pwd, "first418");
        type(modify, R.id.et_new_user_password_re, "first419");
        click(modify, R.id.btn_set);
        assertEquals("两次输入的新密码不一致", AppHarness.toast());

        type(modify, R.id.et_new_user_password_re, "first418");
        click(modify, R.id.btn_set);
        AppHarness.waitFor(modify::isFinishing);
        assertEquals("密码设置成功", AppHarness.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertTrue(account.checkPassword(Md5Util.md5Hex("first418")));
        assertEquals("1", UserManager.getUser().getHasPassword());
    }
}
