package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's EMClient (native library + remote IM server). It
 * keeps accounts, the logged-in user and (through EMChatManager) conversations in memory for the
 * life of the process. Accounts come from createAccount (the client's own sign-up, also the way a
 * gateway stand-in or a test registers the IM accounts it hands out); login checks the password
 * and reports on the main thread. User names are lower-cased, as the app does.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();

    private final Map<String, String> accounts = new HashMap<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    static String userId(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** Registers an IM account; fails for an empty name or password or a name already taken. */
    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            throw new HyphenateException(EMError.INVALID_USER_NAME, "empty user name or password");
        }
        if (accounts.containsKey(userId(username))) {
            throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user already exists");
        }
        accounts.put(userId(username), password);
    }

    /** Logs in; fails while another user is logged in, for an unknown user or a wrong password. */
    public void login(String username, String password, final EMCallBack callback) {
        final int code;
        final String error;
        synchronized (this) {
            String id = userId(username);
            if (currentUser != null && !currentUser.equals(id)) {
                code = EMError.USER_ALREADY_LOGIN;
                error = "another user is logged in";
            } else if (!accounts.containsKey(id)) {
                code = EMError.USER_NOT_FOUND;
                error = "user not found";
            } else if (!accounts.get(id).equals(password)) {
                code = EMError.USER_AUTHENTICATION_FAILED;
                error = "wrong password";
            } else {
                currentUser = id;
                code = EMError.EM_NO_ERROR;
                error = null;
            }
        }
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (code == EMError.EM_NO_ERROR) {
                        callback.onSuccess();
                    } else {
                        callback.onError(code, error);
                    }
                }
            });
        }
    }

    public synchronized int logout(boolean unbindToken) {
        currentUser = null;
        return EMError.EM_NO_ERROR;
    }
}
