/*
 * Loads a user's messages for one business type and read state off the main thread and parses them
 * into Message objects. It saves at most the first ten through MessageManager.resetMessages and
 * passes the full parsed list to the callback on the main thread. Code "1000" means success and
 * "4001" an expired token. tokenExpired and messages are fields so that onLoaded can read what the
 * background step set.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.MessageApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadMessageTask extends AsyncTask<Object, Object, Boolean> {
    public static final String TAG = "LoadMessageTask";

    public interface MessageCallback {
        void onMessagesLoaded(List<Message> newMessages, boolean success, boolean tokenExpired);
    }

    /**
     * Null until parsing runs, so the callback receives null when the token expired or an
     * exception hit before parsing.
     */
    List<Message> messages;
    private boolean tokenExpired = false;
    private MessageCallback listener;
    String bizType = "";

    public LoadMessageTask(MessageCallback listener, String bizType) {
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = null;
        }
        this.bizType = bizType;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean success = false;
        // The first argument must be an Integer read state. It is cast outside the try, so a
        // missing or wrongly typed argument is not caught here.
        int msgReadState = (Integer) params[0];
        try {
            BaseResponse response = MessageApi.queryUserMsgListByBizType(msgReadState, bizType);
            String code = response.getCode();

            boolean codeSucceed = false;
            if ("1000".equals(code)) {
                codeSucceed = true;
            } else if ("4001".equals(code)) {
                tokenExpired = true;
                return false;
            }
            // For codes other than "1000" and "4001", parseMessages returns an empty list, nothing
            // is saved and success ends false.
            messages = parseMessages(response, bizType);
            if (codeSucceed) {
                List<Message> dbMessages = new ArrayList<Message>();
                // Keeps at most ten messages for storage. With 25 parsed, indexes 0 to 9 are saved
                // and the loop breaks at 10, yet the callback still gets all 25.
                for (int i = 0; i < messages.size(); i++) {
                    Message m = messages.get(i);
                    if (i < 10) {
                        dbMessages.add(m);
                    } else {
                        break;
                    }
                }
                MessageManager.resetMessages(dbMessages);
            }
            success = codeSucceed;
        } catch (Exception e) {
            // Any exception leaves success false, and messages keeps whatever was assigned before
            // the failure.
            LogUtils.logErrorTagged(TAG, "An error occur when get Message from database", e);
        }
        return success;
    }

    /**
     * Parsing is all or nothing. A wrong data shape, such as a non-map data object, a list element
     * that is not a map or a non-string field value, throws inside the try and yields an empty
     * list rather than a partial one.
     */
    private List<Message> parseMessages(BaseResponse response, String bizType) {
        List<Message> messages = new ArrayList<Message>();
        if (!"1000".equals(response.getCode())) {
            return messages;
        }
        boolean exception = false;
        try {
            Map<String, Object> responseData = (Map<String, Object>) response.getData();
            if (responseData == null) {
                return messages;
            }
            Object value = responseData.get("messageList");
            // An absent messageList, or one whose text form is empty, yields an empty list.
            if (value == null || TextUtils.isEmpty(value.toString())) {
                return messages;
            }

            List<Map<String, String>> jsonMessages = (List<Map<String, String>>) value;

            String id;
            String bizTypeName;
            String subBizType;
            String type;
            String obj;
            String content;
            String title;
            String readState;
            String level;
            String deadLine;
            String operation;
            String operationLink;
            String useDetailLink;

            for (Map<String, String> jsonMessage : jsonMessages) {
                Message message = new Message();
                // The business type comes from the task, not from each JSON entry.
                message.setBizType(bizType);


                bizTypeName = jsonMessage.get("bizTypeName");
                subBizType = jsonMessage.get("");
                id = jsonMessage.get("msgId");
                type = jsonMessage.get("msgType");
                obj = jsonMessage.get("msgObj");
                content = jsonMessage.get("msgContent");
                title = jsonMessage.get("msgTitle");
                readState = jsonMessage.get("readed");
                level = jsonMessage.get("level");
                deadLine = jsonMessage.get("msgTime");

                // These keys are stored crosswise: unreadNumbers ends up in MsgUseDetailLink,
                // detailTip in MsgDetailTip and detailLink in MsgDetailLink.
                operation = jsonMessage.get("unreadNumbers");
                operationLink = jsonMessage.get("detailTip");
                useDetailLink = jsonMessage.get("detailLink");


                message.setSubBizType(subBizType);
                message.setSubBizTypeName(bizTypeName);
                message.setMsgId(id);
                message.setMsgType(type);
                message.setMsgObj(obj);

                message.setMsgContent(content);
                message.setMsgTime(deadLine);
                message.setMsgLevel(level);
                message.setMsgIsRead(readState);
                message.setMsgNeedUpdate(false);
                message.setMsgTitle(title);
                message.setMsgUseDetailLink(operation);
                message.setMsgDetailTip(operationLink);
                message.setMsgDetailLink(useDetailLink);

                messages.add(message);
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable("getMessage", e);
            exception = true;
        }
        if (exception) {
            messages = new ArrayList<Message>();
        }
        return messages;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onLoaded(result);
    }

    /**
     * Runs the callback before the superclass hook. result is false on token expiry, so callers
     * must check tokenExpired to tell that case apart from other failures.
     */
    protected void onLoaded(Boolean result) {
        if (listener != null) {
            listener.onMessagesLoaded(messages, result, tokenExpired);
        }
        super.onPostExecute(result);
    }
}
