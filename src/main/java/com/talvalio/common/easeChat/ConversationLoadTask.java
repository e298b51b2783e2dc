/*
 * Fetches the user's IM session list in the background and parses it into the shared conversations
 * list. When at least one session arrives, it force-logs into the chat server with the first
 * session's IM id and password. The UI-thread step then maps the response code and parse result
 * onto the listener's onListLoaded, onUserNotFound or onError.
 */
package com.talvalio.common.easeChat;

import android.os.AsyncTask;

import com.hyphenate.cxychatui.helper.ChatUtil;
import com.talvalio.http.network.ImNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationLoadTask extends AsyncTask<Void, Void, BaseResponse>{

    /**
     * Written on the background thread and read in onConversationsLoaded, which AsyncTask runs
     * after doInBackground returns.
     */
    boolean hasValidData = false;
    List<Conversation> conversations = new ArrayList<>();
    EaseUserCallback listener = null;

    public ConversationLoadTask(EaseUserCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        return loadConversations(params);
    }

    @Override
    protected void onPostExecute(BaseResponse response) {
        onConversationsLoaded(response);
    }

    protected BaseResponse loadConversations(Void... voids) {
        BaseResponse response = ImNetManager.getImSessionList();
        if ("1000".equals(response.getCode())) {
            hasValidData = ImNetManager.parseSessionList(response.getData(), conversations);
            if (hasValidData && conversations.size() > 0) {
                //登录第一条会话
                loginForConversation(conversations.get(0));
            }
        }
        return response;
    }

    protected void onConversationsLoaded(BaseResponse response) {
        super.onPostExecute(response);
        // Code "1000" with a failed parse still counts as an error. listener must be non-null,
        // because every branch calls it without a check.
        if ("1000".equals(response.getCode())) {
            if (hasValidData) {
                listener.onListLoaded(conversations);
            } else {
                listener.onError("");
            }
        } else if ("4001".equals(response.getCode())) {
            listener.onUserNotFound();
        } else {
            listener.onError("");
        }
    }

    /**
     * On login success, the list already handed to the listener is filled in place with
     * last-message data.
     */
    private void loginForConversation(final Conversation conversation) {
        //登录聊天服务器
        EaseChatUtil.forceLoginIm(conversation.getMyImId(), conversation.getPassword(), new ChatUtil.EaseLoginStatus() {
            @Override
            public void success() {
                //填充最新数据
                EaseChatUtil.fillConversationInfo(conversations);
            }

            @Override
            public void fail(String message) {
            }
        });
    }
}
