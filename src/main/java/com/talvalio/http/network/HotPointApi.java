/*
 * Queries the app gateway for traffic-violation points, nearby merchants and the latest comment on
 * a point, and turns the returned maps into model objects. Each query builds a params map and
 * sends it through the inherited request with a command name. It throws NormalException when the
 * response code is not "1000". getViolationPoints also measures each point's straight-line
 * distance from the query centre and sorts the results by that distance. parseHotPoints sends
 * nothing and only reads a BaseResponse that the caller already holds.
 */
package com.talvalio.http.network;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.GetHotPointResult;
import com.talvalio.model.entity.Merchant;
import com.talvalio.model.entity.ViolationHotPointComment;
import com.talvalio.util.CommonUtil;
import com.talvalio.widget.amap.LbsManager;
import com.talvalio.widget.amap.MyMarker;
import com.talvalio.widget.amap.ViolationPoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 获取热点区域
 */
public class HotPointApi extends BaseApi {

    /**
     * Tag used when getNearbyMerchant logs that no merchant was found.
     */
    private static final String LOG_TAG = HotPointApi.class.getSimpleName();


    /**
     * Request keys for the point query; LONGITUDE_KEY is also used to read longitude back from
     * hotspot entries in parseHotPoints.
     */
    public static final String LONGITUDE_KEY = "longitude";
    public static final String LATITUDE_KEY = "latitude";
    public static final String RADIUS_KEY = "radius";
    public static final String TOP_KEY = "top";
    public static final String TYPE_KEY = "type";

    /**
     * Keys of each point map in the violation-point response; the server spells these with
     * capitals ("X", "Y", "Location"), unlike the lower-case request keys.
     */
    public static final String POINTS_KEY = "points";
    public static final String ID_KEY = "id";
    public static final String X_KEY = "X";
    public static final String Y_KEY = "Y";
    public static final String LOCATION_KEY = "Location";
    public static final String LOCATION_NAME_KEY = "LocationName";
    public static final String ILLEGAL_COUNT_KEY = "IllegalCount";
    public static final String ILLEGAL_COUNT_DETAIL_KEY = "IllegalCountDetail";
    public static final String BATCH_KEY = "Batch";
    public static final String TYPE_INFO_KEY = "TypeInfo";

    public static final String POI_ITEM_KEY = "poiItem";

    /**
     * key定义常量
     */
    private static final String HOTSPOT_LIST_KEY = "hotspotList";
    /**
     * Keys of each entry in the hotspotList read by parseHotPoints; there is no hotspot-specific
     * longitude key.
     */
    private static final String HOTSPOT_COUNT_KEY = "count";
    private static final String HOTSPOT_LATITUDE_KEY = "latitude";
    private static final String HOTSPOT_LOCATION_KEY = "location";
    private static final String HOTSPOT_LOCATION_NAME_KEY = "locationName";
    private static final String HOTSPOT_REASON_KEY = "reason";


