/*
 * Talks to the advert gateway commands through the shared request helper of BaseApi, and for ad
 * tracking opens report URLs directly over HttpURLConnection. reportDeviceInfo posts placement
 * fields plus optional device fields, and raises NormalException unless the reply code is "1000".
 * fetchAdverts asks for one position and turns the reply's data map into at most one Advert
 * through parseAdvert. That Advert also carries the show and click report URL lists. reportAdEvent
 * takes a single report URL of that kind and returns only a success flag, never throwing.
 */
package com.talvalio.http.network;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.DeviceInfoManager;
import com.talvalio.model.Advert;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertApi extends BaseApi {
    /**
     * 上报设备信息
     * @param deviceInfo 设备信息，为 null 时只上报广告位信息
     * @throws NormalException 接口返回失败时抛出
     */
    public static void reportDeviceInfo(DeviceInfoManager.DeviceInfo deviceInfo, String placementId,int ads) throws NormalException  {
        // Placement, the fixed bundle name and the ad count are always sent. BaseApi.request nests
        // this map under the params key, beside the common fields.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("placementId", placementId);
        params.put("bundle", "com.talvalio");
        params.put("ads", ads);

        // With a null deviceInfo only the three keys above go out. Otherwise the device id and
        // account id are read from UserManager, so UserManager.getUser() must return a non-null
        // user on this path.
        if (deviceInfo != null) {
            params.put("imeiMd5", deviceInfo.getImeiMd5());
            params.put("imeiSha1", deviceInfo.getImeiSha1());
            params.put("deviceMd5", deviceInfo.getDeviceMd5());
            params.put("deviceSha1", deviceInfo.getDeviceSha1());
            params.put("ua", deviceInfo.getUa());
            params.put("mac", deviceInfo.getMac());

            params.put("android_id", UserManager.getUser().getDeviceId());
            params.put("imei", deviceInfo.getImeiMd5());
            params.put("uid", UserManager.getUser().getAccountId());
            params.put("ct", deviceInfo.getCt());
            params.put("ca", deviceInfo.getCa());
            params.put("ot", deviceInfo.getOt());
            params.put("ov", deviceInfo.getOv());

            params.put("dt", deviceInfo.getDt());
            params.put("db", deviceInfo.getDb());
            params.put("dm", deviceInfo.getDm());
            params.put("lgt", deviceInfo.getLgt());
            params.put("lat", deviceInfo.getLat());
            params.put("an", deviceInfo.getAn());
            params.put("av", deviceInfo.getAv());
            params.put("ap", deviceInfo.getAp());
            params.put("dl", deviceInfo.getDl());
            params.put("an", deviceInfo.getAn());
        }

        BaseResponse response =
                request(params, "appgw.service.advert.deviceInfo");
        // Any code other than "1000", including a missing one, throws with the server's message
        // and code. On success nothing from the reply data is used.
        if (!"1000".equals(response.getCode()))
            throw new NormalException(response.getMsg(), response.getCode());
    }

    /**
     * Returns an empty list, never null, when the call fails, the data is empty, or parsing yields
     * nothing. The reply's data map is read as one advert, so the list holds at most one entry.
     */
    public static List<Advert> fetchAdverts(String position) {
        Map<String, Object> params = new HashMap<String, Object>();

        List<Advert> advertList = new ArrayList<Advert>();

        params.put("position", position); // 广告位
        BaseResponse response =
                request(params, "appgw.service.advert.info");

        if ("1000".equals(response.getCode())) {
            Map<String, Object> data = response.getData();
            if (null != data && data.size() > 0) {
                    Advert advert = parseAdvert(position, data);
                    if (null != advert)
                        advertList.add(advert);

            }
        }

        return advertList;
    }

    /**
     * Maps one reply data map onto an Advert and tags it with the requested position. Text fields
     * pass through FormatUtils.toSafeString. The two report URL lists are cast unchecked: an
     * absent key leaves null, while a non-list value raises ClassCastException.
     */
    private static Advert parseAdvert(String position, Map<String, Object> map) {
        if (null == map || map.size() == 0)
            return null;

        Advert advert = new Advert();
        advert.setPlacementId(position);
        advert.setTitle(FormatUtils.toSafeString(map.get("title")));
        advert.setDesc(FormatUtils.toSafeString(map.get("desc")));
        advert.setImgUrl(FormatUtils.toSafeString(map.get("imgUrl")));
        advert.setLandingUrl(FormatUtils.toSafeString(map.get("landingUrl")));
        advert.setShowRptUrls((List<String>) (map.get("showRptUrls")));
        advert.setClickRptUrls((List<String>) (map.get("clickRptUrls")));

        return advert;
    }

    /**
     * Sends one GET to a report URL and returns true only on HTTP 200. Other status codes,
     * malformed URLs and I/O errors are logged and give false, and the connection is disconnected
     * in finally whenever it was opened.
     */
    public static boolean reportAdEvent(String rptUrl) {
        boolean success = false;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(rptUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 10 s and reading up to 15 s, so this call can block its
            // thread for about 25 s and belongs off the Android main thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            DeviceInfoManager.DeviceInfo deviceInfo = DeviceInfoManager.getCachedDeviceInfo();
            // Uses the cached device's UA string when one is cached, otherwise a fixed
            // desktop-browser string.
            connection.setRequestProperty("User-Agent", null == deviceInfo ?
                    "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/533.4 (KHTML, like Gecko) Chrome/5.0.375.126 Safari/533.4 ChromePlus/1.4.1.0)" : deviceInfo.getUa());
            int rst = connection.getResponseCode();
            LogUtils.logInfoTagged(logTag, "on reportAdEvent rst = "+ rst + ", url = " + rptUrl);
            if(200 == rst)
                success = true;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(logTag, e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return success;
    }
}
