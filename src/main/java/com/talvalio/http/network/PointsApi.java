/*
 * Points requests for the current user and parsers that turn their replies into models. Each
 * request builds a params map, places it with a command name in the map from addCommonParams,
 * posts the JSON via ProtocolUtil.requestPlain and returns the parsed BaseResponse unchecked. The
 * parse methods each take such a response and never return null: on a missing key, null data or,
 * where caught, a JSON error, they fall back to an empty string, "0", an empty list or a new
 * model.
 */
package com.talvalio.http.network;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.Integral;
import com.talvalio.model.IntegralRecordHelper;
import com.talvalio.model.IntegralRule;
import com.talvalio.model.entity.IntegralRecord;
import com.talvalio.model.entity.SignInInfo;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.HttpUtil.ProtocolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分接口
 */
public class PointsApi extends BaseApi {
    /**
     * Reply data keys read by the parse methods below; POINTS_CODE also serves as the request key
     * in getPointsDesc.
     */
    private static String TOTAL_POINTS = "totalPoints";
    private static String TOTAL_POINTS_TIP = "totalPointsTip";
    private static String POINTS_TASK_LIST = "pointsTaskList";
    private static String POINTS_CODE = "pointsCode";
    private static String POINTS_DESC = "pointsDesc";
    private static String HAS_MORE = "hasMore";
    private static String POINTS_HISTORY_LIST = "pointsHistoryList";
    private static String TIP = "tip";

    /**
     * 查询总积分
     */
    public static BaseResponse getTotalPoints() {
        // The map passed to addCommonParams starts empty; the current user's account id from
        // UserManager goes in params, as in most requests here.
        Map<String, Object> senden = new HashMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("accountId", UserManager.getUser().getAccountId());
        Map<String, Object> Map = addCommonParams(senden);
        Map.put("command", "appgw.service.points.getTotalPoints");
        Map.put("params", paramMap);
        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }

    /**
     * 查询签到信息
     */
    public static BaseResponse getSignupMsg() {
        Map<String, Object> senden = new HashMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("accountId", UserManager.getUser().getAccountId());
        Map<String, Object> Map = addCommonParams(senden);
        Map.put("command", "appgw.service.points.getSignupMsg");
        Map.put("params", paramMap);

        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }

    /** 获取积分任务列表 */
    public static BaseResponse getPointsTaskList() {
        Map<String, Object> senden = new HashMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("accountId", UserManager.getUser().getAccountId());
        Map<String, Object> Map = addCommonParams(senden);
        Map.put("command", "appgw.service.points.getPointsTaskList");
        Map.put("params", paramMap);

        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }

    /**
     * 获取积分说明
     *
     * @param pointsCode 积分code
     */
    public static BaseResponse getPointsDesc(String pointsCode) {
        Map<String, Object> senden = new HashMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        // This call sends only the points code, with no account id.
        paramMap.put(POINTS_CODE, pointsCode);
        Map<String, Object> Map = addCommonParams(senden);
        Map.put("command", "appgw.service.points.getPointsDesc");
        Map.put("params", paramMap);

        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }

    /**
     * 获取积分使用历史
     *
     * @param topCount 查询历史的条数
     */
    public static BaseResponse getPointsHistory(int topCount) {
        Map<String, Object> senden = new HashMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("accountId", UserManager.getUser().getAccountId());
        // topCount is sent as a string, so 10 becomes "10".
        paramMap.put("topCount", "" + topCount);
        Map<String, Object> Map = addCommonParams(senden);
        Map.put("command", "appgw.service.points.getPointsHistoryList");
        Map.put("params", paramMap);

        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }


    /**
     * 兑换积分
     *
     * @param pointsCodes 积分code
     */
    public static BaseResponse changePoints(String pointsCodes) {
        Map<String, Object> senden = new HashMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("accountId", UserManager.getUser().getAccountId());
        // Adds the user's device id next to the account id; pointsCodes goes as the single string
        // the caller built.
        paramMap.put("deviceId", UserManager.getUser().getDeviceId());
        paramMap.put("pointsCodes", pointsCodes);
        Map<String, Object> Map = addCommonParams(senden);
        Map.put("command", "appgw.service.points.changePoints");
        Map.put("params", paramMap);

        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }

