/*
 * Loads the chat menu entries on a background thread. It reads the cached list, then asks the
 * server for entries newer than the first cached item's update time, and either stores the new
 * entries or falls back to the cache. The background step records an int outcome in resultCode,
 * and the UI-thread step reads it to pick one callback: onListLoaded, onUserNotFound or onError. A
 * loading dialog may be shown before the request, and only while the host activity is active.
 */
package com.talvalio.common.easeChat;

import android.app.Activity;
import android.os.AsyncTask;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.widget.LoadingDialog;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.http.network.ImApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.EaseChatConfig;

import java.util.ArrayList;
import java.util.List;

public class ChatConfigLoadTask extends AsyncTask<Void, Void, List<EaseChatConfig>>{

    private LoadingDialog loadingDialog;
    private Activity activity;
    private boolean showLoading = true;
    /**
     * Stays -1 until the background step sets it. 0 selects onListLoaded, 1 selects
     * onUserNotFound, 2 selects onError, and any other value fires no callback.
     */
    private int resultCode = -1;
    private EaseUserCallback callback;

    public ChatConfigLoadTask(Activity activity, boolean showLoading, EaseUserCallback callback) {
        this.showLoading = showLoading;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The activity counts as active when it is a BaseActivity with active set, or a
        // BaseFragmentActivity with created set. Any other Activity type gets no dialog.
        boolean isActivityActive = activity instanceof BaseActivity ? ((BaseActivity) activity).active : (activity instanceof BaseFragmentActivity && ((BaseFragmentActivity) activity).created);
        if(isActivityActive) {
            if (showLoading) {
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    loadingDialog = DialogUtils.showLoading(activity);
                }
            }
        }
    }

    @Override
    protected List<EaseChatConfig> doInBackground(Void... params) {
        return loadConfigsFromServer(params);
    }

    @Override
    protected void onPostExecute(List<EaseChatConfig> configList) {
        onConfigsLoaded(configList);
    }

    protected List<EaseChatConfig> loadConfigsFromServer(Void... params) {
        //获取本地数据
        List<EaseChatConfig> cachedList = new ArrayList<>();
        EaseChatDataStore store = new EaseChatDataStore();
        store.loadConfigCache(cachedList);

        String updateTime = "";
        // With an empty cache, the request is sent with an empty updateTime.
        if(cachedList.size() > 0){
            EaseChatConfig config = cachedList.get(0);
            updateTime = config.getUpdateTime();
        }

        //从服务端获取最新数据
        BaseResponse response = ImApi.getFunctionList(updateTime);
        // This local String shadows the int field, so the field is written through this.resultCode
        // below.
        String resultCode = response.getCode();

        if ("1000".equals(resultCode)) {
            this.resultCode = 0;
            List<EaseChatConfig> configList = new ArrayList<>();
            // If the data parses and the new list is non-empty, it is cached in memory and in
            // storage. If it parses but is empty, the cached copy is returned instead: a cache of
            // 4 entries yields those 4.
            boolean hasValidData = ImApi.parseFunctionList(response.getData(), configList);

            //若服务有最新数据，则缓存并返回给前段，若无更新的数据，则返回前段数据
            if(hasValidData){
                if(configList.size() > 0){
                    store.saveConfigCache(configList);
                }else{
                    configList.addAll(cachedList);
                }
            }else{
                // A body that fails to parse is reported as an error with a null list, even though
                // the code was "1000".
                this.resultCode = 2;
                configList = null;
            }
            return configList;
        } else if ("4001".equals(resultCode)) {
            this.resultCode = 1;
        } else {
            this.resultCode = 2;
        }

        return null;
    }

    protected void onConfigsLoaded(List<EaseChatConfig> chatConfigList) {
        super.onPostExecute(chatConfigList);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            DialogUtils.dismissDialog(loadingDialog);
        }

        if (0 == resultCode) {
            if (callback != null) {
                callback.onListLoaded(chatConfigList);
            }
        } else if(1 == resultCode) {
            if (callback != null) {
                callback.onUserNotFound();
            }
        }else if(2 == resultCode){
            // activity must be non-null here, because the error text is read from its resources.
            String message = activity.getString(R.string.network_ungelivable);
            if (callback != null) {
                callback.onError(message);
            }
        }
    }
}
