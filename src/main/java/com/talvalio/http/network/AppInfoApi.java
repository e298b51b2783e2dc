/*
 * Wraps two app-service gateway commands and parses the list reply. getAppInfoList sends no extra
 * parameters and returns the raw BaseResponse, which parseAppInfoList turns into AppInfo entries.
 * uploadAppInfo sends the device id together with the installed config ids.
 */
package com.talvalio.http.network;

import com.talvalio.model.AppInfo;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询app列表信息和上传已安装app信息接口
 */
public class AppInfoApi extends BaseApi {
    /**
     * 查询app列表信息
     */
    public static BaseResponse getAppInfoList() {
        Map<String, Object> params = new HashMap<>();
        return request(params, "appgw.service.appService.getAppInfoList");
    }

    /**
     * 上传已安装app信息
     *
     * @param configIdList 已安装的app的configId列表
     */
    public static BaseResponse uploadAppInfo(List<String> configIdList) {
        Map<String, Object> params = new HashMap<>();
        // UserManager.getUser() must be non-null here. BaseApi.request also adds the same device
        // id among the common fields, so it travels both inside and outside the nested params.
        params.put("deviceId", UserManager.getUser().getDeviceId());
        params.put("configIdList", configIdList);

        return request(params, "appgw.service.appService.uploadAppInfo");
    }

    /**
     * Never returns null: a missing data map, key or list yields an empty list. Entries lacking
     * packageName or configId are skipped, so the result can be shorter than the reply's list.
     */
    public static List<AppInfo> parseAppInfoList(BaseResponse response) {
        List<AppInfo> list = new ArrayList<>();

        Map<String, Object> data = response.getData();
        if (data != null && data.containsKey("appInfoList")) {
            List<Map<String, String>> dataList = (List<Map<String, String>>) data.get("appInfoList");
            if (dataList != null) {
                for (Map<String, String> itemMap : dataList) {
                    if (itemMap.containsKey("packageName") && itemMap.containsKey("configId")) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.packageName = itemMap.get("packageName");
                        appInfo.configId = itemMap.get("configId");
                        list.add(appInfo);
                    }
                }
            }
        }
        return list;
    }
}
