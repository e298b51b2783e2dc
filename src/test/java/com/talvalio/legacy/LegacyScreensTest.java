package com.talvalio.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.MyOrderActivity;
import com.talvalio.ui.activity.OrderH5DetailActivity;
import com.talvalio.ui.activity.PayH5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.Account;
import static org.junit.Assert.assertNull;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.net.Uri;
import android.provider.MediaStore;
import com.talvalio.model.SelectCouponsTempViolation;
import android.webkit.WebView;
import android.widget.EditText;
import com.talvalio.common.Constants;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.http.HttpClientManager;
import com.talvalio.common.constant.VerifyStatus;
import com.talvalio.net.api.CommentApi;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.http.network.CarNetManager;
import com.talvalio.http.network.H5OrderApi;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.Coupon;
import com.talvalio.model.manager.CarManager;
import com.talvalio.ui.activity.BindingJiashizhengActivity;
import com.talvalio.ui.activity.CommentActivity;
import com.talvalio.ui.activity.GetPicActivity;
import com.talvalio.ui.activity.OrderAjouterActivity;
import com.talvalio.ui.activity.QueryScoreActivity;
import com.talvalio.ui.activity.QueryScoreProtocolActivity;
import com.talvalio.ui.activity.SelectCouponsActivity;
import com.talvalio.ui.activity.UploadCertificationActivity;
import com.talvalio.ui.activity.UploadDriverLicenseActivity;
import com.talvalio.ui.activity.UploadPhotoActivity;
import com.talvalio.ui.activity.camera.CustomizeCameraActivity;
import com.talvalio.ui.activity.camera.HeadImageCameraActivity;
import com.zhihu.matisse.Matisse;
import org.robolectric.RuntimeEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import gateway.Uploads;
import android.os.Looper;
import java.time.Duration;
import com.talvalio.model.Order;
import com.talvalio.ui.adapter.OrderHolder;

