/*
 * Maps a car to the ORMLite table "Car", keyed by a caller-supplied string carId rather than a
 * generated one. The car model is held as Gson JSON text in a single column: the constructor seeds
 * it with CarModelSelectManager.genOtherCarModel(), and getCarModel and setCarModel convert it on
 * every call. Plate numbers are uppercased on the way in and split after their first two
 * characters for display. isEquals compares the user-entered identity fields and the model to tell
 * whether two records describe the same car. The owner and driving-licence fields carry no
 * @DatabaseField, so ORMLite leaves them out of the table.
 */
package com.talvalio.model.entity;

import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.common.constant.VerifyStatus;
import com.talvalio.model.CarModel;
import com.talvalio.model.manager.CarModelSelectManager;
import com.talvalio.util.CommonUtil;

import java.io.Serializable;

/**
 * @类名：Car
 * @功能：本地车辆信息表(数据库)
 */
@DatabaseTable(tableName = "Car")
public class Car implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized Car objects still deserialize after field changes,
	 * as long as this value stays the same.
	 */
	private static final long serialVersionUID = -6657651949558839899L;

	public static final String CAR_ERROR = "2";
	public static final String CAR_CORRECT = "1";

	// 列名
	public static final String COLUMN_CARID = "car_id";
	public static final String COLUMN_CARNUMBER = "car_number";
	public static final String COLUMN_CARCODE = "car_code";
	public static final String COLUMN_PHONE_NUMBER = "phone_number";//车主手机号
	public static final String COLUMN_ENGINENUMBER = "engine_number";
	public static final String COLUMN_CARTYPE = "car_type";
	public static final String COLUMN_REMARK = "remark";
	public static final String COLUMN_OWNERPHONE = "owner_phone";
	public static final String COLUMN_UPDATE_TIME = "update_time";
	public static final String COLUMN_IS_CAR_CORRECT = "is_car_correct";// 车辆信息是否正确校验
	/**
	 * Column names mix snake_case and camelCase; each string must match the existing table
	 * exactly, so it is the literal rather than the style that counts.
	 */
	public static final String COLUMN_VEHICLE_LICENSE_FIRST_IMG_URL = "vehicle_license_first_img_uRL";// 行驶证正面
	public static final String COLUMN_VEHICLE_LICENSE_SECOND_IMG_URL = "vehicleLicenseSecondImgURL";// 行驶证反面
	public static final String COLUMN_NOTICE_FLAG = "notice_flag";// 消息提醒标志
	public static final String COLUMN_CERTIFICATE_STATUS = "certificate_status";// 车辆证件审核状态
	public static final String COLUMN_ADD_TIME = "add_time";// 添加车辆的时间戳
	public static final String COLUMN_CAR_MODEL = "carModel";// 车辆型号

	/**
	 * 车辆id
	 */
	@DatabaseField(columnName = COLUMN_CARID, id = true)
	private String carId;

	/**
	 * 车型，以JSON保存
	 */
	@DatabaseField(columnName = COLUMN_CAR_MODEL)
	private String carModel;

	/**
	 * 车辆类型id
	 */
	@DatabaseField(columnName = COLUMN_CARTYPE)
	private String cartype;

	/**
	 * 车牌号
	 */
	@DatabaseField(columnName = COLUMN_CARNUMBER)
	private String carnumber;

	/**
	 * 车架号
	 */
	@DatabaseField(columnName = COLUMN_CARCODE)
	private String carcode;

	/**
	 * 发动机号
	 */
	@DatabaseField(columnName = COLUMN_ENGINENUMBER)
	private String enginenumber;

	/**
	 * 备注
	 */
	@DatabaseField(columnName = COLUMN_REMARK)
	private String remark;

	/**
	 * 电话
	 */
	@DatabaseField(columnName = COLUMN_OWNERPHONE)
	private String ownerphone;

	/**
	 * 车主手机号
	 */
	@DatabaseField(columnName = COLUMN_PHONE_NUMBER)
	private String phoneNumber;

	/**
	 * With no columnName, ORMLite uses the field name, so this column is "channel".
	 */
	@DatabaseField
	private String channel;

	/**
	 * 车辆证件的审核状态
	 */
	@DatabaseField(columnName = COLUMN_CERTIFICATE_STATUS)
	private VerifyStatus certificateStatus;

	/**
	 * 车辆信息是否正确
	 */
	@DatabaseField(columnName = COLUMN_IS_CAR_CORRECT)
	private boolean isCarCorrect;

	/**
	 * 最后一次更新该车辆的时间
	 */
	@DatabaseField(columnName = COLUMN_UPDATE_TIME)
	private String updateTime;

	/**
	 * 添加车辆的时间
	 */
	@DatabaseField(columnName = COLUMN_ADD_TIME)
	private String addTime;

	/**
	 * 行驶证正面
	 */
	@DatabaseField(columnName = COLUMN_VEHICLE_LICENSE_FIRST_IMG_URL)
	private String vehicleLicenseFirstImgURL;

	/**
	 * 行驶证反面
	 */
	@DatabaseField(columnName = COLUMN_VEHICLE_LICENSE_SECOND_IMG_URL)
	private String vehicleLicenseSecondImgURL;

	/**
	 * 用于是否消息提醒
	 */
	@DatabaseField(columnName = COLUMN_NOTICE_FLAG)
	private String noticeFlag;

	/**
	 * ORMLite creates loaded rows through this no-arg constructor, so the default model JSON is
	 * set first and then replaced by the stored column value; a brand-new Car keeps the default
	 * until setCarModel is called.
	 */
	public Car() {
		carModel = AppUtils.createGson().toJson(CarModelSelectManager.genOtherCarModel(), CarModel.class);
	}

	public String getCarId() {
		return carId;
	}

	/**
	 * Parses the JSON again on each call, so the returned object is a new copy; changing it does
	 * not update the stored text until it is passed back to setCarModel.
	 */
	public CarModel getCarModel() {
		return AppUtils.createGson().fromJson(carModel, CarModel.class);
	}

	public void setCarModel(CarModel carModel) {
		this.carModel = AppUtils.createGson().toJson(carModel, CarModel.class);
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public String getCarNumberForDisp() {
		return getCarNumberForDisp(carnumber);
	}

	/**
	 * Only values longer than two characters are reformatted; null, empty, or one- and
	 * two-character values are returned as they are. Example: "AB12345" has length 7 and becomes
	 * "AB 12345".
	 */
	public static String getCarNumberForDisp(String carnumber) {
		if (!TextUtils.isEmpty(carnumber) && carnumber.length() > 2) {
			return fomatCarNumber(carnumber);
		}
		return carnumber;
	}

	/**
	 * Precondition: at least two characters, otherwise substring throws
	 * StringIndexOutOfBoundsException; exactly two characters yields the two followed by a
	 * trailing space.
	 */
	public static String fomatCarNumber(String carNumber) {
		return carNumber.substring(0, 2) + " " + carNumber.substring(2, carNumber.length());
	}

	/**
	 * Null is stored as is because toUpperCase would throw; any other value is uppercased so the
	 * stored plate and the text compared in isEquals share one letter case.
	 */
	public void setCarnumber(String carnumber) {
		if (carnumber == null) {
			this.carnumber = carnumber;
		} else {
			this.carnumber = carnumber.toUpperCase();
		}
	}

	public String getCarcode() {
		return carcode;
	}

	public void setCarcode(String carcode) {
		this.carcode = carcode;
	}

	public String getEnginenumber() {
		return enginenumber;
	}

	public void setEnginenumber(String enginenumber) {
		this.enginenumber = enginenumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOwnerphone() {
		return ownerphone;
	}

	public void setOwnerphone(String ownerphone) {
		this.ownerphone = ownerphone;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public VerifyStatus getCertificateStatus() {
		return certificateStatus;
	}

	public void setCertificateStatus(VerifyStatus certificateStatus) {
		this.certificateStatus = certificateStatus;
	}

	public boolean isCarCorrect() {
		return isCarCorrect;
	}

	public void setCarCorrect(boolean isCarCorrect) {
		this.isCarCorrect = isCarCorrect;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Reads "0" when the flag is null or empty, so callers never see a missing value; isOpenedPush
	 * tests the raw field and treats the same missing cases as off.
	 */
	public String getNoticeFlag() {
		return TextUtils.isEmpty(this.noticeFlag) ? "0" : this.noticeFlag;
	}

	public void setNoticeFlag(String noticeFlag) {
		this.noticeFlag = noticeFlag;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Only the exact text "1" counts as enabled, so "0", null, empty or any other value returns
	 * false.
	 */
	public boolean isOpenedPush() {
		return "1".equals(noticeFlag);
	}

	/**
	 * Prints the raw model JSON text rather than a parsed CarModel, and uses the raw noticeFlag
	 * rather than the "0" default from getNoticeFlag.
	 */
	public @Override
	String toString() {
		return "Car{" +
				"carId='" + carId + '\'' +
				", cartype='" + cartype + '\'' +
				", carnumber='" + carnumber + '\'' +
				", carcode='" + carcode + '\'' +
				", enginenumber='" + enginenumber + '\'' +
				", remark='" + remark + '\'' +
				", ownerphone='" + ownerphone + '\'' +
				", channel='" + channel + '\'' +
				", certificateStatus=" + certificateStatus +
				", carModel='" + carModel + '\'' +
				", updateTime='" + updateTime + '\'' +
				", addTime=" + addTime +
				", isCarCorrect=" + isCarCorrect +
				", vehicleLicenseFirstImgURL='" + vehicleLicenseFirstImgURL + '\'' +
				", vehicleLicenseSecondImgURL='" + vehicleLicenseSecondImgURL + '\'' +
				", noticeFlag='" + noticeFlag + '\'' +
				", phoneNumber='" + phoneNumber + '\'' +
				'}';
	}

	/**
	 * Returns false for null; otherwise it requires carnumber, carcode, enginenumber and remark to
	 * match through CommonUtil.equalsTrimmed, and the two parsed models to be equal. carId, phone
	 * numbers, status, times and image URLs are ignored, so two records with different ids can
	 * still count as equal. Each getCarModel call parses JSON again, so the model check parses
	 * this car's text up to twice.
	 */
	public boolean isEquals(Car otherCar) {
		if (otherCar == null)
			return false;
		return (CommonUtil.equalsTrimmed(this.carnumber, otherCar.getCarnumber())
				&& CommonUtil.equalsTrimmed(this.carcode, otherCar.getCarcode())
				&& CommonUtil.equalsTrimmed(this.enginenumber, otherCar.getEnginenumber())
				&& CommonUtil.equalsTrimmed(this.remark, otherCar.getRemark())
				&& (this.getCarModel() != null ? this.getCarModel().equals(otherCar.getCarModel())
				: otherCar.getCarModel() == null));
	}

	public String getVehicleLicenseFirstImgURL() {
		return vehicleLicenseFirstImgURL;
	}

	public void setVehicleLicenseFirstImgURL(String vehicleLicenseFirstImgURL) {
		this.vehicleLicenseFirstImgURL = vehicleLicenseFirstImgURL;
	}

	public String getVehicleLicenseSecondImgURL() {
		return vehicleLicenseSecondImgURL;
	}

	public void setVehicleLicenseSecondImgURL(String vehicleLicenseSecondImgURL) {
		this.vehicleLicenseSecondImgURL = vehicleLicenseSecondImgURL;
	}

	public String getAddTime() {
		return addTime;
	}

	/**
	 * addTime is stored and returned as text with no parsing, like updateTime.
	 */
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * Owner name and driving-licence details entered on the order pages; kept in memory only.
	 */
	private String owner;
	private String drivingLicense;
	private String drivingFileNumber;
	private String drivingTelephone;

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setDrivingLicense(String drivingLicense) {
		this.drivingLicense = drivingLicense;
	}

	public void setDrivingFileNumber(String drivingFileNumber) {
		this.drivingFileNumber = drivingFileNumber;
	}

	public void setDrivingTelephone(String drivingTelephone) {
		this.drivingTelephone = drivingTelephone;
	}
}
