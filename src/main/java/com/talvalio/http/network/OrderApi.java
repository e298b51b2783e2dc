/*
 * Builds gateway requests for an order's external payment status and for a car's
 * supplementary-material requirements, and parses the requirement list from a response. Both query
 * methods assemble the common envelope with command and params, post it through requestPlain and
 * parse the reply into a BaseResponse. parseRequirementList converts the response's
 * requirementList into AddOrderMaterial objects through a JSON round trip.
 */
package com.talvalio.http.network;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.talvalio.model.AddOrderMaterial;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;
import com.talvalio.pay.PayManager;
import com.talvalio.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderApi extends BaseApi {


    public static final String LOG_TAG = OrderApi.class.getSimpleName();

    public static final String ORDER_ID_KEY = "orderId";
    public static final String ORDER_TYPE_KEY = "orderType";
    public static final String PAY_TYPE_KEY = "payType";

    public static final String PAY_SIGN_KEY = "paySign";


    public static final String CAR_ID_KEY = "carId";
    public static final String CAR_NUMBER_KEY = "carNumber";



    /***
     * 获取支付结果
     * @param type
     * @param orderId
     * @param pt
     * @return
     */
    public static BaseResponse queryOuterPayStatus(String type, String orderId, PayManager.PayType pt) {
        Map returnValue = new HashMap<>();
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put(ORDER_ID_KEY, orderId);
        parameterMap.put(ORDER_TYPE_KEY, type);
        // The pay type is sent as the enum's codeStr, so pt must not be null.
        parameterMap.put(PAY_TYPE_KEY, pt.codeStr());
        returnValue = addCommonParams(returnValue);
        returnValue.put("command", "appgw.service.pay.getOuterPayStatus");
        returnValue.put("params", parameterMap);
        String strResult = HttpUtil.ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(returnValue));
        //json解析成BaseResponse
        return HttpUtil.ProtocolUtil.parseBaseResponse(strResult);
    }


    /**
     * Never returns null: a code other than "1000", a missing requirementList or any exception
     * during conversion all give an empty list.
     */
    public static @NonNull List<AddOrderMaterial> parseRequirementList(BaseResponse baseResponse) {
        List<AddOrderMaterial> materials = null;
        try {
            if ("1000".equals(baseResponse.getCode())) {
                Map<String, Object> returnMap = baseResponse.getData();
                if (returnMap != null && returnMap.containsKey("requirementList")) {
                    // The data value is already parsed into generic maps, so it is serialized back
                    // to JSON and read again with a TypeToken to get typed AddOrderMaterial
                    // objects.
                    String jsonStr = JsonUtil.toJson(returnMap.get("requirementList"));
                    Type type = new TypeToken<List<AddOrderMaterial>>() {
                    }.getType();
                    materials = JsonUtil.fromJson(jsonStr, type);
                }
            }
        } catch (Exception e) {
            // The exception is logged with an empty message and swallowed, so the caller gets the
            // empty fallback list instead of an error.
            LogUtils.logErrorThrowable("", e);
        }
        if (materials == null) {
            materials = new ArrayList<AddOrderMaterial>();
        }
        return materials;
    }

    /***
     * 获取补充材料数据
     * @param carId
     * @return
     */
    public static BaseResponse queryCarRequirement(String carId) {
        Map returnValue = new HashMap<>();
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        // The account id comes from the current user, while the car id is the caller's argument.
        parameterMap.put("accountId", UserManager.getUser().getAccountId());
        parameterMap.put("carId", carId);
        returnValue = addCommonParams(returnValue);
        returnValue.put("command", "appgw.service.car.getCarRequirement");
        returnValue.put("params", parameterMap);
        String strResult = HttpUtil.ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(returnValue));
        //json解析成BaseResponse
        return HttpUtil.ProtocolUtil.parseBaseResponse(strResult);
    }
}
