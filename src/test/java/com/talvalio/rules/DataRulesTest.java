package com.talvalio.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvalio.R;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.dao2.CarLimitDao;
import com.talvalio.dao2.OrmHelper;
import com.talvalio.database.ViolationDbHelper;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.http.network.BaseApi;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.CarLimit;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.CarLimitManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.AddCarActivity;
import com.talvalio.ui.activity.CarLimitActivity;
import com.talvalio.ui.activity.MyInfoActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.util.crypto.AesCipher;
import com.talvalio.util.crypto.CryptoHelper;
import com.talvalio.util.protocol.ProtocolUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The rules the model, data, network and common parts hold: the encryption envelope, tokens,
 * incremental sync, car input validation, tail-number restrictions and the app database.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private static final Gson GSON = new Gson();

    /** Each test has its own files: the app's database helper is opened anew on them. */
    @Before
    public void freshDatabaseHelper() throws Exception {
        ViolationDbHelper.release();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void envelopeRoundTripsUnderTheDefaultKeyAndTheRenewedOne() {
        AppHarness.useGateway();
        String key = SPManager.getDecryptedTime();
        String version = SPManager.getCheckValue();
        String body = "{\"command\":\"x\",\"cityName\":\"北京\"}";

        Map<String, String> wrapper = GSON.fromJson(ProtocolUtil.buildRequestJson(body), Map.class);
        assertEquals("1.0", wrapper.get("protocolVersion"));
        assertEquals(version, wrapper.get("keyVersion"));
        assertFalse(wrapper.get("data").contains("北京"));
        assertEquals(body, CryptoHelper.decrypt(key, wrapper.get("data")));
        assertEquals("{'error':'Data error!'}", CryptoHelper.decrypt(key + "x", wrapper.get("data")));
        assertEquals(body, CryptoHelper.decrypt("picPwd", AesCipher.encrypt("picPwd", body)));

        // replies: 200 carries the ciphertext, any other status or an empty or missing one becomes an error envelope
        Map<String, String> reply = new HashMap<>();
        reply.put("code", "200");
        reply.put("data", GSON.toJson(Collections.singletonMap("data", CryptoHelper.encrypt(key, "{\"code\":\"1000\"}"))));
        assertEquals("1000", ProtocolUtil.parseBaseResponse(ProtocolUtil.parseResponse(reply)).getCode());
        reply.put("data", "{}");
        assertEquals("901", ProtocolUtil.parseBaseResponse(ProtocolUtil.parseResponse(reply)).getCode());
        reply.remove("data");
        assertEquals("901", ProtocolUtil.parseBaseResponse(ProtocolUtil.parseResponse(reply)).getCode());
        reply.put("code", "900");
        assertEquals("900", ProtocolUtil.parseBaseResponse(ProtocolUtil.parseResponse(reply)).getCode());

        // through HttpClientManager to the gateway and back, then under a renewed key
        assertTrue(AppApiClient.activateApp("udid-envelope", "dev-envelope"));
        assertEquals("1000", BaseApi.request(null, "appgw.service.account.checkToken").getCode());
        assertTrue(ProtocolUtil.fetchNewKeyVersion());
        String newVersion = SPManager.getCheckValue();
        String newKey = SPManager.getDecryptedTime();
        assertNotEquals(version, newVersion);
        assertEquals(gateway.Keys.get().key(newVersion), newKey);
        wrapper = GSON.fromJson(ProtocolUtil.buildRequestJson(body), Map.class);
        assertEquals(newVersion, wrapper.get("keyVersion"));
        assertEquals(body, CryptoHelper.decrypt(newKey, wrapper.get("data")));
        assertEquals("1000", BaseApi.request(null, "appgw.service.account.checkToken").getCode());
    }

    @Test
    public void tokenLevelsAndAnExpiredTokenSendToLogin() {
        AppHarness.useGateway();
        UserManager.setToken("", UserManager.USER_LEVEL_GUEST);
        assertFalse(UserManager.isActivated());
        assertFalse(UserManager.isLogined());

        assertTrue(AppApiClient.activateApp("udid-token", "dev-token"));
        String token = UserManager.getToken();
        assertTrue(UserManager.isActivated());
        assertFalse(UserManager.isLogined());
        assertEquals(token, SPManager.getStringValue(SPManager.TOKEN, ""));
        UserManager.setToken(token, UserManager.USER_LEVEL_NORMAL);
        assertTrue(UserManager.isLogined());
        assertEquals(UserManager.USER_LEVEL_NORMAL, SPManager.getIntValue(SPManager.USER_LEVEL, 0));

        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        BaseResponse ok = BaseApi.request(null, "appgw.service.account.checkToken");
        assertFalse(UserManager.checkTokenTimeOut(activity, ok));
        assertNull(shadowOf(activity).getNextStartedActivity());

        UserManager.setToken(token + "-expired", UserManager.USER_LEVEL_NORMAL);
        ShadowToast.reset();
        BaseResponse expired = BaseApi.request(null, "appgw.service.account.checkToken");
        assertEquals("4001", expired.getCode());
        assertTrue(UserManager.checkTokenTimeOut(activity, expired));
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(111, login.requestCode);
        assertEquals(activity.getString(R.string.user_info_time_out), AppHarness.toast());
    }

    @Test
    public void settingsAreReplacedOnlyWhenTheGatewayHasANewerStamp() {
        AppHarness.useGateway();
        AppBaseSettingManager.resetAppBaseSetting(new ArrayList<AppBaseSetting>());
        assertEquals("", AppBaseSettingManager.getLatestUpdateTime());

        fetchSettings();
        String stamp = AppBaseSettingManager.getLatestUpdateTime();
        assertFalse(stamp.isEmpty());
        assertEquals("https://m.carservice.example/tab2.html",
                AppBaseSettingManager.getAppBaseSettingByName("tab2Url").getModelValue());

        // same stamp: the stored set stays, a local mark included
        AppBaseSetting tab2 = AppBaseSettingManager.getAppBaseSettingByName("tab2Url");
        tab2.setModelValue("kept");
        try {
            OrmHelper.getInstance().update(tab2);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
        fetchSettings();
        assertEquals("kept", AppBaseSettingManager.getAppBaseSettingByName("tab2Url").getModelValue());
        assertEquals(stamp, AppBaseSettingManager.getLatestUpdateTime());

        // newer stamp at the gateway: the set is replaced
        List<Map<String, Object>> settings = new ArrayList<>();
        settings.add(setting("tab2Url", "https://m.carservice.example/tab2-new.html"));
        settings.add(setting("tab3Url", "https://m.carservice.example/tab3.html"));
        gateway.ContentCommands.put("settings", settings);
        fetchSettings();
        assertEquals("https://m.carservice.example/tab2-new.html",
                AppBaseSettingManager.getAppBaseSettingByName("tab2Url").getModelValue());
        assertNull(AppBaseSettingManager.getAppBaseSettingByName("tab4Url"));
        assertTrue(AppBaseSettingManager.getLatestUpdateTime().compareTo(stamp) > 0);
    }

    @Test
    public void carFormFollowsThePlateAndTheCityRules() {
        AppHarness.useGateway();
        assertTrue(AppApiClient.activateApp("udid-addcar", "dev-addcar"));
        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        waitTasks();
        // the province stands apart; the plate field holds the city letter and the rest
        assertEquals("请输入完整的车牌号码", submit(a, "京", "A123", "", "", "13800000000"));
        assertEquals("请输入完整的车牌号码", submit(a, "京", "123456", "", "", "13800000000"));
        // 天津: last 6 of the frame code, no engine number
        assertEquals("请输入车架号后6位", submit(a, "津", "A12345", "123", "", "13800000000"));
        // 深圳 (粤B): the whole frame code; 广州 (粤A): last 6 of both
        assertEquals("请输入完整车架号", submit(a, "粤", "B12345", "123456", "", "13800000000"));
        assertEquals("请输入发动机号后6位", submit(a, "粤", "A12345", "123456", "123", "13800000000"));
        assertEquals("请输入正确的手机号码", submit(a, "津", "A12345", "123456", "", "1380000"));
        // a good form is sent and the car stored
        assertEquals("", submit(a, "津", "A12345", "123456", "", "13800000000"));
        AppHarness.waitFor(() -> CarManager.getCarIdByCarNumber("津A12345").length() > 0);
    }

    @Test
    public void restrictedDaysFollowTheTailNumber() {
        AppHarness.useGateway();
        assertTrue(AppApiClient.activateApp("udid-limit", "dev-limit"));
        assertEquals("1000", AddCarApi.addCar(car("川A12346")).getCode());
        assertEquals("1000", AddCarApi.addCar(car("川A1234X")).getCode());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());

        // 成都: Monday 1 and 6, Friday 5 and 0, a letter counts as 0
        CarLimitManager.resetCarLimts(AppApiClient.fetchCarLimitInfo("成都"), today);
        assertEquals(limitedDays(1), shownLimitedDays("川A12346"));
        assertEquals(limitedDays(5), shownLimitedDays("川A1234X"));

        // 上海 has no restriction: the stored results are replaced, no day is restricted
        CarLimitManager.resetCarLimts(AppApiClient.fetchCarLimitInfo("上海"), today);
        assertEquals(new ArrayList<Integer>(), shownLimitedDays("川A12346"));
        assertTrue(CarLimitManager.getLimtByCity("成都").isEmpty());
    }

    @Test
    public void databaseRoundTripsAndUpgradeKeepsCarsUsersAndMessages() throws Exception {
        Car car = car("京N12345");
        car.setCarId("car-1");
        assertEquals(1, CarManager.addCar(car));
        assertEquals("京N12345", CarManager.getCar("car-1").getCarnumber());
        car.setEnginenumber("E9");
        CarManager.updateCar(car);
        assertEquals("E9", storedCar("car-1").getEnginenumber());
        CarManager.deleteCar("car-1");
        assertNull(storedCar("car-1"));
        assertNull(CarManager.getCarReturnNull("car-1"));

        // rows written before an upgrade
        Car kept = car("京K00001");
        kept.setCarId("car-kept");
        CarManager.addCar(kept);
        Message message = new Message();
        message.setMsgId("msg-kept");
        message.setMsgTitle("title");
        MessageManager.addMessage(message);
        User user = new User("dev-upgrade");
        user.setAccountId("acc-upgrade");
        UserManager.saveUser(user);
        CarLimit limit = new CarLimit();
        limit.setCarNumber("京K00001");
        limit.setLimitCity("北京");
        CarLimitManager.resetCarLimit(new ArrayList<>(Collections.singletonList(limit)));
        assertEquals(1, CarLimitDao.getByCity("北京").size());

        ViolationDbHelper.getInstance().getWritableDatabase().setVersion(ViolationDbHelper.DB_VERSION - 1);
        ViolationDbHelper.release();

        // the reopened database went through onUpgrade: content emptied, the three kept
        assertTrue(CarLimitDao.getByCity("北京").isEmpty());
        assertEquals("京K00001", storedCar("car-kept").getCarnumber());
        assertEquals("title", MessageManager.getMessages().get(0).getMsgTitle());
        assertEquals("acc-upgrade", OrmHelper.getInstance().queryAll(User.class).get(0).getAccountId());
        assertEquals(ViolationDbHelper.DB_VERSION, ViolationDbHelper.getInstance().getWritableDatabase().getVersion());
    }

    // ---- helpers ----

    private static Car car(String plate) {
        Car car = new Car();
        car.setCarnumber(plate);
        car.setCarcode("123456");
        car.setEnginenumber("654321");
        car.setAddTime("2024-05-01 10:00:00");
        return car;
    }

    private static Car storedCar(String carId) throws java.sql.SQLException {
        Map<String, Object> where = new HashMap<>();
        where.put(Car.COLUMN_CARID, carId);
        List<Car> cars = OrmHelper.getInstance().queryForFieldValues(where, Car.class);
        return cars.isEmpty() ? null : cars.get(0);
    }

    private static Map<String, Object> setting(String name, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("modelName", name);
        m.put("modelValue", value);
        m.put("umengEvent", "");
        return m;
    }

    private static void fetchSettings() {
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
    }

    /** Offsets 0..6 from today falling on the given ISO weekday. */
    private static List<Integer> limitedDays(int weekday) {
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (LocalDate.now().plusDays(i).getDayOfWeek().getValue() == weekday) {
                days.add(i);
            }
        }
        return days;
    }

    /** The days the restriction page marks restricted for a plate, as offsets from today. */
    private static List<Integer> shownLimitedDays(String plate) {
        CarLimitActivity page = Robolectric.buildActivity(CarLimitActivity.class,
                new Intent().putExtra("carNumber", plate)).setup().get();
        GridView grid = page.findViewById(R.id.gv_item);
        assertEquals(7, grid.getAdapter().getCount());
        assertTrue(((ListView) page.findViewById(R.id.lv_comment)).getAdapter().getCount() > 0);
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            ImageView icon = grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_day1);
            if (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_car_limit) {
                days.add(i);
            }
        }
        return days;
    }

    /** Fills the add-car form as a user does (plate, then province from the picker) and saves; the toast shown. */
    private static String submit(AddCarActivity a, String province, String plate, String code, String engine, String phone) {
        ((TextView) a.findViewById(R.id.et_car_number)).setText(plate);
        click(a.findViewById(R.id.ll_city_select));
        GridView provinces = ShadowDialog.getLatestDialog().findViewById(R.id.gv);
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            Button key = (Button) provinces.getAdapter().getView(i, null, provinces);
            if (province.equals(key.getText().toString())) {
                key.performClick();
            }
        }
        ((TextView) a.findViewById(R.id.et_car_code)).setText(code);
        ((TextView) a.findViewById(R.id.et_car_engine)).setText(engine);
        ((TextView) a.findViewById(R.id.et_cellphone)).setText(phone);
        ShadowToast.reset();
        click(a.findViewById(R.id.tv_save_query));
        return AppHarness.toast();
    }

    /** A tap, past the app's double-tap guard (400 ms of the wall clock). */
    private static void click(android.view.View v) {
        try {
            Thread.sleep(450);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        AppHarness.idle();
    }

    /** Waits until the app's AsyncTasks are done and their results delivered. */
    private static void waitTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppHarness.waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        AppHarness.idle();
    }
}
