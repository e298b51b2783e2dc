/*
 * Asks the server for the hot-fix patch matching this app's name code and version name, and turns
 * the reply data into a HotfixVersion. Fields absent from the reply keep whatever HotfixVersion
 * holds by default.
 */
package com.talvalio.http.network;

import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.MainApplication;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.HotfixVersion;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.HttpUtil.ProtocolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 热修复补丁
 */
public class HotfixApi extends BaseApi {

    public static final String APP_NAME = "appName";
    /**
     * A value, not a key: it is sent under APP_NAME to name this app in the patch request.
     */
    public static final String APP_CODE = "cxycwz";
    public static final String APP_VERSION = "appVersion";
    public static final String PATCH_NAME = "apatchName";
    public static final String DOWNLOAD_URL = "downLoadUrl";
    public static final String VALID = "valid";
    public static final String PATCH_VERSION = "apatchVersion";

    public static BaseResponse getHotfixVersion() {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(APP_NAME, APP_CODE);
        paramMap.put(APP_VERSION, AppActionUtils.getVersionName(MainApplication.getInstance()));
        Map<String, Object> Map = addCommonParams(map);
        Map.put("command", "appgw.service.appService.getHotFixVersion");
        Map.put("params", paramMap);

        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }

    /**
     * Each field is set only if its key is present, so a null data map returns a HotfixVersion
     * with nothing set.
     */
    public static HotfixVersion parseHotfixVersion(BaseResponse response) {
        HotfixVersion version = new HotfixVersion();
        Map<String, Object> data = response.getData();
        if (data != null) {
            if (data.containsKey(PATCH_NAME)) {
                version.setApatchName(FormatUtils.toSafeString(data.get(PATCH_NAME)));
            }
            if (data.containsKey(DOWNLOAD_URL)) {
                version.setDownLoadUrl(FormatUtils.toSafeString(data.get(DOWNLOAD_URL)));
            }
            if (data.containsKey(VALID)) {
                // The valid flag is read as an int with 0 as the fallback: "1" gives VALID, while
                // "0" or any value that does not cast to 1 gives INVALID; with no valid key the
                // flag is left unset.
                int iValid = CastUtils.castToInt(FormatUtils.toSafeString(data.get(VALID)), 0);
                if (iValid == 1) {
                    version.setValid(HotfixVersion.Valid.VALID);
                } else {
                    version.setValid(HotfixVersion.Valid.INVALID);
                }
            }
            if (data.containsKey(PATCH_VERSION)) {
                version.setApatchVersion(FormatUtils.toSafeString(data.get(PATCH_VERSION)));
            }
        }
        return version;
    }
}
