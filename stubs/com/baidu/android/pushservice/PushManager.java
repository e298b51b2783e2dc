package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Baidu push SDK's client (not served; a remote push service). setTags sets every
 * tag and answers onSetTags (errorCode 0, each request with its own id); a run or test delivers a
 * pass-through message with deliverMessage and a notification with deliverNotification. Answers
 * and pushes reach the app's PushMessageReceiver subclass as broadcasts (see
 * PushMessageReceiver.ACTION), as the SDK's do.
 */
public class PushManager {
    private static final AtomicInteger requestIds = new AtomicInteger();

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
