/*
 * Chat screen for one peer: it reads the peer's user id from the launching intent, lowercases it,
 * and hosts one ChatFragment in R.id.container that gets the same intent extras. A public static
 * field points at the live instance and is cleared only by that same instance's onDestroy. A new
 * intent for the same peer keeps this screen, while one for another peer finishes it and
 * relaunches. Back presses and permission results are forwarded to the fragment or the permissions
 * manager, and the fragment's emoji hint text is carried across state saves.
 */
package com.hyphenate.cxychatui.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.LogUtils;
import com.hyphenate.cxychatui.R;
import com.hyphenate.cxychatui.helper.ChatUtil;
import com.hyphenate.cxychatui.runtimepermissions.PermissionsManager;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.util.EasyUtils;

import java.util.Locale;

public class ChatActivity extends BaseActivity {

    /**
     * Static, so it outlives any one instance; onCreate sets it to the newest instance.
     */
    public static ChatActivity activityInstance = null;
    private EaseChatFragment chatFragment;

    String toChatUsername;
    private static final String TAG = "ChatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        AppUtils.setStatusBarColorForceWithView(this, ContextCompat.getColor(this, android.R.color.transparent), null);
        activityInstance = this;
        //获取聊天对象的用户名
        toChatUsername = getIntent().getExtras().getString("userId");
        // Lowercased once here, so onNewIntent compares ignoring case: an incoming "Alice" matches
        // a stored "alice".
        toChatUsername = toChatUsername.toLowerCase();
        // Each instance of this activity owns its chatFragment; a fragment restored by the system
        // is reused instead of adding another one.
        chatFragment = (EaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            //传入参数
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        }
        LogUtils.logDebugTagged(TAG, "ChatActivity:toChatUsername=" + toChatUsername);

        // A default language such as "en" switches the app to Locale.CHINA, while any language
        // starting with "zh" is left as it is.
        if (!Locale.getDefault().getLanguage().startsWith("zh")) {
            Locale locale = Locale.CHINA; // In 中文
            setLanguage(locale);
        }

        BitmapUtils2.cleanOldPicCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setLanguage(@NonNull Locale locale){
        try {
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Changes both the JVM default locale and the resource configuration; a failure is
            // only logged, so the screen goes on in its current language.
            Locale.setDefault(locale);
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        }catch (Exception e){
            LogUtils.logErrorThrowable(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance, for example one started by onNewIntent after finish(), may already
        // have replaced activityInstance, and this onDestroy can run after that onCreate. The
        // check keeps it from clearing the newer reference.
        if (activityInstance == this) {
            ChatUtil.setChatFragmentInstance(null);
            activityInstance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //如果是同一个人的消息，推到当前聊天界面，防止重复开启activity
        String username = intent.getStringExtra("userId");
        // A null username never matches, so it also leads to finish and relaunch.
        if (toChatUsername.equalsIgnoreCase(username))
            super.onNewIntent(intent);
        else {
            // finish() followed by startActivity creates a fresh instance for the other peer
            // instead of reusing this one.
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
        EasyUtils.isSingleActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存 表情提示文本
        outState.putString("expInfo", chatFragment.mExpInfo);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // chatFragment was found again by findFragmentById in onCreate, which runs before this
        // callback, so it is set here.
        chatFragment.mExpInfo = savedInstanceState.getString("expInfo");
    }

    public String getToChatUsername(){
        return toChatUsername;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to the shared PermissionsManager, so requests made through that manager get
        // their callbacks.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Delegates to BaseActivity, which hands the result to every fragment, nested ones
        // included.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
