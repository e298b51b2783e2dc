/*
 * Runs an AsyncTask that calls ImApi.connectBusiness for a shop and turns a good reply into an
 * EaseUser. The user is stamped with the logged-in account id, stored through EaseChatDataStore
 * and reported through EaseUserCallback. onPreExecute may show a loading dialog, doInBackground
 * delegates to loadEaseUser on the worker thread, and onPostExecute passes the result to
 * handleResult on the UI thread. resultCode and errorMessage carry the worker's verdict to
 * handleResult, which dismisses the dialog and then chooses a callback.
 */
package com.talvalio.common.easeChat;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.widget.LoadingDialog;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.http.network.ImApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.entity.EaseUser;
import com.talvalio.model.manager.UserManager;

/**
 * 环信用户生成接口调用及回调
 */
public class EaseUserTask extends AsyncTask<Void, Void, EaseUser> {

    /**
     * Left empty unless the server's code is neither 1000 nor 4001; handleResult falls back to a
     * string resource while it is empty.
     */
    private String errorMessage = "";

    private EaseUserCallback callback;

    /**
     * 0 means success, 1 means user not found and 2 means failure; it stays -1 unless loadEaseUser
     * sets it, and then handleResult calls no callback at all.
     */
    private int resultCode = -1;

    private String username;

    private LoadingDialog progressDialog;

    private Activity activity;

    private EaseShop shop;

    private boolean showLoading = true;


    /**
     * 环信用户生成
     * @param username
     * @param shop
     * @param activity
     * @param callback
     */
    public EaseUserTask(String username, EaseShop shop, Activity activity, EaseUserCallback callback){
        this.callback = callback;
        this.username = username;
        this.activity = activity;
        this.shop = shop;
    }

    /**
     * 环信用户生成
     * @param username
     * @param shop
     * @param activity
     * @param showLoading
     * @param callback
     */
    public EaseUserTask(String username, EaseShop shop, Activity activity,boolean showLoading, EaseUserCallback callback){
        this.callback = callback;
        this.username = username;
        this.activity = activity;
        this.shop = shop;
        this.showLoading = showLoading;
    }


    @Override
    protected void onPreExecute() {
        if(activity instanceof BaseActivity) {

            // A dialog appears only when showLoading is on and the host's active flag is set; a
            // host that is neither a BaseActivity nor a BaseFragmentActivity never gets one.
            if(((BaseActivity)activity!=null && ((BaseActivity) activity).active) && showLoading){
                if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
                    progressDialog =  DialogUtils.showLoading(activity);
                }
            }

        }else if(activity instanceof BaseFragmentActivity){
            if(((BaseFragmentActivity)activity != null && ((BaseFragmentActivity) activity).created) && showLoading){
                if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
                    progressDialog = DialogUtils.showLoading(activity);
                }
            }

        }

    }

    @Override
    protected EaseUser doInBackground(Void... params) {
        return loadEaseUser(params);
    }

    /**
     * Code 1000 leads to building and saving the user, 4001 maps to resultCode 1, and any other
     * code keeps the server's message for onError. Example: a 4001 reply returns null here and
     * ends in onUserNotFound.
     */
    protected EaseUser loadEaseUser(Void... params) {

        //调用接口，获取环信用户信息
        BaseResponse imAccountResponse = ImApi.connectBusiness(shop);
        String imAccountCode = imAccountResponse.getCode();
        if ("1000".equals(imAccountCode)) {
            // Set before applyImAccount runs, so a failed conversion has to overwrite it with 2.
            resultCode = 0;
            //将环信用户信息转换为本地对象保存到本地数据库中，
            EaseUser user = new EaseUser();
            if (ImApi.applyImAccount(imAccountResponse.getData(), user,shop)) {
                //更新环信用户的账号id
                user.setAccountId(UserManager.getUser().getAccountId());
                //保存到本地数据库中
                EaseChatDataStore store = new EaseChatDataStore();
                store.saveEaseUser(user);
                return user;
            }else{
                // errorMessage stays empty on this path, so handleResult reports the generic
                // network text.
                resultCode = 2;
            }
        }else if("4001".equals(imAccountCode)){
            resultCode = 1;
        }else {
            errorMessage = imAccountResponse.getMsg();
            resultCode = 2;
        }
        return null;
    }

    @Override
    protected void onPostExecute(EaseUser user) {
        handleResult(user);
    }


    protected void handleResult(EaseUser user) {
        super.onPostExecute(user);
        // Also requires showLoading, so a task built with showLoading false never touches a dialog
        // it did not open.
        if (progressDialog!=null&&progressDialog.isShowing() && showLoading) {
            DialogUtils.dismissDialog(progressDialog);
        }
        if (0 == resultCode) {
            if (callback != null) {
                callback.onSuccess(user, shop);
            }
        } else if (1 == resultCode) {//用户环信账号不存在
            if (callback != null) {
                callback.onUserNotFound();
            }
        } else if(2 == resultCode) {//网络异常或服务器返回异常
            if (TextUtils.isEmpty(errorMessage)) {
                // Reading the resource needs a non-null activity.
                errorMessage = activity.getString(R.string.network_ungelivable);
            }
            if (callback != null) {
                callback.onError(errorMessage);
            }
        }

    }

}
