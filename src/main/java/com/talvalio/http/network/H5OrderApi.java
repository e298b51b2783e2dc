/*
 * Sends H5 order requests and returns the parsed BaseResponse without checking its code. Each
 * method puts a command name and a params map into the map returned by addCommonParams, serialises
 * it with JsonUtil, posts it as plain text to getServerUrl through ProtocolUtil.requestPlain and
 * parses the reply.
 */
package com.talvalio.http.network;

import com.talvalio.model.BaseResponse;
import com.talvalio.util.HttpUtil.ProtocolUtil;

import java.util.HashMap;
import java.util.Map;

public class H5OrderApi extends BaseApi {
    /**
     * Parameter key names for H5 order data; uploadPicture sends its image text and id under
     * DATA_BASE64 and ID.
     */
    public static final String DATA_BASE64 = "dataBase64";
    public static final String ID = "id";
    public static final String SIGN = "sign";
    public static final String EX_ORDER_ID = "exOrderId";
    public static final String CREATE_DATE = "createDate";
    public static final String ORDER_TITLE = "orderTitle";
    public static final String URL = "url";
    public static final String ORDER_STATUS = "orderStatus";
    public static final String ORDER_AMOUNT = "orderAmount";
    public static final String PAY_AMOUNT = "payAmount";
    public static final String PRE1 = "pre1";
    public static final String PRODUCT_ID = "productID";
    public static final String PRODUCT_TYPE = "productType";
    public static final String PRE_IOC = "preIoc";
    public static final String PRE_TITLE = "preTitle";
    public static final String PRE_URL = "preUrl";
    public static final String PRE_STATUS = "preStatus";
    public static final String PRE_AMOUNT = "preAmount";
    public static final String PRE_NUM = "preNum";
    public static final String PRE_EXTENSION = "preExtension";
    public static final String PRE_ACCORDING = "preAccording";
    public static final String PAY_MONEY = "payMoney";
    public static final String HTML_DATA = "htmldata";
    public static final String RESULT = "result";
    public static final String DATA = "data";

    /**
     * Wraps the caller's string under the key "data" inside params, so the server receives it as
     * one opaque value.
     */
    public static BaseResponse postH5Data(String data) {
        Map<String, Object> map = new HashMap<String, Object>();

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("data", data);

        Map<String, Object> Map = addCommonParams(map);
        Map.put("command", "Order.Service.H5OrderService.commonH5Biz");
        Map.put("params", paramMap);

        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }

    /**
     * Sends the base64 text and the id together in one params map; neither is checked for null or
     * size here.
     */
    public static BaseResponse uploadPicture(String id, String dataBase64) {
        Map<String, Object> map = new HashMap<String, Object>();

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(DATA_BASE64, dataBase64);
        paramMap.put(ID, id);

        Map<String, Object> Map = addCommonParams(map);
        Map.put("command", "Order.Service.H5OrderService.uploadPicture");
        Map.put("params", paramMap);

        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }

    /**
     * 获取h5签名参数
     */
    public static BaseResponse getH5PaySign(Map<String, Object> params) {
        // Unlike the other two calls, the caller's map is placed under params before
        // addCommonParams is applied, and it is sent as given rather than built here.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("params", params);
        Map<String, Object> Map = addCommonParams(map);
        Map.put("command", "appgw.service.h5Order.getH5PaySign");

        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }
}