/** The older native screens with the extras their callers give, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    @Test
    public void h5PayOpensTheOrderListWhoseOrderShowsItsDetail() throws Exception {
        Account a = loggedIn("13900000038");
        // without the page's order data the pay page only says the system is busy
        Robolectric.buildActivity(PayH5Activity.class, new Intent()).setup();
        assertEquals("系统繁忙，请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Intent pay = new Intent().putExtra("requestH5OfferData", "offer-1").putExtra("requestAddH5OrderData",
                "{\"orderUI\":[{\"t\":\"年检代办\"},{\"服务费\":\"￥120.00\"},{\"应付\":\"￥120.00\"}],"
                        + "\"orderinfo\":{\"orderType\":\"3\",\"orderTitle\":\"年检代办\",\"orderAmount\":\"120.00\"}}");
        PayH5Activity page = Robolectric.buildActivity(PayH5Activity.class, pay).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("年检代办", text(dialog.findViewById(R.id.tv_title)));
        assertEquals("￥120.00", text(dialog.findViewById(R.id.tv_actuallyPaidMoney)));
        dialog.findViewById(R.id.bt_pay).performClick(); // Alipay, which answers cancelled
        AppHarness.waitFor(page::isFinishing);
        assertEquals("true", shadowOf(page).getResultIntent().getStringExtra("isPaySuccessed"));
        Intent list = shadowOf(page).getNextStartedActivity();

        // the list opens on the H5 tab; its order row opens the detail built from the order's groups
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, list).setup().get();
        ListView rows = orders.findViewById(R.id.lv_orderList);
        AppHarness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("年检代办", text(row.findViewById(R.id.tv_order_title)));
        row.performClick();
        ActivityController<OrderH5DetailActivity> detail = Robolectric.buildActivity(OrderH5DetailActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup();
        TextView first = detail.get().findViewById(R.id.tv_value);
        assertTrue(first.getText().toString().startsWith("20"));
        View more = detail.get().findViewById(R.id.ll_more);
        assertEquals(View.GONE, more.getVisibility());
        detail.get().findViewById(R.id.iv_more).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());

        // the right tab lists the violation orders (none here), the left one the H5 orders again
        orders.findViewById(R.id.bt_right).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        orders.findViewById(R.id.bt_left).performClick();
        assertEquals(1, rows.getAdapter().getCount());
    }


    @Test
    public void selectCouponsReturnsTheChosenCouponsCappedAtTheServiceFee() throws Exception {
        loggedIn("13900000238");
        Parcel parcel = Parcel.obtain();
        parcel.writeString("v1");
        parcel.writeString("200");
        parcel.writeString("30"); // the service fee reaches both coupons' minimum
        parcel.setDataPosition(0);
        Intent extras = new Intent().putExtra("serviceMoney", 8).putExtra("violationCount", 1).putExtra("couponsIds", "")
                .putParcelableArrayListExtra("selectCouponsTempViolations",
                        new ArrayList<>(Collections.singletonList(SelectCouponsTempViolation.CREATOR.createFromParcel(parcel))));
        SelectCouponsActivity page = Robolectric.buildActivity(SelectCouponsActivity.class, extras).setup().get();
        ListView list = page.findViewById(R.id.lv_orders);
        AppHarness.waitFor(() -> list.getAdapter().getCount() == 2);
        String id = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("10".equals(text(row.findViewById(R.id.tv_coupon_amount)).replaceAll("\\D", ""))) {
                row.performClick();
                id = ((Coupon) list.getAdapter().getItem(i)).getId();
            }
        }
        page.findViewById(R.id.ib_back).performClick();
        assertEquals(id, shadowOf(page).getResultIntent().getStringExtra("couponsIds"));
        assertEquals(8, shadowOf(page).getResultIntent().getIntExtra("totalCouponsAmount", -1));

        // an id passed in that only contains a coupon's id selects nothing
        SelectCouponsActivity again = Robolectric.buildActivity(SelectCouponsActivity.class,
                extras.putExtra("couponsIds", "9" + id)).setup().get();
        ListView list2 = again.findViewById(R.id.lv_orders);
        AppHarness.waitFor(() -> list2.getAdapter().getCount() == 2);
        again.findViewById(R.id.ib_back).performClick();
        assertEquals("", shadowOf(again).getResultIntent().getStringExtra("couponsIds"));
    }

    @Test
    public void scoreQueryAndLicenceBindingCheckTheirFieldsAndSend() throws Exception {
        loggedIn("13900000338");
        QueryScoreActivity query = Robolectric.buildActivity(QueryScoreActivity.class).setup().get();
        ((EditText) query.findViewById(R.id.et_jiashizheng)).setText("110101199001011234");
        ((EditText) query.findViewById(R.id.et_dangan)).setText("110100123456");
        query.findViewById(R.id.tv_save).performClick();
        assertEquals("请先阅读并同意授权协议", AppHarness.toast());
        query.findViewById(R.id.bt_select).performClick();
        ((EditText) query.findViewById(R.id.et_dangan)).setText("1101");
        query.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入正确的档案编号", AppHarness.toast());
        ((EditText) query.findViewById(R.id.et_dangan)).setText("110100123456");
        query.findViewById(R.id.tv_save).performClick();
        AppHarness.waitFor(query::isFinishing);
        assertEquals("查分成功", ShadowToast.getTextOfLatestToast());
        query.findViewById(R.id.tv_bind_protocol).performClick();
        Intent protocol = shadowOf(query).getNextStartedActivity();
        QueryScoreProtocolActivity shown = Robolectric.buildActivity(QueryScoreProtocolActivity.class, protocol).setup().get();
        assertEquals("file:///android_asset/jiashizheng_info_proto.html",
                shadowOf((WebView) shown.findViewById(R.id.wv_binding_protocol)).getLastLoadedUrl());

        assertEquals("1000", AddCarApi.addCar(car("京A38338")).getCode());
        CarNetManager.queryCarInfoList(true);
        String carId = CarManager.getCarIdByCarNumber("京A38338");
        Intent extras = new Intent().putExtra("carid", carId).putExtra("carnumber", "京A38338");
        BindingJiashizhengActivity bind = Robolectric.buildActivity(BindingJiashizhengActivity.class, extras).setup().get();
        bind.findViewById(R.id.bt_select).performClick();
        ((EditText) bind.findViewById(R.id.et_jiashizheng)).setText("110101199001011234");
        ((EditText) bind.findViewById(R.id.et_dangan)).setText("110100123456");
        ((EditText) bind.findViewById(R.id.et_telephone)).setText("2390");
        bind.findViewById(R.id.tv_save).performClick();
        AppHarness.waitFor(() -> "请输入正确的手机号码".equals(AppHarness.toast()));
        ((EditText) bind.findViewById(R.id.et_telephone)).setText("13900000338");
        bind.findViewById(R.id.tv_save).performClick();
        AppHarness.waitFor(bind::isFinishing);
        assertEquals(212, shadowOf(bind).getResultCode());
        assertEquals(VerifyStatus.PASS_VERIFY, CommentApi.getDriverLicence("110101199001011234").getStatus());
    }

    @Test
    public void photoScreensSendThePickedPictures() throws Exception {
        Account a = loggedIn("13900000438");
        // the order page: owner and both licences, uploaded before the order is updated
        assertEquals("1000", AddCarApi.addCar(car("京A38038")).getCode());
        CarNetManager.queryCarInfoList(true);
        Map<String, Object> order = new HashMap<>();
        order.put("orderType", "3");
        order.put("orderAmount", "80.00");
        order.put("payType", "2");
        String orderId = (String) H5OrderApi.getH5PaySign(order).getData().get("orderId");
        Intent extras = new Intent().putExtra("orderId", orderId).putExtra("carNumber", "京A38038")
                .putExtra("isNeedUploadDriverLicense", true).putExtra("isNeedUploadDrivingLicence", true);
        OrderAjouterActivity page = Robolectric.buildActivity(OrderAjouterActivity.class, extras).setup().get();
        AppHarness.idle();
        ((EditText) page.findViewById(R.id.et_ownerName)).setText("张三");
        ((EditText) page.findViewById(R.id.et_ownerPhone)).setText("1390000");
        page.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入正确的手机号码", AppHarness.toast());
        ((EditText) page.findViewById(R.id.et_ownerPhone)).setText("13900000138");
        page.findViewById(R.id.tv_save).performClick();
        assertEquals(page.getString(R.string.need_upload_driver_licence), AppHarness.toast());

        page.findViewById(R.id.ib_driverLicence).performClick();
        pick(page, "driver.jpg");
        page.findViewById(R.id.ib_drivingLicense).performClick();
        pick(page, "driving.jpg");
        page.findViewById(R.id.tv_save).performClick();
        AppHarness.waitFor(page::isFinishing);
        // a plate with no stored car: the owner entered last time is sent
        OrderAjouterActivity noCar = Robolectric.buildActivity(OrderAjouterActivity.class,
                new Intent().putExtra("orderId", orderId).putExtra("carNumber", "京A38999")).setup().get();
        noCar.findViewById(R.id.tv_save).performClick();
        AppHarness.waitFor(noCar::isFinishing);

        UploadDriverLicenseActivity driver = Robolectric.buildActivity(UploadDriverLicenseActivity.class).setup().get();
        AppHarness.waitFor(() -> driver.findViewById(R.id.pb_getDriverLicence).getVisibility() == View.GONE);
        driver.findViewById(R.id.bt_upload).performClick();
        assertEquals("请点击图片区域选择上传图片", AppHarness.toast());
        driver.findViewById(R.id.iv_ceritification).performClick();
        pick(driver, "licence.jpg");
        driver.findViewById(R.id.bt_upload).performClick();
        AppHarness.waitFor(driver::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(driver).getResultCode());

        assertEquals("1000", AddCarApi.addCar(car("京A38438")).getCode());
        CarNetManager.queryCarInfoList(true);
        Intent certExtras = new Intent().putExtra("carId", CarManager.getCarIdByCarNumber("京A38438"))
                .putExtra("carNumber", "京A38438");
        UploadCertificationActivity cert = Robolectric.buildActivity(UploadCertificationActivity.class, certExtras).setup().get();
        AppHarness.waitFor(() -> cert.findViewById(R.id.pb_getDrivingLicense).getVisibility() == View.GONE);
        cert.findViewById(R.id.iv_ceritification).performClick();
        pick(cert, "cert.jpg");
        cert.findViewById(R.id.tv_save).performClick();
        AppHarness.waitFor(cert::isFinishing);
        assertEquals("[04, 02, 04, 02]", types(a.accountId));

        // the two-page photo screen sends its page to the picture service
        Object first = imageData("FIRST", HttpClientManager.PictureType.XING_SHI_ZHENG_FU_YE);
        UploadPhotoActivity.DataHelper helper = new UploadPhotoActivity.DataHelper();
        java.lang.reflect.Field list = UploadPhotoActivity.DataHelper.class.getDeclaredField("imageDatas");
        list.setAccessible(true);
        list.set(helper, new ArrayList<>(Collections.singletonList(first)));
        Intent photoExtras = new Intent().putExtra(Constants.IntentKey.KEY_DATA_HELPER, helper);
        UploadPhotoActivity photo = Robolectric.buildActivity(UploadPhotoActivity.class, photoExtras).setup().get();
        photo.findViewById(R.id.btn_upload).performClick();
        assertEquals(photo.getString(R.string.common_choose_photo_please), AppHarness.toast());
        photo.findViewById(R.id.tv_addFirst).performClick();
        pick(photo, "page.jpg");
        photo.findViewById(R.id.btn_upload).performClick();
        AppHarness.waitFor(() -> photo.getString(R.string.common_upload_success).equals(AppHarness.toast()));
        assertEquals("[03]", types(""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the page closes 2 s later
        assertTrue(photo.isFinishing());

        // the web pages' picture chooser, with the config they give; without it, it closes without a result
        GetPicActivity bare = Robolectric.buildActivity(GetPicActivity.class).setup().get();
        assertTrue(bare.isFinishing());
        assertNull(shadowOf(bare).getResultIntent());
        Matisse.setFilesToPick(Collections.singletonList(jpeg("web.jpg").getPath()));
        Intent web = new Intent().putExtra("picConfigHelper", new GetPicActivity.ConfigHelper().setMaxSelectable(1));
        GetPicActivity chooser = Robolectric.buildActivity(GetPicActivity.class, web).setup().get();
        runForResult(chooser);
        assertEquals(GetPicActivity.nRESULT_PIC_SUCCEEDED, shadowOf(chooser).getResultCode());
        assertEquals(1, shadowOf(chooser).getResultIntent().getStringArrayListExtra("picPaths").size());
    }

    /** An order whose data holds a number shows it; with empty data the page says the query failed and closes. */
    @Test
    public void orderDetailShowsNumericValuesAndFailsOnEmptyData() {
        Order order = new Order();
        order.setAccording("[[{\"订单金额:\":12.5}]]");
        OrderHolder.order = order;
        OrderH5DetailActivity page = Robolectric.buildActivity(OrderH5DetailActivity.class).setup().get();
        assertNotNull(AppHarness.withText(page.findViewById(R.id.ll_title), R.id.tv_value, "12.5"));
        order.setAccording("");
        assertTrue(Robolectric.buildActivity(OrderH5DetailActivity.class).setup().get().isFinishing());
        assertEquals(page.getString(R.string.fail_to_query), AppHarness.toast());
    }

    @Test
    public void commentIsSavedToTheAccount() throws Exception {
        Account a = loggedIn("13900000538");
        CommentActivity page = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("comment", "旧签名")).setup().get();
        EditText edit = page.findViewById(R.id.comment);
        assertEquals("旧签名", edit.getText().toString());
        edit.setText(" 一路平安 ");
        page.findViewById(R.id.tv_save).performClick();
        AppHarness.waitFor(page::isFinishing);
        assertEquals(201, shadowOf(page).getResultCode());
        assertEquals("一路平安", a.comment);
    }

    @Test
    public void cameraPagesHandBackTheTakenPictureOrCloseWithoutACamera() throws Exception {
        AppHarness.useGateway();
        HeadImageCameraActivity head = Robolectric.buildActivity(HeadImageCameraActivity.class).setup().get();
        assertEquals("您没有摄像头", AppHarness.toast());
        assertTrue(head.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // the shutter takes the device's picture and offers retake and use; retake goes back to the shutter
        CustomizeCameraActivity camera = Robolectric.buildActivity(CustomizeCameraActivity.class).setup().get();
        camera.findViewById(R.id.ib_capture).performClick();
        AppHarness.waitFor(() -> camera.findViewById(R.id.layout_confirm).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.bt_retake).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ib_capture).getVisibility());
        // a real JPEG through the page's picture callback is offered for use and handed back, compressed
        java.lang.reflect.Field callback = CustomizeCameraActivity.class.getDeclaredField("pictureCallback");
        callback.setAccessible(true);
        byte[] jpeg = Files.readAllBytes(jpeg("shot.jpg").toPath());
        ((Camera.PictureCallback) callback.get(camera)).onPictureTaken(jpeg, camera.getCamera());
        AppHarness.waitFor(() -> camera.findViewById(R.id.layout_confirm).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.bt_use).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        byte[] back = shadowOf(camera).getResultIntent().getByteArrayExtra("data_byte");
        assertEquals(44, BitmapFactory.decodeByteArray(back, 0, back.length).getWidth());
    }

    // ---- helpers

    private static Account loggedIn(String phone) throws Exception {
        Account a = AppHarness.loggedIn(phone);
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
        return a;
    }

    private static Car car(String plate) {
        Car car = new Car();
        car.setCarnumber(plate);
        car.setEnginenumber("E3838383");
        car.setCarcode("");
        car.setNoticeFlag("0");
        return car;
    }

    private static File jpeg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(44, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The picture picker the page started picks this picture and hands it back. */
    private static void pick(Activity host, String name) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Matisse.setFilesToPick(Collections.singletonList(jpeg(name).getPath()));
        runForResult(host);
    }

    private static void runForResult(Activity host) throws Exception {
        AppHarness.idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if ("com.android.camera.action.CROP".equals(started.intent.getAction())) { // the system's crop page
            Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            ImageIO.write(new BufferedImage(40, 27, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
            shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
            AppHarness.idle();
            return;
        }
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(started.intent, PackageManager.MATCH_DEFAULT_ONLY);
        String name = started.intent.getComponent() != null ? started.intent.getComponent().getClassName() : info.activityInfo.name;
        Activity page = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(started.intent))
                .setup().get();
        while (shadowOf(page).peekNextStartedActivityForResult() != null) {
            runForResult(page);
        }
        shadowOf(host).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppHarness.idle();
    }

    /** The picture types the picture services hold for this account ("" = the gallery service). */
    private static String types(String accountId) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> u : Uploads.of(accountId)) {
            out.add(u.get("pictureType"));
        }
        return out.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object imageData(String page, HttpClientManager.PictureType type) throws Exception {
        UploadPhotoActivity.ImageData data = new UploadPhotoActivity.ImageData();
        Class<Enum> pages = (Class<Enum>) Class.forName(UploadPhotoActivity.class.getName() + "$PageType");
        UploadPhotoActivity.ImageData.class.getField("pageType").set(data, Enum.valueOf(pages, page));
        data.pictureType = type;
        return data;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
