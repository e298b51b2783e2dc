/*
 * Car-related gateway calls that build their request envelope directly rather than through a
 * shared helper. The current user's account and device ids go into a nested command map.
 * addCommonParams, the command name and that map form the outer request, which is posted as JSON
 * to getServerUrl via ProtocolUtil. updateCarInfo returns the raw parsed response.
 * queryCarInfoList turns the "carList" entries into Car objects through parseCar and can replace
 * CarManager's cached cars. parseCar is also public for reuse on single car maps.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.common.constant.VerifyStatus;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.HttpUtil.ProtocolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarNetManager extends BaseApi {
	private static final String LOG_TAG = "CarNetManager";
	

	/**
	 * These two hold the same key strings as OWNER_PHONE and REMARK.
	 */
	public static final String OWNER_PHONE_COPY = "ownerPhone";
	public static final String REMARK_COPY = "remark";
	public static final String CHANNEL = "channel";

	public static final String CAR_ID = "carId";
	public static final String ENGINE_NUMBER = "engineNumber";
	public static final String CAR_CODE = "carCode";
	public static final String CAR_NUMBER = "carNumber";
	public static final String OWNER_PHONE = "ownerPhone";
	public static final String REMARK = "remark";
	public static final String NOTICE_FLAG = "noticeFlag";
	public static final String PHONE_NUMBER = "phoneNumber";
	public static final String IS_CORRECT = "isCorrect";
	public static final String DRIVING_LICENSE_ID = "drivingLicenseId";
	public static final String CAR_TYPE = "carType";
	/**
	 * Sent as the userAgent value in updateCarInfo, not as a field key.
	 */
	public static final String ANDROID = "Android";
	public static final String USER_AGENT = "userAgent";
	public static final String CAR_MODEL_ID = "carModelId";
	public static final String CAR_MODEL  = "carModel";
	public static final String CERTIFICATE_STATUS  = "certificateStatus";
	public static final String VEHICLE_LICENSE_FIRST_IMG_URL  = "vehicleLicenseFirstImgURL";
	public static final String VEHICLE_LICENSE_SECOND_IMG_URL  = "vehicleLicenseSecondImgURL";

	
	/**
	 * Sends every editable car field plus channel, app version and userAgent to updateCarInfo.
	 * Server failures are not turned into exceptions here, so the caller must check the returned
	 * response's code.
	 */
	public static BaseResponse updateCarInfo(Car car) {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> command = new HashMap<String, Object>();

		String accountId = UserManager.getUser().getAccountId();
		String deviceId = UserManager.getUser().getDeviceId();

		command.put("accountId", accountId);
		command.put("deviceId", deviceId);
		command.put(CAR_TYPE, car.getCartype());
		command.put(CAR_ID, car.getCarId());
		command.put(CAR_NUMBER, car.getCarnumber());
		command.put(CAR_CODE, car.getCarcode());
		command.put(ENGINE_NUMBER, car.getEnginenumber());
		command.put(OWNER_PHONE, car.getOwnerphone());
		command.put(REMARK, car.getRemark());
		command.put(NOTICE_FLAG, car.getNoticeFlag());
		command.put(PHONE_NUMBER, car.getPhoneNumber());
		// The server encoding is "1" for correct and "2" otherwise. parseCar maps only "1" back to
		// true.
		if (car.isCarCorrect())
			command.put(IS_CORRECT, "1");
		else
			command.put(IS_CORRECT, "2");

		// A car model id is sent only when set. Both an empty id and "-1" leave the key out
		// entirely rather than sending a blank.
		String carModelId = car.getCarModel().getModelId();
		if (!TextUtils.isEmpty(carModelId) && !"-1".equals(carModelId)) {
			command.put(CAR_MODEL_ID, carModelId);
		}

		command.put(CHANNEL, AppActionUtils.getChannel());
		command.put("version", AppActionUtils.getVersionName(MainApplication.getInstance()));
		command.put(USER_AGENT, ANDROID);
		// The map returned by addCommonParams is used from here on. The command name and nested
		// map are put after the common fields, so a common field with either key would be
		// overwritten.
		params = addCommonParams(params);
		params.put("command", "appgw.service.car.updateCarInfo");
		params.put("params", command);

		String response = ProtocolUtil.requestPlain(getServerUrl(),
				JsonUtil.toJson(params));

		BaseResponse baseResponse = ProtocolUtil
				.parseBaseResponse(response);

		return baseResponse;
	}


	/**
	 * Returns the user's cars, or null when the code is not "1000" or parsing throws. An empty or
	 * missing carList gives an empty list, not null. updateCache controls whether CarManager is
	 * reset with the result.
	 */
	public static List<Car> queryCarInfoList(boolean updateCache) {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> command = new HashMap<String, Object>();

		String accountId = UserManager.getUser().getAccountId();
		String deviceId = UserManager.getUser().getDeviceId();

		command.put("accountId", accountId);
		command.put("deviceId", deviceId);

		params = addCommonParams(params);
		params.put("command", "appgw.service.car.queryCarInfoList");
		params.put("params", command);

		String reponse = ProtocolUtil.requestPlain(getServerUrl(),
				JsonUtil.toJson(params));

		BaseResponse baseResponse = ProtocolUtil
				.parseBaseResponse(reponse);

		List<Car> model = new ArrayList<Car>();
		if (baseResponse.getCode().equals("1000")) {
			try {
				List<Map<String, Object>> list = (List<Map<String, Object>>) baseResponse
						.getData().get("carList");

				if (list != null) {
					if (list.size() > 0) {
						// Walks the server list from last to first, so the returned list is
						// reversed. For example, server order A, B, C becomes C, B, A, and that is
						// also the order passed to CarManager.
						for (int i = list.size() - 1; i >= 0; i--) {
							Car car = parseCar(list.get(i));

							model.add(car);
						}
					}
				}

				// Reached only after the whole list parsed. If anything above throws, the cache is
				// not reset and null is returned. An empty carList resets
				// the cache to no cars.
				if (updateCache) {
					CarManager.resetCars(model);
				}
			} catch (Exception ex) {
				LogUtils.logErrorTagged(LOG_TAG,
						"An error occur when get data from base response in getCarInfoList", ex);
				// Null here tells the caller the fetch failed, as distinct from an empty list
				// meaning no cars.
				model = null;
			}
		} else {
			model = null;
		}

		return model;
	}


	/**
	 * Builds a Car from a server map. Each field defaults to "" and is overwritten only when its
	 * key is present, and isCorrect defaults to false. A "carModel" value that is not a map raises
	 * ClassCastException from the cast below, which queryCarInfoList catches.
	 */
	public static Car parseCar(Map<String, Object> data) {
		String carId = "";
		String carNumber = "";
		String cartype = "";
		String carcode = "";
		String enginenumber = "";
		String remark = "";
		String ownerphone = "";
		String updateTime = "";
		String addTime = "";
		boolean isCorrect = false;
		String certificateStatus = "";
		String vehicleLicenseFirstImgURL = "";
		String vehicleLicenseSecondImgURL = "";
		String noticeFlag = "";
		String phoneNumber = "";
		String channel = "";

		Map<String , String> carModelTreeMap = null;

		if(data.containsKey(CAR_ID))
			carId = FormatUtils.toSafeString(data.get(CAR_ID));
		if(data.containsKey(CAR_NUMBER))
			carNumber = FormatUtils.toSafeString(data.get(CAR_NUMBER));
		if(data.containsKey(CAR_TYPE))
			cartype = FormatUtils.toSafeString(data.get(CAR_TYPE));
		if(data.containsKey(CAR_CODE))
			carcode = FormatUtils.toSafeString(data.get(CAR_CODE));
		if(data.containsKey(ENGINE_NUMBER))
			enginenumber = FormatUtils.toSafeString(data.get(ENGINE_NUMBER));
		if(data.containsKey(REMARK))
			remark = FormatUtils.toSafeString(data.get(REMARK));
		if(data.containsKey(OWNER_PHONE))
			ownerphone = FormatUtils.toSafeString(data.get(OWNER_PHONE));
		if(data.containsKey("updateTime"))
			updateTime = FormatUtils.toSafeString(data.get("updateTime"));
		if(data.containsKey("addTime"))
			addTime = FormatUtils.toSafeString(data.get("addTime"));
		if(data.containsKey(VEHICLE_LICENSE_FIRST_IMG_URL))
			vehicleLicenseFirstImgURL = FormatUtils.toSafeString(data.get(VEHICLE_LICENSE_FIRST_IMG_URL));
		if(data.containsKey(VEHICLE_LICENSE_SECOND_IMG_URL))
			vehicleLicenseSecondImgURL = FormatUtils.toSafeString(data.get(VEHICLE_LICENSE_SECOND_IMG_URL));
		if(data.containsKey(NOTICE_FLAG))
			noticeFlag = FormatUtils.toSafeString(data.get(NOTICE_FLAG));
		if(data.containsKey(PHONE_NUMBER))
			phoneNumber = FormatUtils.toSafeString(data.get(PHONE_NUMBER));

		// Any value other than "1", including "2" or an empty string, yields false.
		if(data.containsKey(IS_CORRECT)){
			String isCorrectNum = FormatUtils.toSafeString(data.get(IS_CORRECT));
			isCorrect = "1".equals(isCorrectNum);
		}
		if(data.containsKey(CERTIFICATE_STATUS))
			certificateStatus = FormatUtils.toSafeString(data.get(CERTIFICATE_STATUS));
		if(data.containsKey(CHANNEL))
			channel = FormatUtils.toSafeString(data.get(CHANNEL));
		// When the key is absent the map stays null, and CarApi.buildCarModel receives only nulls.
		if(data.containsKey(CAR_MODEL)){
			carModelTreeMap = (Map<String , String>)(data.get(CAR_MODEL));
		}


		Car car = new Car();

		car.setCarcode(carcode);
		car.setCarId(carId);
		car.setCarnumber(carNumber);
		car.setCartype(cartype);
		// The numeric status string is converted through VerifyStatus rather than stored raw.
		car.setCertificateStatus(VerifyStatus.getCertificateStatusByNumberStr(certificateStatus));
		car.setChannel(channel);
		car.setEnginenumber(enginenumber);
		car.setRemark(remark);
		car.setOwnerphone(ownerphone);
		car.setUpdateTime(updateTime);
		car.setAddTime(addTime);
		// Only the last argument carries data. The other five model inputs are passed as null.
		car.setCarModel(CarApi.buildCarModel(null, null, null,
				null, null, carModelTreeMap));

		car.setCarCorrect(isCorrect);
		car.setVehicleLicenseFirstImgURL(vehicleLicenseFirstImgURL);
		car.setVehicleLicenseSecondImgURL(vehicleLicenseSecondImgURL);
		car.setNoticeFlag(noticeFlag);
		car.setPhoneNumber(phoneNumber);

		return car;
	}

}
