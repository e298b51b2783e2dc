/*
 * Runs one upload round in the background and sends at most one batch of stored behaviours per
 * run. It reads the last upload time, decides whether the interval has passed, loads up to
 * BATCH_SIZE pending rows, and uploads them only if the interval has passed or a full batch
 * exists. After a successful upload it deletes exactly those rows and records the time the round
 * started.
 */
package com.drarinor.cxystatistics.task;

import android.os.AsyncTask;

import com.drarinor.cxystatistics.database.repository.UserBehaviorRepository;
import com.drarinor.cxystatistics.database.entity.UserBehavior;
import com.drarinor.cxystatistics.transport.ReportProtocol;

import java.util.List;

/**
 * Description: 用户行为数据上传任务
 */
public class UploadTask extends AsyncTask<Void, Void, Void> {
    public static final int BATCH_SIZE = 10;
    /**
     * 1000 × 60 × 5 = 300000 milliseconds, which is five minutes.
     */
    private static final long UPLOAD_INTERVAL = 1000 * 60 * 5;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread. A cancelled task
     * skips onPostExecute, so the flag stays true.
     */
    public static boolean uploading = false;

    @Override
    protected void onPreExecute() {
        uploading = true;
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... parameter) {
        long currentTime = System.currentTimeMillis();
        // If the last upload was two minutes ago, this is false and only a full batch of 10 rows
        // is sent. Before any upload has been recorded, the stored time is 0 and this is true.
        boolean checkPeriodTime = (currentTime - UserBehaviorRepository.getLastUploadTime()) > UPLOAD_INTERVAL;
        // 检查是否需要立即发送
        List<UserBehavior> behaviors = UserBehaviorRepository.loadPendingBehaviors(BATCH_SIZE, checkPeriodTime);
        boolean success = false;
        // When checkPeriodTime is false, the loader returns either exactly BATCH_SIZE rows or
        // none.
        if (behaviors.size() > 0 && (checkPeriodTime || behaviors.size() >= BATCH_SIZE)) {
            success = ReportProtocol.uploadBehaviors(behaviors);
        }
        if (success) {
            // 成功发送后删除待发送数据并更新最后发送时间
            UserBehaviorRepository.deleteBehaviors(behaviors);
            // currentTime was captured before the upload, so the next interval is measured from
            // the start of this run.
            UserBehaviorRepository.setLastUploadTime(currentTime);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        uploading = false;
    }
}
