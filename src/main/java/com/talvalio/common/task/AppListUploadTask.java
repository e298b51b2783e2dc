package com.talvalio.common.task;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.AppInfoApi;
import com.talvalio.model.AppInfo;
import com.talvalio.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports which of the apps the server asks about (appService.getAppInfoList) are installed
 * (appService.uploadAppInfo), and records the upload time.
 */
public class AppListUploadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "AppListUploadTask";

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BaseResponse listResponse = AppInfoApi.getAppInfoList();
            if (!"1000".equals(listResponse.getCode())) {
                return false;
            }
            PackageManager pm = MainApplication.getInstance().getPackageManager();
            List<String> installed = new ArrayList<>();
            for (AppInfo appInfo : AppInfoApi.parseAppInfoList(listResponse)) {
                try {
                    pm.getPackageInfo(appInfo.packageName, 0);
                    installed.add(appInfo.configId);
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
            if ("1000".equals(AppInfoApi.uploadAppInfo(installed).getCode())) {
                SPManager.putLongValue(SPManager.APP_INFO_LAST_TIME, System.currentTimeMillis());
                return true;
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        return false;
    }
}
