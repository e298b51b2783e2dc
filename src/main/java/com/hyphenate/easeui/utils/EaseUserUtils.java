package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * IM login and logout, and the nicknames and avatars of the users the chat rows show.
 */
public class EaseUserUtils {

    private static final Map<String, EaseUser> users = new HashMap<>();

    public interface LoginStatusCallback {
        void successe();

        void fail(String error);
    }

    /** Succeeds at once when name is already logged in; otherwise logs in (failing while another user is). */
    public static void login(String name, String password, LoginStatusCallback callback) {
        if (name != null && name.equalsIgnoreCase(EMClient.getInstance().getCurrentUser())) {
            callback.successe();
            return;
        }
        loginToServer(name, password, callback);
    }

    /** Logs out whoever is logged in, then logs in as name. */
    public static void forceLogin(String name, String password, LoginStatusCallback callback) {
        logout();
        loginToServer(name, password, callback);
    }

    private static void loginToServer(String name, String password, final LoginStatusCallback callback) {
        EMClient.getInstance().login(name, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback.successe();
            }

            @Override
            public void onError(int code, String error) {
                callback.fail(error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public static void logout() {
        EMClient.getInstance().logout(true);
    }

    public static synchronized void saveUserInfo(EaseUser user) {
        users.put(user.getUsername(), user);
    }

    /** The saved user of that name, or a user with just the name. */
    public static synchronized EaseUser getUserInfo(String username) {
        EaseUser user = users.get(username);
        return user != null ? user : new EaseUser(username);
    }

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        String avatar = getUserInfo(username).getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            imageView.setImageResource(R.drawable.ease_default_avatar);
        } else {
            Glide.with(context).load(avatar).placeholder(R.drawable.ease_default_avatar).into(imageView);
        }
    }

    /** The nickname, or the user name when there is none. */
    public static void setUserNick(String username, TextView textView) {
        String nick = getUserInfo(username).getNickname();
        textView.setText(TextUtils.isEmpty(nick) ? username : nick);
    }
}
