/*
 * Runs the flow for opening a chat with a shop. It checks the app login, creates or looks up the
 * IM account in a background task, and loads menu entries from the fresh cache or the server. It
 * then logs into the IM server and opens the chat menu, adding a violation share card when the
 * shop's topic is WZBL. Each step starts the next from its callback, and failures end in the
 * stored ChatCallback's fail. The chosen shop sits in the static currentShop, which
 * ViolationShareTask and the static helpers read.
 */
package com.talvalio.common.easeChat;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.callback.Callback;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.hyphenate.cxychatui.helper.ChatUtil;
import com.hyphenate.easeui.model.GoodsShortcutViolation;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.http.network.ImApi;
import com.talvalio.model.entity.Conversation;
import com.talvalio.model.entity.EaseChatConfig;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.entity.EaseUser;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.ConversationsActivity;
import com.talvalio.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaseChatUtil {
    static final String TAG = "EaseChatUtil";

    /**
     * These per-instance settings, together with callback and chatType, are overwritten by each
     * startChat or startForcedChat call and read later by the asynchronous steps.
     */
    private boolean autoShowLoading = true;
    private boolean forceLogin = false;

    /**
     * Set in prepareChat before the login task starts. The task's result may overwrite its head
     * URL, IM id and IM name.
     */
    static EaseShop currentShop;

    /**
     * A menu entry whose umengEvent equals this key supplies the action URL for the violation
     * share card.
     */
    private static String shareEventKey = "imShareVialotion";

    private ChatCallback callback;

    private int chatType;

    /**
     * 开启会话
     *
     * @param activity  当前Activity
     * @param shop      卖家信息
     * @param callback  结果回调
     */
    public void startChat(Activity activity, EaseShop shop, boolean showLoading, ChatCallback callback,int chatType) {
        autoShowLoading = showLoading;
        // false makes loginThenShowMenu use ChatUtil.login; startForcedChat sets true to use
        // forceLoginIm instead.
        forceLogin = false;
        prepareChat(activity,shop,callback,chatType);
    }

    public void startForcedChat(Activity activity, EaseShop shop, boolean showLoading, ChatCallback callback,int chatType) {
        autoShowLoading = showLoading;
        forceLogin = true;
        prepareChat(activity,shop,callback,chatType);
    }

    private void prepareChat(Activity activity, EaseShop shop, ChatCallback callback,int chatType) {
        this.callback = callback;
        this.chatType = chatType;

        // The account id is read before the login check, so UserManager.getUser() must return a
        // user object even when logged out.
        String userId = UserManager.getUser().getAccountId();
        if (!UserManager.isLogined()) {
            //标记一下重新登录
            UserManager.goToLoginActivity(activity, 111);
            if (callback!= null) {
                callback.fail("");
            }
        } else {
            currentShop = shop;//传递共享变量
            loginAndOpenChat(userId, activity);
            StatisticsUtil.recordEventByResId(R.string.event_cxyapp_e_im_hxStartChat);
        }
    }

    /**
     * 先登录到服务器，然后开启会话菜单
     */
    private void loginAndOpenChat(final String userId, final Activity activity){
        EaseUserCallback userCallback = new EaseUserCallback() {
            @Override
            public void onSuccess(Object... data) {
                // data[0] is read as the EaseUser. A second element, when present, is an EaseShop
                // whose head URL, IM id and IM name replace those in currentShop.
                final EaseUser user = (EaseUser) data[0];
                if(data.length > 1){
                    EaseShop easeShop = (EaseShop) data[1];
                    currentShop.setHeadUrl(easeShop.getHeadUrl());
                    currentShop.setImId(easeShop.getImId());
                    currentShop.setImName(easeShop.getImName());
                }
                user.setHeadUrl(UserManager.getUser().getImage());

                List<EaseChatConfig> chatConfigs = new ArrayList<>();
                EaseChatDataStore store = new EaseChatDataStore();
                // Cached entries are used only when the list is non-empty and still within the
                // eight-hour window; otherwise the menu is fetched from the server. For example, a
                // 3-entry cache whose stamp is nine hours old goes to fetchChatConfigs.
                boolean isOutDate = store.loadConfigCache(chatConfigs);
                if (chatConfigs.size() >0 && !isOutDate){
                    loginThenShowMenu(user, chatConfigs, activity);
                }else {
                    fetchChatConfigs(activity);
                }
            }

            @Override
            public void onListLoaded(List list) {
            }

            @Override
            public void onError(String message) {
                if (callback != null){
                    callback.fail(message);
                }
            }

            @Override
            public void onUserNotFound() {
                if (callback!= null){
                    callback.fail("");
                }
                UserManager.goToLoginActivity(activity, 111);
            }
        };

        // Without a working IM SDK, no task is started and the caller gets the init error text.
        if (!ChatUtil.isInitSuccess()) {
            if (callback!= null){
                callback.fail(MainApplication.loadString(R.string.im_init_error));
            }
        } else {
            EaseChatDataStore store = new EaseChatDataStore();
            store.startImLoginWithLoading(userId, currentShop, activity, autoShowLoading, userCallback);
        }
    }

    /**
     * 获取服务器会话菜单
     */
    private void fetchChatConfigs(final Activity activity){
        // On success, the server list leads to IM login and the menu. User-not-found and error are
        // handled the same way as in loginAndOpenChat.
        EaseUserCallback userCallback = new EaseUserCallback() {
            @Override
            public void onListLoaded(List list) {
                EaseChatDataStore store = new EaseChatDataStore();
                // The list task returns no user, so the EaseUser is read from storage by account
                // id. This lookup must return a user, because setHeadUrl is called on it directly.
                EaseUser user = store.getEaseUser(UserManager.getUser().getAccountId());
                user.setHeadUrl(UserManager.getUser().getImage());
                //显示并且登录聊天服务器
                loginThenShowMenu(user,list,activity);
            }

            @Override
            public void onUserNotFound() {
                if (callback!= null){
                    callback.fail("");
                }
                UserManager.goToLoginActivity(activity, 111);
            }

            @Override
            public void onError(String message) {
                if (callback != null){
                    callback.fail(message);
                }
            }

            @Override
            public void onSuccess(Object... data) {
            }
        };

        if (!ChatUtil.isInitSuccess()) {
            if (callback!= null){
                callback.fail(MainApplication.loadString(R.string.im_init_error));
            }
        } else {
            EaseChatDataStore store = new EaseChatDataStore();
            store.fetchChatConfigsFromServer(activity, autoShowLoading, userCallback);
        }
    }

    /**
     * 保证登录后再显示会话菜单
     * @param currentUser   当前用户
     * @param chatConfigs   会话入口信息
     * @param activity      会话入口Activity
     */
    private void loginThenShowMenu(final EaseUser currentUser, final List<EaseChatConfig> chatConfigs, final Activity activity) {
        // Unlike the other checks, a failed SDK init here returns without calling the
        // ChatCallback.
        if (!ChatUtil.isInitSuccess()) {
            return;
        }

        // Both branches report success to the ChatCallback before opening the menu, and pass any
        // failure message straight to it.
        if (!forceLogin) {
            ChatUtil.EaseLoginStatus status = new ChatUtil.EaseLoginStatus() {

                @Override
                public void success() {
                    if (callback != null) {
                        callback.success();
                    }
                    showChatMenu(currentUser, chatConfigs, activity);
                }

                @Override
                public void fail(String message) {
                    if (callback != null){
                        callback.fail(message);
                    }
                }
            };
            //显示并且登录聊天服务器
            ChatUtil.login(currentUser.getName(), currentUser.getPassword(), status);
        }else {
            forceLoginIm(currentUser.getName(), currentUser.getPassword(), new ChatUtil.EaseLoginStatus() {
                @Override
                public void success() {
                    if (null != callback) {
                        callback.success();
                    }
                    showChatMenu(currentUser, chatConfigs, activity);
                }

                @Override
                public void fail(String message) {
                    if (null != callback) {
                        callback.fail(message);
                    }
                }
            });
        }

    }

    /**
     * 显示聊天会话菜单
     * @param currentUser   当前用户
     * @param chatConfigs   会话入口信息
     * @param activity      会话入口Activity
     */
    private void showChatMenu(final EaseUser currentUser, final List<EaseChatConfig> chatConfigs, final Activity activity) {
        //上报是否登录
        AccountCheckTask checkTask = new AccountCheckTask();
        // Reports the IM account name in the background; its boolean result is not read.
        checkTask.execute(currentUser.getName());

        String actionUrl="";
        //转化数据格式
        final List<Map<String, String>> menuItems = new ArrayList<>(chatConfigs.size());
        // Each entry becomes a map with the keys iconUrl, title, type, umengEvent, rspUrl and
        // actionType, kept in list order.
        for (EaseChatConfig config : chatConfigs) {
            Map<String, String> menu = new HashMap<>();
            menu.put("iconUrl", config.getIconUrl());
            menu.put("title", config.getTitle());
            menu.put("type", config.getType());
            String umengEvent = config.getUmengEvent();
            menu.put("umengEvent", umengEvent);
            menu.put("rspUrl",config.getRspUrl());
            menu.put("actionType",config.getActionType());
            menuItems.add(menu);

            //分享消息跳转url
            if(shareEventKey.equals(umengEvent)){
                // The loop does not stop on a match, so when two entries match, the later entry's
                // rspUrl wins.
                actionUrl = config.getRspUrl();
            }
        }

        //进入聊天界面
        final String finalActionUrl = actionUrl;
        // The menu opens only when the activity is an active BaseActivity or a created
        // BaseFragmentActivity. Otherwise the flow ends silently, after ChatCallback.success was
        // already sent.
        boolean isActivityActive = ((activity != null && activity instanceof BaseActivity && ((BaseActivity) activity).active) || (activity != null && activity instanceof BaseFragmentActivity && ((BaseFragmentActivity) activity).created));
        if(isActivityActive) {
            if (ChatUtil.isInitSuccess()) {
                // The menu opens from the violation callback, which receives null when no share
                // card applies.
                fetchShareViolation(activity, finalActionUrl, new Callback<GoodsShortcutViolation>() {
                    @Override
                    public void onResult(@Nullable GoodsShortcutViolation data) {
                        ChatUtil.startChatMenu(activity, currentShop.getImId(), currentShop.getImName(), currentShop.getHeadUrl(), currentShop.getIMExtendParams(),
                                currentUser.getName(), currentUser.getPassword(),currentUser.getHeadUrl(), menuItems, data, chatType);
                    }
                });
            } else {
                ToastUtils.makeShortToastRes(R.string.im_init_error);
            }
        }
    }

    private void fetchShareViolation(Activity activity, String actionUrl, @NonNull Callback<GoodsShortcutViolation> callback) {
        // Only the WZBL topic runs the background share task. Any other topic, or no shop, answers
        // at once with null on the current thread.
        if(null != currentShop && ChatTopic.WZBL == currentShop.getTopic()) {
            ViolationShareTask shareTask = new ViolationShareTask(this, activity, actionUrl, callback);
            shareTask.execute();
        }else {
            callback.onResult(null);
        }
    }

    public void openConversations(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ConversationsActivity.class);
        activity.startActivityForResult(intent, 130);
    }

    public static void sendPayRedPacket(Map<String, Object> params) {
        ChatUtil.sendPayRedPacket(params);
    }

    public static void sendShareViolations(Map<String, Object> params) {
        ChatUtil.sendShareViolations(params);
    }

    public static void sendConfirmRedPacket(Map<String, Object> params) {
        ChatUtil.sendConfirmRedPacket(params);
    }

    /**
     * Returns an empty map when no shop is selected. Otherwise it holds the shop's IM id, head
     * URL, IM name and shop id under business keys.
     */
    public static Map<String, String> buildBusinessParams(){
        Map<String, String> paramsMap = new HashMap<>();
        if (null != currentShop) {
            paramsMap.put("businessId", currentShop.getImId());
            paramsMap.put("businessHeadUrl", currentShop.getHeadUrl());
            paramsMap.put("businessName", currentShop.getImName());
            paramsMap.put("shopId", currentShop.getShopId());
        }
        return paramsMap;
    }

    /**
     * Overwrites each conversation's last content and time with the IM SDK's values when the
     * returned map has them. Unread count and the long timestamp fall back to 0 when absent.
     * unReadCounts and lastTimeLong must be a boxed Integer and Long, or the cast throws. Any
     * exception stops the loop and returns false, and conversations before the failing one stay
     * updated.
     */
    public static boolean fillConversationInfo(List<Conversation> conversations){
        if(!ChatUtil.isInitSuccess()){
            return false;
        }

        boolean hasValidData = true;
        MainApplication app = MainApplication.getInstance();
        try {
            //填充最后一条消息
            Map<String, Object> lastInfo;
            for (Conversation conversation : conversations) {
                lastInfo = ChatUtil.getConversationLastInfo(app, conversation.getShopIMId());

                String lastContent = conversation.getLastChatContent();
                String lastTime = conversation.getLastChatTime();
                long lastTimeLong = 0L;
                if (lastInfo.containsKey("lastContent")) {
                    lastContent = FormatUtils.toSafeString(lastInfo.get("lastContent"));
                }
                if (lastInfo.containsKey("lastTime")) {
                    lastTime = FormatUtils.toSafeString(lastInfo.get("lastTime"));
                }
                int unReadCounts = 0;
                if (lastInfo.containsKey("unReadCounts")) {
                    unReadCounts = (int) lastInfo.get("unReadCounts");
                }
                if(lastInfo.containsKey("lastTimeLong")){
                    lastTimeLong = (long) lastInfo.get("lastTimeLong");
                }
                conversation.setLastChatTime(lastTime);
                conversation.setLastChatContent(lastContent);
                conversation.setUnReadCounts(unReadCounts);
                conversation.setLastChatTimeLong(lastTimeLong);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            hasValidData = false;
        }
        return hasValidData;
    }

    //获取未读消息
    public void loadUnreadCount(final UnreadCountCallback unreadCallback){
        // Without SDK init, the callback fails at once. This is the only null check on
        // unreadCallback; the list callbacks below call it directly.
        if (!ChatUtil.isInitSuccess()) {
            if (null != unreadCallback) {
                unreadCallback.getFail();
            }
            return;
        }

        EaseUserCallback userCallback = new EaseUserCallback() {
            @Override
            public void onSuccess(Object... data) {

            }

            @Override
            public void onListLoaded(List list) {
                // Sums the unread counts for each shop/own IM id pair: conversations with 3 and 2
                // unread report 5. A null or empty list reports 0.
                int unReadCount = 0;
                if (null != list && list.size() > 0) {
                    Conversation conversation;
                    for (Object aList : list) {
                        conversation = (Conversation) aList;
                        unReadCount += ChatUtil.getUnReadMessageCounts(conversation.getShopIMId(), conversation.getMyImId());
                    }
                }
                unreadCallback.getSuccess(unReadCount);
            }

            @Override
            public void onError(String message) {
                unreadCallback.getFail();
            }

            @Override
            public void onUserNotFound() {
                unreadCallback.tokenInvalid();
            }
        };

        // The conversation task also force-logs into IM with the first session, so counting unread
        // messages can trigger an IM login.
        ConversationLoadTask conversationLoadTask = new ConversationLoadTask(userCallback);
        conversationLoadTask.execute();
    }

    /**
     * 获取当前商家IMId
     * @return String IMId
     */
    public static String getCurrentShopImId(){
        // Returns the empty string when no shop has been selected yet.
        if (null == currentShop) {
            return "";
        }
        return currentShop.getImId();
    }

    /**
     * 获取当前用户的IM账号名
     * @return String IM账号名
     */
    public static String getCurrentUserName(){
        // Returns the empty string when the SDK is not initialised or no account id is set;
        // otherwise returns the stored EaseUser's name.
        if (!ChatUtil.isInitSuccess()) {
            return "";
        }

        String userId = UserManager.getUser().getAccountId();
        if(TextUtils.isEmpty(userId)) {
            return "";
        }

        EaseChatDataStore store = new EaseChatDataStore();
        EaseUser user = store.getEaseUser(userId);
        return user.getName();
    }

    /**
     * 退出环信账号
     */
    public static void logoutIm() {
        if (ChatUtil.isInitSuccess()) {
            ChatUtil.logout();
        }
    }

    /**
     * 强制登录环信账号
     */
    public static void forceLoginIm(String imName, String imPassword,ChatUtil.EaseLoginStatus connect){
        // When the SDK is not initialised, the status callback, if given, fails with the init
        // error text and no login is attempted.
        if (ChatUtil.isInitSuccess()) {
            ChatUtil.forceLogin(imName, imPassword, connect);
        }else {
            if (connect!=null){
                connect.fail(MainApplication.loadString(R.string.im_init_error));
            }
        }
    }

    /**
     * Each topic pairs a lowercase code, which toString returns, with a display name.
     */
    public static enum ChatTopic{
        WZBL("wzbl","违章办理"),
        QCYH("qcyh","汽车养护"),;

        private String topic;
        private String name;
        ChatTopic(String topic, String name){
            this.topic =topic;
            this.name =name;
        }
        public String getName() {
            return name;
        }

        /**
         * Only an exact "wzbl" maps to WZBL. Anything else, including "WZBL" or null, falls back
         * to QCYH.
         */
        public static ChatTopic parse(String topic){
            if (WZBL.topic.equals(topic)){
                return WZBL;
            }
            return QCYH;
        }
        public String toString(){
            return topic;
        }
    }

    public static interface ChatCallback {
        public void success();
        public void fail(String message);
    }

    public static interface UnreadCountCallback {
        public void getSuccess(int unReadPairs);
        public void getFail();
        public void tokenInvalid();
    }

    private static class AccountCheckTask  extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return checkAccount(params);
        }

        /**
         * With no argument, it returns false without a request. Otherwise it reports the first
         * argument and returns the API's boolean.
         */
        protected Boolean checkAccount(String... params) {
            if (params == null || params.length == 0) {
                return false;
            }

            String account = params[0];
            return ImApi.reportSession(account);
        }
    }
}
