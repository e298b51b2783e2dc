/*
 * Keeps chat menu entries in a static, soft-referenced memory copy backed by persistent storage,
 * with an eight-hour freshness window. It also starts the background tasks that create the IM
 * account and fetch menu entries. Both cache fields are static, so every EaseChatDataStore
 * instance sees the same cache.
 */
package com.talvalio.common.easeChat;

import android.app.Activity;

import com.talvalio.model.entity.EaseChatConfig;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.entity.EaseUser;
import com.talvalio.model.manager.EaseChatConfigManager;
import com.talvalio.model.manager.EaseuserManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class EaseChatDataStore {

    /**
     * 环信聊天入口缓存时间
     */
    private static final long CACHE_DURATION_MS = 8 * 60 * 60 * 1000l;//8小时
    /**
     * The runtime may clear this copy under memory pressure, and loadConfigCache then reloads from
     * storage. The freshness window is 8 * 60 * 60 * 1000 = 28,800,000 ms.
     */
    private static SoftReference<List<EaseChatConfig>> cachedConfigs;
    /**
     * Starts at 0 and only moves forward when a memory hit is judged stale.
     */
    private static long lastFetchTime;

    public boolean saveEaseUser(EaseUser user){
        EaseuserManager manager = new EaseuserManager();
        return manager.setEaseUser(user);
    }

    public EaseUser getEaseUser(String accountId){
        EaseuserManager manager = new EaseuserManager();
        return manager.getEaseUserByAccountId(accountId);
    }
    /**
     * 开聊前默认创建IM账号
     *
     * @param account   APP账号
     */
    public void startImLogin(String account, EaseShop shop, Activity activity, EaseUserCallback callback) {
        EaseUserTask userTask = new EaseUserTask(account, shop, activity, callback);
        userTask.execute();
    }
    /**
     * 开聊前默认创建IM账号,并显示Loading框
     *
     * @param account   APP账号
     */
    public void startImLoginWithLoading(String account, EaseShop shop, Activity activity, boolean showLoading, EaseUserCallback callback) {
        EaseUserTask userTask = new EaseUserTask(account, shop, activity, showLoading, callback);
        userTask.execute();
    }

    public boolean saveConfigCache(List<EaseChatConfig> chatConfigList) {
        List<EaseChatConfig> cache = new ArrayList<>();
        cache.addAll(chatConfigList);
        // The list is copied into a new list, so the soft-referenced cache is separate from the
        // caller's list.
        cachedConfigs = new SoftReference<>(cache);
        return EaseChatConfigManager.resetEaseChatConfig(chatConfigList);
    }

    /**
     * Fills chatConfigList in place and returns true when the caller should refetch. With the
     * memory copy present, it copies that copy and compares against lastFetchTime. The first hit
     * sees now - 0, far beyond 28,800,000 ms, so it returns true and stamps now; a hit within the
     * next eight hours returns false. Without the memory copy, it reads storage, clears the list
     * if that read fails, rebuilds the memory copy and returns true.
     */
    public boolean loadConfigCache(List<EaseChatConfig> chatConfigList) {
        boolean cacheOutDate = true;
        if(cachedConfigs != null && cachedConfigs.get() != null){
            List<EaseChatConfig> cachedList = cachedConfigs.get();
            chatConfigList.clear();
            chatConfigList.addAll(cachedList);
            long now = System.currentTimeMillis();
            if(Math.abs(now - lastFetchTime) < CACHE_DURATION_MS){
                cacheOutDate = false;
            }else {
                lastFetchTime = now;
            }
        }else {
            if(!EaseChatConfigManager.getEaseChatConfigs(chatConfigList)){
                chatConfigList.clear();
            }
            List<EaseChatConfig> cache = new ArrayList<>();
            cache.addAll(chatConfigList);
            cachedConfigs = new SoftReference<>(cache);
        }
        return cacheOutDate;
    }

    public void fetchChatConfigsFromServer(Activity activity, boolean showLoading, EaseUserCallback listener){
        ChatConfigLoadTask configLoadTask = new ChatConfigLoadTask(activity, showLoading, listener);
        configLoadTask.execute();
    }

}
