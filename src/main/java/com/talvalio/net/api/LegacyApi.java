package com.talvalio.net.api;

import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.common.constant.LicenceType;
import com.talvalio.common.constant.VerifyStatus;
import com.talvalio.http.network.BaseApi;
import com.talvalio.model.ApiResponse;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.LicenceResult;

import java.util.Map;

/**
 * Older order, pay, licence and comment clients, sent as gateway commands.
 */
class LegacyApi extends BaseApi {

    static ApiResponse send(Map<String, Object> params, String command) {
        BaseResponse response = request(params, command);
        ApiResponse result = new ApiResponse();
        result.setCode(response.getCode());
        result.setMsg(response.getMsg());
        result.setData(response.getData());
        return result;
    }

    /**
     * Reads a stored licence: data.imageData (Base64 picture) and data.status ("0".."3"); null on failure.
     */
    static LicenceResult getLicence(Map<String, Object> params, LicenceType type) {
        params.put("licenceType", type.name());
        BaseResponse response = request(params, "appgw.service.licence.get");
        if (!"1000".equals(response.getCode())) {
            return null;
        }
        LicenceResult result = new LicenceResult();
        result.setImageData(FormatUtils.toSafeString(response.getData().get("imageData")));
        result.setStatus(VerifyStatus.getCertificateStatusByNumberStr(
                FormatUtils.toSafeString(response.getData().get("status"))));
        return result;
    }
}
