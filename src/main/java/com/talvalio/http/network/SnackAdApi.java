/*
 * Fetches ad activity configurations for the given positions, parses each entry into a SnackAd and
 * hands the list, together with the positions, to SnackAdManager.reset. fetchSnackAds throws
 * NormalException on a code other than "1000" or on empty data. parseSnackAd drops entries that
 * are empty or have no adId.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.SnackAd;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.model.manager.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnackAdApi extends BaseApi {


    /***
     * 快餐式广告活动配置查询
     * @param position 广告位置列表
     * @return
     */
    public static List<SnackAd> fetchSnackAds(List<String> position) throws NormalException {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        String accountId = UserManager.getUser().getAccountId();
        parameterMap.put("accountId", accountId);
        // Positions are sent as one JSON array string, so a list of "home" and "mine" goes out as
        // the text ["home","mine"]; with a null or empty list the key is left out.
        if (position != null && position.size() > 0) {
            String posStr = JsonUtil.toJson(position);
            parameterMap.put("positions", posStr);
        }

        BaseResponse baseResponse = request(parameterMap, "appgw.service.activity.config");
        if (!"1000".equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        Map<String, Object> returnMap = baseResponse.getData();
        if (returnMap == null || returnMap.size() <= 0) {
            // Empty data is treated as an error, while data without an activities list gives an
            // empty result.
            throw new NormalException("快餐式广告活动配置信息返回有误");
        }
        List<Map> dataList = (List<Map>) returnMap.get("activities");
        List<SnackAd> result = new ArrayList<>();
        if(dataList != null){
            for (Map item : dataList) {
                SnackAd bo = parseSnackAd(item);
                if (bo != null) {
                    result.add(bo);
                }
            }
        }
        // reset receives the positions exactly as passed, which may be null, and the result even
        // when it is empty.
        SnackAdManager.reset(position,result);
        return result;

    }

    /**
     * Returns null for entries that should be skipped; the caller filters those out.
     */
    private static SnackAd parseSnackAd(Map<String,Object> map){
        if (map == null || map.size() == 0) {
            return null;
        }
        String adId = FormatUtils.toSafeString(map.get("adId"));
        if (TextUtils.isEmpty(adId)) {
            return null;
        }
        String style = FormatUtils.toSafeString(map.get("style"));
        String showType = FormatUtils.toSafeString(map.get("showType"));
        String position = FormatUtils.toSafeString(map.get("position"));
        // period falls back to 0, while showTimes falls back to -1, which keeps an unread value
        // apart from an explicit 0.
        int period = CastUtils.castToInt(FormatUtils.toSafeString(map.get("period")), 0);
        String trigger = FormatUtils.toSafeString(map.get("trigger"));
        String adIconUrl = FormatUtils.toSafeString(map.get("adIconUrl"));
        String adUrlOffLine = FormatUtils.toSafeString(map.get("adUrlOffLine"));
        String adUrlOnLine = FormatUtils.toSafeString(map.get("adUrlOnLine"));
        String contentOffLine = FormatUtils.toSafeString(map.get("contentOffLine"));
        String contentOnLine = FormatUtils.toSafeString(map.get("contentOnLine"));

        int showTimes = CastUtils.castToInt(FormatUtils.toSafeString(map.get("showTimes")), -1);

        String umengEvent = FormatUtils.toSafeString(map.get("umengEvent"));
        // updateTime is the device's local time at parse, not a value taken from the server.
        String updateTime = DateUtils.formatCalendar(Calendar.getInstance(), DateUtils.DATE_TIME_FORMAT);
        SnackAd bo = new SnackAd();
        bo.setAdId(adId);
        bo.setStyle(style);
        bo.setShowType(showType);
        bo.setPosition(position);
        bo.setPeriod(period);
        bo.setTrigger(trigger);
        bo.setAdIconUrl(adIconUrl);
        bo.setAdUrlOffLine(adUrlOffLine);
        bo.setAdUrlOnLine(adUrlOnLine);
        bo.setContentOffLine(contentOffLine);
        bo.setContentOnLine(contentOnLine);
        bo.setShowTimes(showTimes);
        // The umengEvent field is stored as the ad's event id.
        bo.setEventId(umengEvent);
        bo.setUpdateTime(updateTime);
        return bo;
    }







}
