package com.talvalio.net.api;

import com.talvalio.common.constant.LicenceType;
import com.talvalio.model.ApiResponse;
import com.talvalio.model.LicenceResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a driving licence to a car and reads the car's vehicle licence.
 */
public class BindingApi extends LegacyApi {

    public static ApiResponse bindDrivingLicense(String carId, String carNumber, String licenseNo,
                                                 String fileNo, String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("carId", carId);
        params.put("carNumber", carNumber);
        params.put("drivingLicenseNo", licenseNo);
        params.put("archiveNo", fileNo);
        params.put("phoneNumber", phone);
        return send(params, "appgw.service.licence.bind");
    }

    public static LicenceResult getDrivingLicense(String carId, String carNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("carId", carId);
        params.put("carNumber", carNumber);
        return getLicence(params, LicenceType.DRIVING_LICENSE);
    }
}
