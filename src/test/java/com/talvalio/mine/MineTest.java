package com.talvalio.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.http.network.YouzanService;
import com.talvalio.model.manager.UserManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.IntegralActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.MyInfoActivity;
import com.talvalio.ui.activity.SimpleInputActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.city.CityListActivity;
import com.talvalio.ui.fragment.MineFragment;
import com.talvalio.util.crypto.Md5Util;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MatisseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import gateway.Account;
import gateway.Accounts;
import gateway.Uploads;

/** The Me tab, the profile page and log-out, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MineTest {

    /** Lets the app's background work end before the next test resets its database. */
    @After
    public void settle() {
        AppHarness.waitFor(MineTest::idle);
    }

    private static boolean idle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** An activated device logged in (as the login page does) to a new account of this phone and name. */
    private static Account loggedIn(String phone, String nickName) throws Exception {
        AppHarness.useGateway();
        assertTrue(AppApiClient.activateApp("udid-" + phone, UserManager.getUser().getDeviceId()));
        Account a = Accounts.get().create();
        Accounts.get().setPhone(a, phone);
        a.setPassword(Md5Util.md5Hex("pw"));
        a.nickName = nickName;
        UserNetManager.login(phone, Md5Util.md5Hex("pw"), null, UserNetManager.LoginType.LOGIN_WITH_PASSWORD);
        assertTrue(UserManager.isLogined());
        return a;
    }

    private static ActivityController<MainActivity> mainController;

    /** MainActivity after the start (settings loaded, splash done), on the Me tab. */
    private static MineFragment mineTab() throws Exception {
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
        SplashStateManager.setSplashDisplayed(true);
        mainController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity main = mainController.get();
        AppHarness.waitFor(() -> MainActivity.instance == main && main.getFragmentAt(MainActivity.TAB_MINE) != null);
        click(main, R.id.vg_tab_mine);
        MineFragment mine = (MineFragment) main.getFragmentAt(MainActivity.TAB_MINE);
        AppHarness.waitFor(() -> mine.isViewCreated() && !"--".equals(text(mine.getView(), R.id.tv_coupon))
                && text(mine.getView(), R.id.tv_user_comment).length() > 0);
        return mine;
    }

    private static void click(View view) throws InterruptedException {
        Thread.sleep(850); // the pages drop taps closer than 400-800 ms
        assertTrue(view.performClick());
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        click(activity.findViewById(id));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The tile of a server block: the row view holding its name. */
    private static View block(MineFragment mine, String name) {
        RecyclerView groups = mine.getView().findViewById(R.id.rv_mine_blocks);
        View label = AppHarness.withText(groups, R.id.tv_name, name);
        assertNotNull(name, label);
        return (View) label.getParent();
    }

    private static String startedUrl(Activity from) {
        return shadowOf(from).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void meTabShowsUserVipStatusAndServerBlocksThatOpenTheirPages() throws Exception {
        Account a = loggedIn("13900001401", "小李");
        a.vip = true;
        MineFragment mine = mineTab();
        MainActivity main = (MainActivity) mine.getActivity();
        View tab = mine.getView();

        assertEquals("小李", text(tab, R.id.tv_nick));
        assertEquals("小李，尊享会员特权中", text(tab, R.id.tv_user_comment));
        assertTrue(tab.findViewById(R.id.tv_user_comment).isSelected());
        assertEquals("余额", text(tab, R.id.tv_user_asset_name));
        assertEquals("0.00", text(tab, R.id.tv_user_asset));
        assertEquals("优惠券", text(tab, R.id.tv_coupon_name));
        assertEquals("3", text(tab, R.id.tv_coupon));
        assertEquals("签到", text(tab, R.id.tv_integral));

        click(tab.findViewById(R.id.ll_coupon));
        assertEquals("https://m.carservice.example/coupon/list.html", startedUrl(main));
        click(tab.findViewById(R.id.ll_integral)); // no page of its own: the points centre
        assertEquals(IntegralActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(tab.findViewById(R.id.tv_user_comment));
        assertEquals("https://m.carservice.example/vip.html?accountId=" + a.accountId, startedUrl(main));
        click(block(mine, "我的钱包"));
        assertEquals("https://m.carservice.example/wallet.html", startedUrl(main));
        click(block(mine, "我的订单"));
        assertEquals("https://m.carservice.example/order/list.html", startedUrl(main));
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        click(block(mine, "扫一扫")); // the app's own block
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(100, scan.requestCode);
        click(tab.findViewById(R.id.rl_mine_user_head));
        Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyInfoActivity.class.getName(), profile.getComponent().getClassName());
    }

    /** A picture the user has on the device, as a PNG of the given size. */
    private static File picture(String name, int size) throws Exception {
        File file = new File(MainApplication.getInstance().getCacheDir(), name);
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The profile page as the Me tab's header opens it (request 104). */
    private static MyInfoActivity openProfile(MineFragment mine) throws Exception {
        click(mine.getView().findViewById(R.id.rl_mine_user_head));
        Intent start = shadowOf(mine.getActivity()).getNextStartedActivityForResult().intent;
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, start).setup().get();
        AppHarness.waitFor(() -> text(info.getWindow().getDecorView(), R.id.tv_phone_info).length() > 0);
        return info;
    }

    /** Answers the page's request with what the started activity set as its result. */
    private static void answer(Activity page, Intent request, Activity started) {
        shadowOf(page).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void profileUploadsAvatarSavesNicknameSexAndCityAndAwardsPoints() throws Exception {
        // Robolectric on this JVM can't close a ParcelFileDescriptor (java.io isn't opened to it), so
        // Glide reads local files by stream only.
        Glide.get(MainApplication.getInstance()).unregister(File.class, ParcelFileDescriptor.class);
        // The app keeps its picture cache directory for the process; Robolectric gives each test
        // its own directories, so an earlier test's one is dropped.
        java.lang.reflect.Field cacheDir = BitmapUtils2.class.getDeclaredField("cacheDir");
        cacheDir.setAccessible(true);
        cacheDir.set(null, null);
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Account a = loggedIn("13900001402", "");
        MineFragment mine = mineTab();
        MyInfoActivity info = openProfile(mine);
        assertEquals("13900001402", text(info.getWindow().getDecorView(), R.id.tv_phone_info));

        // Avatar: picked from the gallery, cropped by the system's crop page, compressed and uploaded.
        Matisse.setFilesToPick(Collections.singletonList(picture("me.png", 800).getPath()));
        click(info, R.id.my_info_head);
        Intent pick = shadowOf(info).getNextStartedActivity();
        answer(info, pick, Robolectric.buildActivity(MatisseActivity.class, pick).create().get());
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(400, crop.getIntExtra("aspectX", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", new File(cropped.getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        AppHarness.waitFor(() -> Uploads.of(a.accountId).size() == 1 && idle());
        assertEquals("01", Uploads.of(a.accountId).get(0).get("pictureType")); // the avatar type

        // Nickname on the input page (trimmed), sex from the dialog, city from the city list.
        click(info, R.id.my_info_name);
        Intent nameRequest = shadowOf(info).getNextStartedActivityForResult().intent;
        SimpleInputActivity input = Robolectric.buildActivity(SimpleInputActivity.class, nameRequest).setup().get();
        ((TextView) input.findViewById(R.id.et)).setText(" 老李 ");
        click(input, R.id.ll_toolbar_right);
        answer(info, nameRequest, input);
        click(info, R.id.layout_sex);
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_woman));
        click(info, R.id.my_info_location);
        Intent cityRequest = shadowOf(info).getNextStartedActivityForResult().intent;
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, cityRequest).setup().get();
        ListView list = cities.findViewById(R.id.listview);
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int hangzhou = -1;
        for (int i = 1; i < list.getAdapter().getCount() && hangzhou < 0; i++) {
            if ("杭州".equals(((ContactItem) list.getAdapter().getItem(i)).getDisplayName())) {
                hangzhou = i;
            }
        }
        list.performItemClick(null, hangzhou, 0);
        answer(info, cityRequest, cities);
        View page = info.getWindow().getDecorView();
        assertEquals("老李", text(page, R.id.tv_name));
        assertEquals("女", text(page, R.id.tv_sexValue));
        assertEquals("杭州", text(page, R.id.tv_location_name));

        // Back saves it all; each filled field earns its points once.
        click(info, R.id.ll_toolbar_left);
        AppHarness.waitFor(() -> info.isFinishing() && AppHarness.toast().contains("积分"));
        assertEquals("完成任务 +110积分", AppHarness.toast());
        assertEquals("老李", a.nickName);
        assertEquals("女", a.sex);
        assertEquals("杭州", a.city);
        assertEquals(Uploads.of(a.accountId).get(0).get("url"), a.headImgUrl);
        assertEquals("老李", UserManager.getUser().getName());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertTrue(shadowOf(info).getResultIntent().hasExtra("headCacheFilePath"));

        // The Me tab takes the result and shows the new name.
        answer(mine.getActivity(), info.getIntent(), info);
        assertEquals("老李", text(mine.getView(), R.id.tv_nick));
    }

    @Test
    public void logoutWipesTheUserAndFallsBackToAGuestToken() throws Exception {
        Account a = loggedIn("13900001403", "老赵");
        String userToken = UserManager.getToken();
        YouzanService.loginYouzanShop(); // the user has been in the shop
        assertTrue(Accounts.get().hasShopSession(a));
        MineFragment mine = mineTab();
        MyInfoActivity info = openProfile(mine);

        click(info, R.id.btn_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出当前账号吗？", text(confirm.getWindow().getDecorView(), R.id.tv_dialog_message));
        click(confirm.findViewById(R.id.btn_dialog_positive));
        AppHarness.waitFor(info::isFinishing);

        assertEquals(1003, shadowOf(info).getResultCode());
        assertFalse(UserManager.isLogined());
        assertTrue(android.text.TextUtils.isEmpty(UserManager.getUser().getPhone())); // the user's data wiped
        assertNull(Accounts.get().byToken(userToken));
        assertFalse(Accounts.get().hasShopSession(a));
        Account guest = Accounts.get().byToken(UserManager.getToken());
        assertFalse(guest.isUser());
        assertEquals(guest.accountId, UserManager.getUser().getAccountId());
        java.util.List<Intent> sent = shadowOf(MainApplication.getInstance()).getBroadcastIntents();
        assertEquals("com.drarinor.action_login_fail", sent.get(sent.size() - 1).getAction());

        // Back on the Me tab: the guest's header.
        answer(mine.getActivity(), info.getIntent(), info);
        AppHarness.waitFor(() -> "登录查看会员特权".equals(text(mine.getView(), R.id.tv_user_comment)));
        assertEquals("点击登录", text(mine.getView(), R.id.tv_nick));
    }

    @Test
    public void expiredTokenOffersLoggingInAgainOrGoingOnAsGuest() throws Exception {
        Account a = loggedIn("13900001404", "老钱");
        MineFragment mine = mineTab();
        MainActivity main = (MainActivity) mine.getActivity();
        Accounts.get().revokeAll(a); // e.g. the password was changed on another phone

        // Coming back to the Me tab checks the token.
        mainController.pause().resume();
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已过期，是否重新登录？", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHarness.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        while (login.requestCode == 124) { // the start's permission request
            login = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(103, login.requestCode);
        assertTrue(UserManager.isLogined()); // nothing changes until the user logs in

        ShadowAlertDialog.reset();
        mainController.pause().resume();
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        AppHarness.waitFor(() -> !UserManager.isLogined() && "点击登录".equals(text(mine.getView(), R.id.tv_nick)));
        Account guest = Accounts.get().byToken(UserManager.getToken());
        assertFalse(guest.isUser());
        assertEquals(guest.accountId, UserManager.getUser().getAccountId());
    }

    @Test
    public void profileSavesOnlyChangesAwardsOnlyFilledFieldsAndSendsAnExpiredLoginToLogIn() throws Exception {
        Account a = loggedIn("13900001405", "");
        Intent start = new Intent(MainApplication.getInstance(), MyInfoActivity.class);

        MyInfoActivity unchanged = Robolectric.buildActivity(MyInfoActivity.class, start).setup().get();
        click(unchanged, R.id.ll_toolbar_left);
        assertTrue(unchanged.isFinishing()); // closed at once, nothing to save

        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, start).setup().get();
        click(info, R.id.layout_sex);
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_man));
        click(info, R.id.ll_toolbar_left);
        AppHarness.waitFor(() -> info.isFinishing() && AppHarness.toast().contains("积分"));
        assertEquals("完成任务 +20积分", AppHarness.toast()); // the sex only: no name, city or avatar yet
        assertEquals("男", a.sex);

        Accounts.get().revokeAll(a);
        MyInfoActivity expired = Robolectric.buildActivity(MyInfoActivity.class, start).setup().get();
        click(expired, R.id.layout_sex);
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_woman));
        click(expired, R.id.ll_toolbar_left);
        AppHarness.waitFor(() -> shadowOf(expired).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(expired).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(111, login.requestCode);
        assertEquals("登录已过期，请重新登录", AppHarness.toast());
        assertFalse(expired.isFinishing());
        assertEquals("男", a.sex);
    }

    /** A logged-in user's tap on the my-order title ("查看更多") opens the order list. */
    @Test
    public void myOrderTitleOpensTheOrderList() throws Exception {
        loggedIn("13900001406", "小周");
        MineFragment mine = mineTab();
        click((View) AppHarness.withText(mine.getView(), R.id.tv_block_group_title_info, "查看更多").getParent());
        assertEquals("https://m.carservice.example/order/list.html", startedUrl(mine.getActivity()));
    }
}
