/*
 * Fetches one message's detail off the main thread and hands a filled Message to a callback.
 * doInBackground calls MessageApi.queryMessageDetail with the first two string arguments and marks
 * tokenExpired on code "4001". On code "1000" it copies the JSON data fields into the shared
 * message field. Results travel through the success, message and tokenExpired fields: they are
 * written in the background and read in onLoaded after AsyncTask returns control to the main
 * thread.
 */
package com.talvalio.common.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.http.network.MessageApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadMessageDetailTask extends AsyncTask<String, String, Boolean> {

    public interface MessageDetailCallback {
        void onDetailLoaded(Message message, Boolean succeed, Boolean tokenExpired);
    }

    /**
     * Read by onLoaded; stays false unless the whole "1000" parse finishes.
     */
    Boolean success = false;
    Message message = new Message();
    private Boolean tokenExpired = false;
    MessageDetailCallback listener;
    Activity activity;

    public LoadMessageDetailTask(Activity activity, MessageDetailCallback listener) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // execute needs at least two arguments; fewer throw ArrayIndexOutOfBoundsException here.
        BaseResponse response = MessageApi.queryMessageDetail(params[0], params[1]);
        // Token expiry leaves success false and message unfilled, so the callback sees
        // tokenExpired true alongside a blank Message.
        if ("4001".equals(response.getCode())) {
            tokenExpired = true;
        } else if ("1000".equals(response.getCode())) {
            JSONObject jsonObject = new JSONObject(response.getData());
            try {
                // org.json getString throws JSONException for a missing key. A single absent field
                // therefore jumps to the catch before any setter runs, leaving message unfilled
                // and success false.
                String detailLink = jsonObject.getString("detailLink") == null ? "" : jsonObject.getString("detailLink");
                String detailTip = jsonObject.getString("detailTip") == null ? "" : jsonObject.getString("detailTip");
                String useDetailLink = jsonObject.getString("useDetailLink") == null ? "" : jsonObject.getString("useDetailLink");
                String level = jsonObject.getString("level") == null ? "" : jsonObject.getString("level");
                String readed = jsonObject.getString("readed") == null ? "" : jsonObject.getString("readed");
                String msgTime = jsonObject.getString("msgTime") == null ? "" : jsonObject.getString("msgTime");
                String msgTitle = jsonObject.getString("msgTitle") == null ? "" : jsonObject.getString("msgTitle");
                String msgContent = jsonObject.getString("msgContent") == null ? "" : jsonObject.getString("msgContent");
                String msgObj = jsonObject.getString("msgObj") == null ? "" : jsonObject.getString("msgObj");
                String msgType = jsonObject.getString("msgType") == null ? "" : jsonObject.getString("msgType");
                String msgId = jsonObject.getString("msgId") == null ? "" : jsonObject.getString("msgId");
                String bizTypeName = jsonObject.getString("bizTypeName") == null ? "" : jsonObject.getString("bizTypeName");
                String subBizType = jsonObject.getString("") == null ? "" : jsonObject.getString("");

                // bizType is taken from groupType, while the bizTypeName value is stored as the
                // sub-business type name.
                message.setBizType(FormatUtils.toSafeString((Object) jsonObject.getString("groupType")));
                message.setSubBizType(subBizType);
                message.setMsgDetailLink(detailLink);
                message.setMsgIsRead(readed);
                message.setMsgId(msgId);
                message.setSubBizTypeName(bizTypeName);
                message.setMsgLevel(level);
                message.setMsgType(msgType);
                message.setMsgObj(msgObj);

                message.setMsgContent(msgContent);
                message.setMsgTitle(msgTitle);
                message.setMsgTime(msgTime);
                message.setMsgDetailTip(detailTip);
                message.setMsgUseDetailLink(useDetailLink);
                success = true;
            } catch (JSONException e) {
                success = false;
                e.printStackTrace();
            }
        } else {
            // Any other code also leaves message unfilled and tokenExpired false.
            success = false;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onLoaded(aBoolean);
    }

    /**
     * Reports the success field, not the Boolean argument passed in from onPostExecute, so the
     * callback reflects the parse outcome.
     */
    protected void onLoaded(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (listener != null) {
            listener.onDetailLoaded(message, success, tokenExpired);
        }
    }
}