    /***
     * 获取违章地点
     */
    public static List<ViolationPoiItem> getViolationPoints(LatLonPoint center, int distance, int top, int type) throws NormalException {
        // A null centre returns the empty list at once, so no request is sent without a position.
        List<ViolationPoiItem> list = new ArrayList<ViolationPoiItem>();
        if (center == null) {
            return list;
        }
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put(LONGITUDE_KEY, center.getLongitude());
        parameterMap.put(LATITUDE_KEY, center.getLatitude());
        parameterMap.put(RADIUS_KEY, distance);
        parameterMap.put(TOP_KEY, top);
        // The marker type is converted by MyMarker.flagSummary before it is sent, not passed as
        // the raw int.
        parameterMap.put(TYPE_KEY, MyMarker.flagSummary(type));
        BaseResponse baseResponse = request(parameterMap, "appgw.service.appService.getViolationPoints");
        // Any code other than "1000" is raised as NormalException carrying the server's message
        // and code.
        if (!"1000".equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        Map<String, Object> returnMap = baseResponse.getData();
        // Missing or empty data gives an empty list, but data that lacks points throws, so the
        // caller sees the "no records in this area" error only in the second case.
        if (returnMap == null || returnMap.size() <= 0) {
            return list;
        }

        List<Map> points = (List) returnMap.get(POINTS_KEY);
        if (points == null || points.size() <= 0) {
            throw new NormalException("该区域未找到违章记录");
        }


        for (Map pointMap : points) {
            String id = FormatUtils.toSafeString(pointMap.get(ID_KEY));
            String y = FormatUtils.toSafeString(pointMap.get(Y_KEY));
            String x = FormatUtils.toSafeString(pointMap.get(X_KEY));
            // Y is used as latitude and X as longitude, with 0 given as castToDouble's fallback
            // for a value that can't be read.
            double latty = CastUtils.castToDouble(y, 0);
            double lnggg = CastUtils.castToDouble(x, 0);
            LatLng loc1 = LbsManager.toLatLng(center);
            LatLng loc2 = new LatLng(latty, lnggg);
            // AMap returns the straight-line distance in metres as a float, which is truncated
            // when stored, so 152.8 becomes 152.
            float dis = AMapUtils.calculateLineDistance(loc1, loc2);

            String LocationName = FormatUtils.toSafeString(pointMap.get(LOCATION_NAME_KEY));
            String Location = FormatUtils.toSafeString(pointMap.get(LOCATION_KEY));

            ViolationPoiItem poiItem = new ViolationPoiItem(id, new LatLonPoint(latty, lnggg), LocationName, Location);

            poiItem.setDistance((int) dis);
            String Batch = null;
            Map TypeInfo = null;


            // Batch is read unconditionally, while TypeInfo is taken only when its key exists and
            // otherwise stays null when handed to parseFlags.
            Batch = FormatUtils.toSafeString(pointMap.get(BATCH_KEY));
            if (pointMap.containsKey(TYPE_INFO_KEY)) {
                TypeInfo = (Map) pointMap.get(TYPE_INFO_KEY);
            }
            ArrayList<ViolationPoiItem.PoiIllegalType> list2 = new ArrayList<>();
            // parseFlags fills list2 with the illegal types and returns the combined flag; the
            // list is then attached to the item.
            int flag = MyMarker.parseFlags(TypeInfo, list2);

            int IllegalCount = 0;
            // The count stays 0 when the key is absent; a present value that isn't a plain
            // integer, such as "3.0", makes Integer.parseInt throw NumberFormatException rather
            // than NormalException.
            if (pointMap.containsKey(ILLEGAL_COUNT_KEY)) {
                String IllegalCountx = FormatUtils.toSafeString(pointMap.get(ILLEGAL_COUNT_KEY));
                IllegalCount = Integer.parseInt(IllegalCountx);
            }

            poiItem.setBatch(Batch);
            poiItem.setIllegalCount(IllegalCount);//违章数量
            poiItem.setTypeFlag(flag);

            poiItem.setIllegalTypes(list2);
            list.add(poiItem);
        }

        // Sorting happens after the loop, once every item has had its distance set.
        Collections.sort(list, new LbsManager.DistanceComparator());
        return list;

    }

    /**
     * 解析热点图数据
     *
     * @param baseResponse
     * @return
     */
    public static List<GetHotPointResult> parseHotPoints(BaseResponse baseResponse) {
        // A code other than "1000" returns null, not an empty list, while "1000" with no data or
        // no hotspotList returns an empty list, so callers must handle both.
        List<GetHotPointResult> hotPoints = null;
        if ("1000".equals(baseResponse.getCode())) {
            hotPoints = new ArrayList<GetHotPointResult>();
            Map<String, Object> returnMap = baseResponse.getData();
            if (returnMap == null || returnMap.get(HOTSPOT_LIST_KEY) == null) {
                return hotPoints;
            }
            // Each entry is assumed to be a Map; every field is passed through toTrimmedString
            // before it is stored as text.
            List<Map> listArr = (List<Map>) returnMap.get(HOTSPOT_LIST_KEY);
            for (Map mapObj : listArr) {
                GetHotPointResult hotpoint = new GetHotPointResult();
                hotpoint.setCount(CommonUtil.toTrimmedString(mapObj.get(HOTSPOT_COUNT_KEY)));
                hotpoint.setLatitude(CommonUtil.toTrimmedString(mapObj.get(HOTSPOT_LATITUDE_KEY)));
                hotpoint.setLongitude(CommonUtil.toTrimmedString(mapObj.get(LONGITUDE_KEY)));
                hotpoint.setLocation(CommonUtil.toTrimmedString(mapObj.get(HOTSPOT_LOCATION_KEY)));
                hotpoint.setLocationName(CommonUtil.toTrimmedString(mapObj.get(HOTSPOT_LOCATION_NAME_KEY)));
                hotpoint.setReason(CommonUtil.toTrimmedString(mapObj.get(HOTSPOT_REASON_KEY)));
                hotPoints.add(hotpoint);
            }
        }
        return hotPoints;
    }


    /**
     * 获取该定位点的商家信息
     *
     * @param center
     */
    public static Merchant getNearbyMerchant(LatLonPoint center) throws NormalException {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        // A null centre still sends the request, with empty strings for both coordinates.
        if (center != null) {
            parameterMap.put(LONGITUDE_KEY, center.getLongitude());
            parameterMap.put(LATITUDE_KEY, center.getLatitude());
        } else {
            parameterMap.put(LONGITUDE_KEY, "");
            parameterMap.put(LATITUDE_KEY, "");
        }

        BaseResponse baseResponse = request(parameterMap, "appgw.service.appService.getNearbyMerchants");
        if (!"1000".equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        Map<String, Object> returnMap = baseResponse.getData();
        // Missing data is logged and returned as null rather than thrown, so null means "no
        // merchant here".
        if (returnMap == null || returnMap.size() <= 0) {
            LogUtils.logDebugTagged(LOG_TAG, "该区域未找到商家");
            return null;
        }

        Merchant merchant = new Merchant();
        merchant.setTitle(FormatUtils.toSafeString(returnMap.get("title")));
        merchant.setId(FormatUtils.toSafeString(returnMap.get("id")));
        merchant.setIconUrl(FormatUtils.toSafeString(returnMap.get("iconUrl")));
        merchant.setTargetUrl(FormatUtils.toSafeString(returnMap.get("targetUrl")));
        merchant.setDistance(FormatUtils.toSafeString(returnMap.get("distance")));
        merchant.setMoreUrl(FormatUtils.toSafeString(returnMap.get("moreUrl")));
        merchant.setLocation(FormatUtils.toSafeString(returnMap.get("location")));
        Object o = returnMap.get("serviceTypeList");
        // serviceTypeList is set only when the value is a List; its elements are cast to String
        // without a check.
        if (o != null && o instanceof List) {
            List<String> serviceTypes = (List<String>) o;
            merchant.setServiceTypeList(serviceTypes);
        }
        return merchant;
    }

    /**
     * x is sent as "location", y as "cityName" and z as "requestType"; the result is null when the
     * response carries no data.
     */
    public static ViolationHotPointComment getLatestComment(String id, String x, String y, int z) throws NormalException {

        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("id", id);
        parameterMap.put("location", x);
        parameterMap.put("cityName", y);
        parameterMap.put("requestType", z);
        BaseResponse baseResponse = request(parameterMap, "appgw.service.appService.getLatestComment");
        if (!"1000".equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        Map<String, Object> returnMap = baseResponse.getData();
        ViolationHotPointComment violationHotPointComment = null;
        if (returnMap != null && returnMap.size() > 0) {
            String commentId = FormatUtils.toSafeString(returnMap.get("id"));
            String headImgUrl = FormatUtils.toSafeString(returnMap.get("headImgUrl"));
            String commentator = FormatUtils.toSafeString(returnMap.get("commentator"));
            String commentTime = FormatUtils.toSafeString(returnMap.get("commentTime"));
            String comment = FormatUtils.toSafeString(returnMap.get("comment"));
            String commentCount = FormatUtils.toSafeString(returnMap.get("commentCount"));
            String commentReplyURL = FormatUtils.toSafeString(returnMap.get("commentReplyURL"));
            String commentReplyCount = FormatUtils.toSafeString(returnMap.get("commentReplyCount"));
            String commentURL = FormatUtils.toSafeString(returnMap.get("commentURL"));
            String commentFloor = FormatUtils.toSafeString(returnMap.get("commentFloor"));
            violationHotPointComment = new ViolationHotPointComment();
            violationHotPointComment.setId(commentId);
            violationHotPointComment.setHeadImgUrl(headImgUrl);
            violationHotPointComment.setCommentator(commentator);
            violationHotPointComment.setCommentTime(commentTime);
            violationHotPointComment.setComment(comment);
            violationHotPointComment.setCommentCount(commentCount);
            // hpId is the id passed in by the caller, while setId takes the comment's own id from
            // the response.
            violationHotPointComment.setHpId(id);
            violationHotPointComment.setCommentReplyURL(commentReplyURL);
            violationHotPointComment.setCommentReplyCount(commentReplyCount);
            violationHotPointComment.setCommentURL(commentURL);
            violationHotPointComment.setCommentFloor(commentFloor);
        }
        return violationHotPointComment;
    }

}