    /**
     * Returns "" when data is null or lacks the key, so callers need no null check; parseDesc
     * below works the same way for pointsDesc.
     */
    @NonNull
    public static String parseTip(BaseResponse response) {
        String tip = "";
        Map<String, Object> data = response.getData();
        if (data != null && data.containsKey(TIP)) {
            tip = FormatUtils.toSafeString(data.get(TIP));
        }
        return tip;
    }

    @NonNull
    public static String parseDesc(BaseResponse response) {
        String desc = "";
        Map<String, Object> data = response.getData();
        if (data != null && data.containsKey(POINTS_DESC)) {
            desc = FormatUtils.toSafeString(data.get(POINTS_DESC));
        }
        return desc;
    }

    /**
     * Defaults are "0" total points and an empty tip, each replaced only when its key is present,
     * so a partial reply still yields a filled Integral.
     */
    @NonNull
    public static Integral parseIntegral(BaseResponse response) {
        String totalPoints = "0";
        String totalPointsTip = "";
        Map<String, Object> data = response.getData();
        if (data != null && data.containsKey(TOTAL_POINTS)) {
            totalPoints = FormatUtils.toSafeString(data.get(TOTAL_POINTS));
        }
        if (data != null && data.containsKey(TOTAL_POINTS_TIP)) {
            totalPointsTip = FormatUtils.toSafeString(data.get(TOTAL_POINTS_TIP));
        }
        Integral integral = new Integral();
        integral.totalIntegral = totalPoints;
        integral.totalIntegralTip = totalPointsTip;
        return integral;
    }

    /**
     * Converts the data map back to JSON and lets JsonUtil read it as a SignInInfo. A null data
     * map, or a conversion error, which is logged, yields a new empty SignInInfo.
     */
    @NonNull
    public static SignInInfo parseSignInInfo(BaseResponse rspData) {
        SignInInfo signInInfo = null;
        try {
            Map<String, Object> data = rspData.getData();
            if (rspData.getData() != null) {
                String dataJson = JsonUtil.toJson(data);
                signInInfo = JsonUtil.fromJson(dataJson, SignInInfo.class);
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
        if (signInInfo == null) {
            signInInfo = new SignInInfo();
        }
        return signInInfo;
    }

    /**
     * Re-serialises the pointsTaskList value and reads it as a List of IntegralRule through a
     * TypeToken so the element type survives erasure; a missing key, a null result or an error
     * gives an empty list.
     */
    @NonNull
    public static List<IntegralRule> parseRuleList(BaseResponse rspData) {
        List<IntegralRule> list = null;
        try {
            if (rspData.getData() != null) {
                Map<String, Object> data = rspData.getData();
                if (null != data && data.containsKey(POINTS_TASK_LIST)) {
                    String listJson = JsonUtil.toJson(data.get(POINTS_TASK_LIST));
                    list = JsonUtil.fromJson(listJson, new TypeToken<List<IntegralRule>>() {
                    }.getType());
                }
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * hasMore is set even when its key is absent, from whatever toSafeString gives for null. The
     * record list is replaced only when pointsHistoryList is present and non-null, otherwise the
     * helper keeps its own default list. Errors are logged and the helper built so far is
     * returned.
     */
    @NonNull
    public static IntegralRecordHelper parseRecordHelper(BaseResponse rspData) {
        IntegralRecordHelper helper = new IntegralRecordHelper();
        try {
            Map<String, Object> data = rspData.getData();
            if (data != null) {
                helper.setHasMore(FormatUtils.toSafeString(data.get(HAS_MORE)));
                if (data.containsKey(POINTS_HISTORY_LIST)) {
                    Object source = data.get(POINTS_HISTORY_LIST);
                    if (source != null) {
                        String dataJson = JsonUtil.toJson(source);
                        List<IntegralRecord> list = JsonUtil.fromJson(dataJson,
                                new TypeToken<List<IntegralRecord>>() {
                                }.getType());
                        helper.integralRecordList = list;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
        return helper;
    }
}
