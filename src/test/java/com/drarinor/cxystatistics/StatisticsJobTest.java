package com.drarinor.cxystatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarinor.cxystatistics.core.EventBizBean;
import com.drarinor.cxystatistics.core.StatisticsConfig;
import com.drarinor.cxystatistics.database.repository.UserBehaviorRepository;
import com.drarinor.cxystatistics.task.UploadTask;
import com.drarinor.cxystatistics.tracking.BehaviorRecorder;
import com.sun.net.httpserver.HttpServer;
import com.talvalio.common.config.CouponConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The statistics job as MainApplication sets it up: behaviours are saved to the statistics
 * database and UploadTask posts them to the report address under the app's server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

    private HttpServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private final AtomicInteger status = new AtomicInteger(500);

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/statistics.gdo", exchange -> {
            bodies.add(read(exchange.getRequestBody()));
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        server.start();
        CouponConfig.enabled = true;
        CouponConfig.cachedValue = "http://127.0.0.1:" + server.getAddress().getPort();
        // the upload MainApplication's start-up begins has nothing to send; let it end first
        waitFor(() -> !UploadTask.uploading);
    }

    @After
    public void stopServer() {
        server.stop(0);
        CouponConfig.enabled = false;
        CouponConfig.cachedValue = null;
    }

    @Test
    public void failedPostKeepsRowsAndNextFlushDeliversThem() throws Exception {
        Statistics.sendEvent(new EventBizBean("cxyapp_e_first").setAttr1("a"));
        flush();
        waitFor(() -> bodies.size() == 1 && !UploadTask.uploading);
        assertEquals(1, UserBehaviorRepository.loadPendingBehaviors(10, true).size());
        assertEquals(0, UserBehaviorRepository.getLastUploadTime());

        status.set(200);
        Statistics.sendClick("cxyapp_e_click", 2, "http://page");
        flush();
        waitFor(() -> UserBehaviorRepository.loadPendingBehaviors(10, true).isEmpty() && !UploadTask.uploading);
        String body = bodies.get(bodies.size() - 1);
        assertTrue(body, body.contains("analysis.userBehavior.product.recordUserBehavior"));
        assertTrue(body, body.contains("cxyapp_e_first") && body.contains("cxyapp_e_click"));
        assertTrue(UserBehaviorRepository.getLastUploadTime() > 0);
        // each record carries the channel and user under their own names
        JSONObject record = new JSONObject(new JSONObject(body).getString("energyData"))
                .getJSONObject("params").getJSONArray("userBehaviorList").getJSONObject(0);
        assertEquals("channel_def", record.getString("channel"));
        assertEquals(StatisticsConfig.getUserId(), record.getString("userId"));

        // an event recorded while a batch is being saved is kept for the next save
        status.set(500);
        Executor pool = BehaviorRecorder.executor;
        List<Runnable> held = new CopyOnWriteArrayList<>();
        BehaviorRecorder.executor = held::add;
        try {
            for (int i = 0; i <= BehaviorRecorder.batchSize; i++) {
                Statistics.sendEvent(new EventBizBean("cxyapp_e_batch" + i));
            }
            assertEquals(1, held.size()); // the batch of ten waits to be saved
            Statistics.sendEvent(new EventBizBean("cxyapp_e_late"));
            held.get(0).run();
            waitFor(() -> UserBehaviorRepository.loadPendingBehaviors(20, true).size() == 10);
        } finally {
            BehaviorRecorder.executor = pool;
        }
        flush();
        assertEquals(11, UserBehaviorRepository.loadPendingBehaviors(20, true).size());
        waitFor(() -> !UploadTask.uploading);
    }

    private void flush() {
        boolean[] ready = new boolean[1];
        Statistics.registerCallback(() -> ready[0] = true);
        waitFor(() -> ready[0]);
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
