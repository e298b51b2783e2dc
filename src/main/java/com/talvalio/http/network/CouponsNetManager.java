package com.talvalio.http.network;

import com.google.gson.reflect.TypeToken;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.SelectCouponsTempViolation;
import com.talvalio.model.entity.Coupon;
import com.talvalio.model.manager.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Coupons of the account that can be used for the given violations.
 */
public class CouponsNetManager extends BaseApi {

    public static BaseResponse getCoupons(List<SelectCouponsTempViolation> violations) {
        Map<String, Object> params = new HashMap<>();
        params.put(accountIdKey, UserManager.getUser().getAccountId());
        params.put("violations", violations);
        return request(params, "appgw.service.coupon.getCoupons");
    }

    /**
     * data.couponList as Coupon objects (keys = field names); null when the list is missing.
     */
    public static List<Coupon> parseCoupons(Map<String, Object> data) {
        Object list = data == null ? null : data.get("couponList");
        if (!(list instanceof List)) {
            return null;
        }
        return JsonUtil.fromJson(JsonUtil.toJson(list), new TypeToken<List<Coupon>>() {
        }.getType());
    }
}
