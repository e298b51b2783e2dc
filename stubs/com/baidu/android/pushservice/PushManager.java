package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Baidu push SDK's client (not served; a remote push service). startWork binds and
 * answers onBind with the app id of the api key and this device's user and channel ids (made once
 * per run); setTags sets every tag and answers onSetTags (errorCode 0, each request with its own
 * id); a run or test delivers a pass-through message with deliverMessage and a notification with
 * deliverNotification. Answers and pushes reach the app's PushMessageReceiver subclass as
 * broadcasts (see PushMessageReceiver.ACTION), as the SDK's do.
 */
public class PushManager {
    private static final AtomicInteger requestIds = new AtomicInteger();
    private static final String USER_ID = digits(18);
    private static final String CHANNEL_ID = digits(19);

    private static String digits(int count) {
        Random random = new Random();
        StringBuilder digits = new StringBuilder().append(1 + random.nextInt(9));
        while (digits.length() < count) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = intent(context, "onBind");
        intent.putExtra("errorCode", 0);
        intent.putExtra("appId", String.valueOf(Math.abs((long) apiKey.hashCode()) % 10000000L));
        intent.putExtra("userId", USER_ID);
        intent.putExtra("channelId", CHANNEL_ID);
        intent.putExtra("requestId", String.valueOf(requestIds.incrementAndGet()));
        context.sendBroadcast(intent);
    }

    public static void setTags(Context context, List<String> tags) {
        Intent intent = intent(context, "onSetTags");
        intent.putExtra("errorCode", 0);
        intent.putStringArrayListExtra("successTags", new ArrayList<>(tags));
        intent.putStringArrayListExtra("failTags", new ArrayList<String>());
        intent.putExtra("requestId", String.valueOf(requestIds.incrementAndGet()));
        context.sendBroadcast(intent);
    }

    /** Delivers a pass-through message to the app's receiver (onMessage). */
    public static void deliverMessage(Context context, String message, String customContent) {
        Intent intent = intent(context, "onMessage");
        intent.putExtra("message", message);
        intent.putExtra("customContent", customContent);
        context.sendBroadcast(intent);
    }

    /** Delivers a notification to the app's receiver: onNotificationClicked if clicked, else onNotificationArrived. */
    public static void deliverNotification(Context context, String title, String description, String customContent,
                                           boolean clicked) {
        Intent intent = intent(context, clicked ? "onNotificationClicked" : "onNotificationArrived");
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("customContent", customContent);
        context.sendBroadcast(intent);
    }

    private static Intent intent(Context context, String method) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
        return intent;
    }
}
