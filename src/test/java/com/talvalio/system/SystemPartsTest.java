package com.talvalio.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Parcel;

import com.drarinor.cxystatistics.task.UploadTask;
import com.talvalio.common.manager.AppInfoManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.common.task.UserActivateTask;
import com.talvalio.database.CarPhotoContract;
import com.talvalio.database.ViolationDbHelper;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.model.manager.UserManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.AboutUsActivity;
import com.talvalio.ui.receiver.BootCompleteReceiver;
import com.talvalio.ui.service.OpenUDIDService;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.JniInstallHelper;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import gateway.Records;
import libtalvalio.UninstallWatcher;

/** System parts: boot receiver, OpenUDID service, car-photo provider; analytics and uninstall feedback. */
@RunWith(RobolectricTestRunner.class)
public class SystemPartsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private static final Uri PHOTOS = CarPhotoContract.CarPhotos.CONTENT_URI;

    /** Each test is a new run of the app: its database helper opened anew, no upload of an earlier run pending. */
    @Before
    public void freshRun() throws Exception {
        ViolationDbHelper.release();
        UploadTask.uploading = false;
    }

    /** Robolectric's own device again (its reset rebuilds Build from these). */
    @After
    public void defaultDevice() {
        ShadowSystemProperties.reset();
    }

    @Test
    public void bootOpenUdidAndCarPhotosWork() throws Exception {
        // BOOT_COMPLETED reaches the receiver the manifest names (it picks LifecycleHelper init/release)
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        boolean found = false;
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(boot)) {
            found |= r instanceof BootCompleteReceiver;
        }
        assertTrue(found);
        app.sendBroadcast(boot);
        AppHarness.idle();

        // after activation another app binds org.OpenUDID.GETUDID and is answered the app's id
        AppHarness.useGateway();
        new UserActivateTask(app).execute();
        AppHarness.waitFor(() -> !UserActivateTask.running);
        Intent bind = new Intent("org.OpenUDID.GETUDID");
        assertEquals(OpenUDIDService.class.getName(),
                app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(OpenUDIDService.class, bind).create().get().onBind(bind);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(7341);
        data.setDataPosition(0);
        assertTrue(binder.transact(1, data, reply, 0));
        reply.setDataPosition(0);
        assertEquals(7341, reply.readInt());
        String udid = reply.readString();
        assertFalse(udid.isEmpty());
        assertEquals(AppInfoManager.getAppInfo(), udid);

        // a car's photos go in and come back through the provider's authority
        ContentResolver resolver = app.getContentResolver();
        Uri row = resolver.insert(PHOTOS, photo("粤B12345", new byte[]{1, 2, 3}));
        resolver.insert(PHOTOS, photo("京A00001", new byte[]{9}));
        resolver.insert(PHOTOS, photo("粤B12345", new byte[]{4, 5}));
        try (Cursor c = resolver.query(PHOTOS, new String[]{"photo"}, "car_number=?", new String[]{"粤B12345"}, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertArrayEquals(new byte[]{1, 2, 3}, c.getBlob(0));
            c.moveToNext();
            assertArrayEquals(new byte[]{4, 5}, c.getBlob(0));
        }
        try (Cursor c = resolver.query(row, new String[]{"car_number"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("粤B12345", c.getString(0));
        }
    }

    @Test
    public void carPhotoProviderKeepsRowUrisToTheirRowAndRefusesOtherUris() {
        ContentResolver resolver = app.getContentResolver();
        Uri a = resolver.insert(PHOTOS, photo("A", new byte[]{1}));
        Uri b = resolver.insert(PHOTOS, photo("B", new byte[]{2}));
        Uri c = resolver.insert(PHOTOS, photo("C", new byte[]{3}));
        assertEquals("vnd.android.cursor.dir/com.talvalio.provider.car_photo_provider.car_photo", resolver.getType(PHOTOS));
        assertEquals("vnd.android.cursor.item/com.talvalio.provider.car_photo_provider.car_photo", resolver.getType(a));

        // a row URI's own selection is ANDed with the row, even when it holds an OR
        ContentValues v = new ContentValues();
        v.put("car_number", "X");
        assertEquals(1, resolver.update(a, v, "car_number=? OR car_number=?", new String[]{"A", "B"}));
        assertEquals(1, resolver.delete(b, "car_number=? OR car_number=?", new String[]{"B", "C"}));
        try (Cursor q = resolver.query(c, null, "car_number=?", new String[]{"A"}, null)) {
            assertEquals(0, q.getCount());
        }
        try (Cursor q = resolver.query(PHOTOS, new String[]{"_id", "car_number"}, null, null, null)) {
            assertEquals(2, q.getCount()); // by _id: the updated first row, then C
            q.moveToFirst();
            assertEquals(ContentUris.parseId(a), q.getLong(0));
            assertEquals("X", q.getString(1));
            q.moveToNext();
            assertEquals("C", q.getString(1));
        }

        Uri other = Uri.parse("content://com.talvalio.provider.car_photo_provider/photos");
        Uri notId = PHOTOS.buildUpon().appendPath("x1").build();
        for (Uri u : new Uri[]{other, notId}) {
            try {
                resolver.query(u, null, null, null, null);
                fail("query " + u);
            } catch (IllegalArgumentException expected) {
            }
            try {
                resolver.insert(u, photo("A", new byte[]{1}));
                fail("insert " + u);
            } catch (SQLException expected) {
            }
        }
    }

    @Test
    public void pageVisitsReachUmengAndTheStatisticsUpload() {
        AppHarness.useGateway();
        AppHarness.waitFor(() -> !UploadTask.uploading);
        int calls = MobclickAgent.CALLS.size();
        Intent intent = new Intent(app, AboutUsActivity.class).putExtra("currentFragment", AboutUsActivity.FRAGMENT_TAG);
        for (int i = 0; i < 10; i++) {
            Robolectric.buildActivity(AboutUsActivity.class, intent).setup().pause().stop().destroy();
        }
        List<String> umeng = MobclickAgent.CALLS.subList(calls, MobclickAgent.CALLS.size());
        assertEquals(10, Collections.frequency(umeng, "onResume:" + AboutUsActivity.class.getName()));
        assertEquals(10, Collections.frequency(umeng, "onPause:" + AboutUsActivity.class.getName()));

        // ten behaviours make a batch: saved, then posted to the stand-in's statistics address
        AppHarness.waitFor(() -> !pageRows().isEmpty());
        Map<String, Object> page = pageRows().get(0);
        assertFalse(String.valueOf(page.get("startTime")).isEmpty());
        assertFalse(String.valueOf(page.get("endTime")).isEmpty());
        assertFalse(String.valueOf(page.get("sessionId")).isEmpty());
    }

    @Test
    public void uninstallWatcherStartsOnlyOn32BitArmWithTheSettingsFeedbackPage() throws Exception {
        String base = AppHarness.useGateway();
        assertTrue(AppApiClient.activateApp("udid-system", UserManager.getUser().getDeviceId()));
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
        UninstallWatcher.WATCHES.clear();

        new JniInstallHelper().runInstallCheck(); // Robolectric's device: not a 32-bit ARM
        settle();
        assertTrue(UninstallWatcher.WATCHES.isEmpty());

        ShadowSystemProperties.override("ro.product.cpu.abi", "armeabi-v7a");
        ShadowSystemProperties.override("ro.product.cpu.abilist64", "");
        SPManager.setAppUninstalled(true); // a start still in progress: no second watcher
        new JniInstallHelper().runInstallCheck();
        settle();
        assertTrue(UninstallWatcher.WATCHES.isEmpty());

        SPManager.setAppUninstalled(false);
        new JniInstallHelper().runInstallCheck();
        settle();
        assertEquals(1, UninstallWatcher.WATCHES.size());
        String[] watch = UninstallWatcher.WATCHES.get(0);
        assertEquals(base + "/appservice.gdo", watch[1]);
        assertEquals("https://m.carservice.example/uninstall.html", watch[2]);
        assertFalse(SPManager.isAppUninstalled());

        // on uninstall the watcher's prebuilt notice is accepted by the server and the page opens
        int notices = Records.list("uninstallNotice").size();
        assertEquals(Collections.singletonList(200), UninstallWatcher.uninstalled());
        List<Map<String, Object>> rows = Records.list("uninstallNotice");
        assertEquals(notices + 1, rows.size());
        Map<String, Object> notice = rows.get(rows.size() - 1);
        assertEquals(UserManager.getUser().getDeviceId(), notice.get("deviceId"));
        assertEquals(AppActionUtils.getChannel(), notice.get("channel"));
        assertEquals("https://m.carservice.example/uninstall.html",
                UninstallWatcher.OPENED.get(UninstallWatcher.OPENED.size() - 1));
    }

    private static ContentValues photo(String carNumber, byte[] bytes) {
        ContentValues v = new ContentValues();
        v.put("car_number", carNumber);
        v.put("photo", bytes);
        return v;
    }

    private static List<Map<String, Object>> pageRows() {
        List<Map<String, Object>> rows = Records.list("behavior");
        rows.removeIf(r -> !"cxyapp_p_global_aboutUs".equals(r.get("eventId")));
        return rows;
    }

    /** Waits until the tasks queued before on the app's serial executor have run. */
    private static void settle() {
        boolean[] done = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        AppHarness.waitFor(() -> done[0]);
    }
}
