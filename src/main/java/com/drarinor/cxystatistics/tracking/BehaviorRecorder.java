/*
 * Records analytics events as UserBehavior objects, buffers them in memory, and hands them to a
 * background save task. Each record gets device, app and session fields from StatisticsConfig.
 * Timed events wait in startedBehaviors until endEvent stamps an end time and moves them to
 * pendingBehaviors. When more than batchSize items are pending, or flushAll is called, SaveTask
 * copies the pending list and writes it through UserBehaviorRepository off the main thread. It
 * then triggers an upload attempt.
 */
package com.drarinor.cxystatistics.tracking;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.drarinor.cxystatistics.Statistics;
import com.drarinor.cxystatistics.core.Callback;
import com.drarinor.cxystatistics.core.EventBizBean;
import com.drarinor.cxystatistics.core.StatisticsConfig;
import com.drarinor.cxystatistics.database.entity.UserBehavior;
import com.drarinor.cxystatistics.database.repository.UserBehaviorRepository;
import com.drarinor.cxystatistics.log.NetworkUtils;
import com.drarinor.cxystatistics.log.TimeUtils;
import com.drarinor.cxystatistics.task.UploadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BehaviorRecorder {

    /**
     * Pool size depends on the CPU count, so 4 cores give 5 core and 9 maximum threads. Extra
     * threads start only when the 128-slot queue is full, and tasks beyond that are rejected with
     * the executor's default policy.
     */
    public static Executor executor = new ThreadPoolExecutor(
            Runtime.getRuntime().availableProcessors() + 1,
            Runtime.getRuntime().availableProcessors() * 2 + 1,
            1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128));

    /**
     * enqueue saves only when the size exceeds this value, so a save starts at the 10th pending
     * item.
     */
    public static final int batchSize = 9;
    private static List<UserBehavior> pendingBehaviors = Collections.synchronizedList(new ArrayList<UserBehavior>()); //待存储列表
    private static List<UserBehavior> startedBehaviors = new ArrayList<>(); //待结束事件列表
    private static final String defaultValue = "";

    /**
     * Starts an upload only when none is running, according to UploadTask's static flag, and the
     * device reports network access.
     */
    public static void trySend() {
        if (!UploadTask.uploading && NetworkUtils.isNetworkAvailable(StatisticsConfig.getApplication())) {
            new UploadTask().execute();
        }
    }


    /**
     * 新用户行为
     */
    public static UserBehavior newBehavior() {
        // Every record type starts here, so each one carries the current config values, the
        // current time and the shared session id.
        UserBehavior behavior = new UserBehavior();
        behavior.setPlatform(StatisticsConfig.getAppKey());
        behavior.setPlatformUnionId(StatisticsConfig.getDeviceModel());
        behavior.setPlatformVersion(StatisticsConfig.getDeviceId());
        behavior.setChannel(StatisticsConfig.getChannel());
        behavior.setProductId(StatisticsConfig.getAppName());
        behavior.setProductVersion(StatisticsConfig.getSdkVersion());
        behavior.setEventTime(TimeUtils.getCurrentTime(defaultValue));
        behavior.setUserId(StatisticsConfig.getUserId());
        behavior.setLongitude(StatisticsConfig.getNetworkType());
        behavior.setLatitude(StatisticsConfig.getProcessName());
        behavior.setSessionId(currentSessionId());
        return behavior;
    }

    /**
     * 构造事件型行为记录
     */
    private static UserBehavior buildEventBehavior(@NonNull EventBizBean eventBizBean) {
        UserBehavior behavior = newBehavior();
        behavior.setEventId(eventBizBean.getEventId());
        behavior.setAttr1(eventBizBean.getAttr1());
        behavior.setAttr2(eventBizBean.getAttr2());
        behavior.setAttr3(eventBizBean.getAttr3());
        behavior.setEventPropertis(eventBizBean.getEventProperties());
        return behavior;
    }

    /**
     * 获取当前会话id
     */
    public static String currentSessionId() {
        return SessionUtils.getSessionId();
    }

    /**
     * 获取当前产品id
     */
    public static String currentProductId() {
        return StatisticsConfig.getAppName();
    }

    /**
     * 记录一个事件
     */
    public static void recordEvent(@NonNull EventBizBean eventBizBean) {
        UserBehavior behavior = buildEventBehavior(eventBizBean);
        behavior.setEventType(defaultValue);
        enqueue(behavior);
    }

    /**
     * 记录带数值的事件
     *
     * @param eventId 事件id
     * @param value   数值
     * @param label   标签
     */
    public static void recordEventWithValue(String eventId, int value, String label) {
        UserBehavior behavior = buildEventBehavior(new EventBizBean(eventId).setAttr1(String.valueOf(value)).setAttr2(label));
        behavior.setEventType(defaultValue);
        enqueue(behavior);
    }

    /**
     * 记录某过程的开始
     */
    public static void startEvent(@NonNull EventBizBean eventBizBean) {
        // A second start for an event id that is already open is dropped, so the first start time
        // is kept.
        if (startedBehaviors.size() > 0) {
            for (UserBehavior behavior : startedBehaviors) {
                if (eventBizBean.getEventId().equals(behavior.getEventId())) {
                    return;
                }
            }
        }
        UserBehavior behavior = buildEventBehavior(eventBizBean);
        behavior.setEventType(defaultValue);
        behavior.setStartTime(TimeUtils.getCurrentTime(defaultValue));
        startedBehaviors.add(behavior);
    }

    /**
     * 记录某过程的结束
     */
    public static void endEvent(@NonNull String eventId) {
        // Only the first open behavior with a matching id is closed, and an unknown id does
        // nothing.
        if (startedBehaviors.size() > 0) {
            UserBehavior tmpBehavior = null;
            for (UserBehavior behavior : startedBehaviors) {
                if (eventId.equals(behavior.getEventId())) {
                    behavior.setEndTime(TimeUtils.getCurrentTime(defaultValue));
                    enqueue(behavior);
                    tmpBehavior = behavior;
                    break;
                }
            }
            if (tmpBehavior != null) {
                // Removal happens after the loop, because removing during the for-each iteration
                // would throw ConcurrentModificationException.
                startedBehaviors.remove(tmpBehavior);
            }
        }
    }

    /**
     * 保存数据并回调
     */
    public static void flushAll(Callback callback) {
        // The save does not check SaveTask.uploading. The callback is only attached when something
        // is pending, so with an empty list it never fires.
        if (pendingBehaviors.size() > 0) {
            new SaveTask(pendingBehaviors)
                    .withCallback(callback)
                    .startSave();
        }
        // Open events that never received endEvent are dropped here and never saved.
        if (startedBehaviors != null && !startedBehaviors.isEmpty()) {
            startedBehaviors.clear();
        }
    }

    private static void enqueue(UserBehavior behavior) {
        pendingBehaviors.add(behavior);
        // Counts every recorded behavior, whether or not a save follows.
        Statistics.clickIndex++;
        // While a save is running, items keep piling up. The next enqueue after that save ends
        // then starts a new batch.
        if (!SaveTask.uploading && pendingBehaviors.size() > batchSize) {
            new SaveTask(pendingBehaviors).startSave();
        }
    }


    private static class SaveTask extends AsyncTask<Void, Void, Void> {
        /**
         * Static, so it is shared by all tasks. It is set before the background work starts and
         * cleared after it finishes, on the thread that runs those callbacks.
         */
        private static boolean uploading = false;
        private List<UserBehavior> batch = new ArrayList<>();
        private Callback callback;

        /**
         * The batch is a copy, so behaviors enqueued after construction are not saved by this task
         * and stay pending.
         */
        SaveTask(List<UserBehavior> batch) {
            this.batch.clear();
            this.batch.addAll(batch);
        }

        public SaveTask withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            uploading = true;
        }

        public void startSave() {
            executeOnExecutor(executor);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (UserBehavior behavior : batch) {
                    UserBehaviorRepository.saveBehavior(behavior);
                }
                // Removes only the saved items and keeps any added during the save. If saving
                // throws, this line is skipped and the whole batch stays pending for a later save.
                pendingBehaviors.removeAll(batch);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The flag is cleared before trySend, so the upload started from here reads the newly
            // saved rows.
            uploading = false;
            trySend();
            if (callback != null) {
                callback.onReady();
            }
        }
    }

}
