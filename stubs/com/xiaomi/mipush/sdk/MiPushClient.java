package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK's client (not served; a remote push service). Registering gives
 * a regId computed from the app id and the package name (the same pair always gets the same id)
 * and answers "register" to the app's receiver; setUserAccount answers "set-account". A run or test
 * delivers a push with deliverMessage. Answers and pushes reach the app's PushMessageReceiver
 * subclass as broadcasts (see PushMessageReceiver.ACTION), as the SDK's do.
 */
public class MiPushClient {
    /** Kinds of push for deliverMessage, after the receiver callbacks they go to. */
    public static final String PASS_THROUGH = "pass_through";
    public static final String ARRIVED = "arrived";
    public static final String CLICKED = "clicked";

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName())
                .getBytes(StandardCharsets.UTF_8)).toString();
        Logger.log("register " + context.getPackageName() + " -> " + regId);
        send(context, PushMessageReceiver.KIND_COMMAND,
                new MiPushCommandMessage("register", Collections.singletonList(regId)));
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        Logger.log("set-account " + userAccount);
        send(context, PushMessageReceiver.KIND_COMMAND,
                new MiPushCommandMessage("set-account", Arrays.asList(userAccount, category)));
    }

    /** Delivers a push to the app's receiver: kind is PASS_THROUGH, ARRIVED or CLICKED. */
    public static void deliverMessage(Context context, String kind, MiPushMessage message) {
        Logger.log("message " + kind + " " + message);
        send(context, kind, message);
    }

    private static void send(Context context, String kind, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
