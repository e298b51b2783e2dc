package com.talvalio.http.network;

import android.text.TextUtils;

import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Adding a car and the driving-licence score records of the account.
 */
public class AddCarApi extends BaseApi {

    /**
     * Reply data: carId, updateTime, isCorrect ("1") and violationList (the car's violations).
     */
    public static BaseResponse addCar(Car car) {
        Map<String, Object> params = accountParams();
        params.put(CarNetManager.CAR_TYPE, car.getCartype());
        params.put(CarNetManager.CAR_NUMBER, car.getCarnumber());
        params.put(CarNetManager.CAR_CODE, car.getCarcode());
        params.put(CarNetManager.ENGINE_NUMBER, car.getEnginenumber());
        params.put(CarNetManager.OWNER_PHONE, car.getOwnerphone());
        params.put(CarNetManager.REMARK, car.getRemark());
        params.put(CarNetManager.NOTICE_FLAG, car.getNoticeFlag());
        params.put(CarNetManager.PHONE_NUMBER, car.getPhoneNumber());
        params.put(CarNetManager.CHANNEL, car.getChannel());
        String carModelId = car.getCarModel() == null ? null : car.getCarModel().getModelId();
        if (!TextUtils.isEmpty(carModelId) && !"-1".equals(carModelId)) {
            params.put(CarNetManager.CAR_MODEL_ID, carModelId);
        }
        return request(params, "appgw.service.car.addCar");
    }

    /**
     * Queries the remaining score of a driving licence and stores it as a score record of the account.
     */
    public static BaseResponse queryLicenseScore(String drivingLicenseNo, String archiveNo) {
        Map<String, Object> params = accountParams();
        params.put("drivingLicenseNo", drivingLicenseNo);
        params.put("archiveNo", archiveNo);
        return request(params, "appgw.service.car.queryLicenseScore");
    }

    public static BaseResponse deleteScore(String id) {
        Map<String, Object> params = accountParams();
        params.put("id", id);
        return request(params, "appgw.service.car.deleteLicenseScore");
    }

    private static Map<String, Object> accountParams() {
        Map<String, Object> params = new HashMap<>();
        params.put(accountIdKey, UserManager.getUser().getAccountId());
        params.put(deviceIdKey, UserManager.getUser().getDeviceId());
        return params;
    }
}
