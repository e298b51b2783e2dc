/*
 * Sends a text value, usually a semicolon-joined list of ids, to PointsApi.changePoints in the
 * background and turns the response into a tip string with PointsApi.parseTip. On the UI thread
 * the tip is shown as a short toast unless copying was disabled or the tip is empty. Both public
 * constructors pass no callback to BaseAsyncTask.
 */
package com.talvalio.common.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.base.BaseAsyncTask;
import com.talvalio.http.network.PointsApi;
import com.talvalio.model.BaseResponse;

import java.util.List;

public class CopyTextTask extends BaseAsyncTask<String> {

    private String text = "";
    private boolean copyEnabled = true;

    @Override
    protected String doInBackground(Void... params) {
        return encodeText(params);
    }

    @Override
    protected void onPostExecute(@NonNull String s) {
        handleResult(s);
    }

    private CopyTextTask(BaseAsyncTask.TaskCallback<String> callback) {
        super(callback);
    }

    @Deprecated
    public CopyTextTask(String text) {
        super(null);
        this.text = text;
    }

    public CopyTextTask(List<String> ids) {
        super(null);
        // The ids are joined into one string before any request; an empty or null list gives empty
        // text, which makes encodeText skip the network call.
        this.text = joinWithSemicolon(ids);
    }

    /**
     * Returns this so it can be chained before execute.
     */
    public CopyTextTask setCopyEnabled(boolean val) {
        this.copyEnabled = val;
        return this;
    }

    protected String encodeText(Void... params) {
        if (!TextUtils.isEmpty(text)) {
            BaseResponse result = PointsApi.changePoints(text);
            return PointsApi.parseTip(result);
        }
        // Empty text skips the request and yields an empty result, which handleResult never
        // toasts.
        return "";
    }

    protected void handleResult(@NonNull String result) {
        super.onPostExecute(result);
        if (copyEnabled && !TextUtils.isEmpty(result)) {
            ToastUtils.makeShortToast(result);
        }
    }

    private static String joinWithSemicolon(@Nullable List<String> recordList) {
        if (null != recordList && recordList.size() >= 1) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String id : recordList) {
                String trimed = id;
                stringBuilder.append(trimed + ";");
            }
            String result = new String(stringBuilder);
            // Example: ["a", "b"] builds "a;b;" and the trailing semicolon is cut, giving "a;b".
            return !TextUtils.isEmpty(result) && result.substring(result.length() - 1).equals(";")
                    ? result.substring(0, result.length() - 1) : result;
        }
        return "";
    }
}
