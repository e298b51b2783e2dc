/*
 * Routes a clicked push payload to a screen and keeps track of its read state. handlePushContent
 * chooses by numeric type. Type 4 opens the id field as a web URL, and type 1 loads the car with
 * that id and opens its violation list. Otherwise, a message id opens the message detail, and
 * without one LaunchActivity opens. Failed or unusable paths also fall back to LaunchActivity.
 * Whatever the route, any message id is then either marked read at once when a user is logged in,
 * or queued in preferences.
 */
package com.talvalio.ui.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talvalio.common.manager.AppInitializer;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.CarLoadTask;
import com.talvalio.common.task.MarkMessagesReadTask;
import com.talvalio.common.task.UpdateBlocksTask;
import com.talvalio.model.PushCustomContent;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.ConversationsActivity;
import com.talvalio.ui.activity.LaunchActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.MessageDetailPageActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.MiscUtils.CastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小米推送消息处理
 */
public class PushMessageHandler {

    public static void handlePushContent(Context context, PushCustomContent pushContent) {
        if (pushContent != null) {
            // The type passes through CastUtils.castToInt with 1 as its second argument and is
            // rebuilt as a string, so it is never null here. A payload whose cast yields 1 takes
            // the car branch.
            String type = "" + CastUtils.castToInt(pushContent.getType(), 1);
            String msgId = pushContent.getMsgId();
            if (null != type && type.equals("4")) {
                // 打开url
                openWebUrl(context, pushContent.getId());
            } else if (null != type && type.equals("1")) {
                // 跳转车辆页面
                openCarDetail(context, pushContent);
            } else if (TextUtils.isEmpty(msgId)) {
                startPageClass(context, LaunchActivity.class);
            } else {
                openMessageDetail(context, pushContent);
            }
            // Runs after routing on every branch, so URL and car pushes that carry a msgId are
            // recorded too.
            if (!TextUtils.isEmpty(msgId)) {
                saveMsgIdForUpload(msgId);
            }
        } else {
            startPageClass(context, LaunchActivity.class);
        }
    }

    private static void saveMsgIdForUpload(String msgId) {
        if (UserManager.isLogined()) {
            // 已登录情况下，直接更新消息为已读
            List<Message> messages = new ArrayList<Message>();
            Message message = new Message();
            message.setMsgId(msgId);
            messages.add(message);
            new MarkMessagesReadTask(null).execute(messages);
        } else {
            // 未登录时，记录需要上传的msgId
            String pushMsgIdsToUpload = SPManager.getStringValue("pushMsgIdsToUpload", "");
            if (!TextUtils.isEmpty(pushMsgIdsToUpload)) {
                pushMsgIdsToUpload += ";" + msgId;
            } else {
                pushMsgIdsToUpload = msgId;
            }

            SPManager.putStringValue("pushMsgIdsToUpload", pushMsgIdsToUpload);
        }
    }

    private static void openMessageDetail(Context context, PushCustomContent pushContent) {
        if(TextUtils.isEmpty(pushContent.getMsgId())){
            startPageClass(context, LaunchActivity.class);
        }else{
            Intent messageIntent = new Intent();
            messageIntent.setClass(context, MessageDetailPageActivity.class);
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            messageIntent.putExtra("isPush",true);
            messageIntent.putExtra("msgId", pushContent.getMsgId());

            // The two intents form a back stack, with MainActivity under the message detail, so
            // pressing back from the detail lands on the main screen.
            Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Intent[] intents = new Intent[] { mainIntent, messageIntent };

            context.getApplicationContext().startActivities(intents);
        }
    }

    private static void openCarDetail(final Context context, PushCustomContent pushContent) {
        final String carId = pushContent.getId();
        // The callback picks the target: success opens the violation list for carId, and failure
        // opens LaunchActivity.
        new CarLoadTask(carId, new CarLoadTask.CarLoadCallback() {
            @Override
            public void onCarResult(boolean isSuccess, Car car) {
                if (isSuccess) {
                    openViolationDetail(context,car.getCarnumber(), carId);
                } else {
                    startPageClass(context, LaunchActivity.class);
                }
            }
        }).execute();
    }

    @SuppressLint("NewApi")
    private static void openViolationDetail(Context context, String carno, String carId) {
        // The app is initialized before the violation list for carId is opened.
        AppInitializer.initialize(context, null);
        JumpManager.openViolationList(context, null, carId, true);
    }

    private static void startPageClass(Context context, Class<?> cls) {
        Intent intent = new Intent();
        // Both the target and the launch use the application context, which is why
        // FLAG_ACTIVITY_NEW_TASK is required.
        intent.setClass(context.getApplicationContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    private static void openWebUrl(Context context, String url) {
        // Only a non-empty string containing "http" is opened as a page; anything else opens
        // LaunchActivity.
        if (!TextUtils.isEmpty(url) && url.contains("http")) {
            BaseWebViewManager.openPushPage(context,url,true);
        } else {
            startPageClass(context, LaunchActivity.class);
        }
    }

    public static void fetchMineInfo() {
        // A new "mine" refresh starts only while UpdateBlocksTask.running is false.
        if (!UpdateBlocksTask.running) {
            new UpdateBlocksTask().execute("mine");
        }
    }

    /**
     * Opens ConversationsActivity for toChatUser on top of MainActivity. SINGLE_TOP lets an
     * existing conversation screen at the top receive the intent. Unlike the other launches, this
     * one starts from the context that was passed in.
     */
    public static void openConversation(Context context, String toChatUser) {
        Intent messageIntent = new Intent();
        messageIntent.putExtra("isPush",true);
        messageIntent.putExtra("toChatUser", toChatUser);
        messageIntent.setClass(context.getApplicationContext(), ConversationsActivity.class);
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Intent[] intents = new Intent[] { mainIntent, messageIntent };

        context.startActivities(intents);
    }
}
