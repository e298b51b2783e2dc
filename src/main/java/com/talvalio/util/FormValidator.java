/*
 * Validates vehicle and contact form input and does small float arithmetic clamped at zero. The
 * two validate methods check fields in a fixed order. They toast a message for the first failing
 * field on the given Activity and return false, or return true when all checks pass. A required
 * length of 0 disables that length check, and null or empty fields become empty strings so the
 * length checks can run.
 */
package com.talvalio.util;

import android.app.Activity;
import android.text.TextUtils;

import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.config.CarConfig;

import java.util.regex.Pattern;

/**
 * The util class for all kinds of form related valid.
 */
public class FormValidator {
	
	public static String subtractAmounts(String amountToAdd, String amountAdded,
			String amountUsed) {
		
		// Unparsable amounts count as 0. For example "10", "5", "20" gives 10 + 5 - 20 = -5, which
		// is clamped to 0 and returned as "0.0".
		float amount1 = CastUtils.castToFloat(amountToAdd, 0.0F);
		float amount2 = CastUtils.castToFloat(amountAdded, 0.0F);
		float amount3 = CastUtils.castToFloat(amountUsed, 0.0F);
		float sum = amount1 + amount2 - amount3;
		sum = sum < 0 ? 0 : sum;
		return String.valueOf(sum);
		
	}
	
	public static boolean validateCarForm(String phoneNumber,
			String carNumber, int prefixLength, String carCode, int carCodeLength,
			String carEngineNum, int carEngineNumLength, Activity activity) {
		// valid carNumber
		if(TextUtils.isEmpty(carNumber)) {
			carNumber = "";
		}
		int smallLength = carNumber.length();
		//when length is 0, means no limit, else check if valid
		//Valid car number at the first
		if(0 != prefixLength && smallLength < prefixLength) {
			// A required prefix length of at least CarConfig.carNumberLength() gets the
			// full-number hint; a shorter requirement gets the generic car-number error.
			if(prefixLength>=CarConfig.carNumberLength()) {
				ToastUtils.showShortRes(activity, R.string.hint_engine_car_number);
			} else
				ToastUtils.showShort(activity, activity.getString(R.string.hint_car_number_error));
			
			return false;
		}
		
		// Runs even when the length check is disabled, so an empty car number is still tested by
		// CarConfig.isValidProvincePrefix.
		if(!CarConfig.isValidProvincePrefix(carNumber)) {
			ToastUtils.showShortRes(activity, R.string.hint_car_number_error);
			return false;
		}
		
		if(TextUtils.isEmpty(carCode)) {
			carCode="";
		}
		if(0 != carCodeLength && carCode.length()<carCodeLength) {
			if(carCodeLength>=CarConfig.carCodeLength())
				ToastUtils.showShortRes(activity, R.string.hint_car_entire_code);
			else
				ToastUtils.showShort(activity, activity.getString(
										R.string.hint_car_code_count_error,
										String.valueOf(carCodeLength)));
			return false;
		}
		
		if(TextUtils.isEmpty(carEngineNum)) {
			carEngineNum="";
		} 
		if(0 != carEngineNumLength && carEngineNum.length()<carEngineNumLength) {
			// When the required engine length equals CarConfig.principleEngineLength(), input of 6
			// or more characters passes even if it is shorter than required, and only fewer than 6
			// fails. Any other required length must be met in full.
			if(carEngineNumLength==CarConfig.principleEngineLength()){
				if(carEngineNum.length()<6){
					ToastUtils.showShortRes(activity, R.string.hint_car_entire_engine_number);
					return false;
				}
			}else{
				ToastUtils.showShort(activity, activity.getString(
										R.string.hint_car_engine_number_count,
										String.valueOf(carEngineNumLength)));
				return false;
			}
		}
		
		// The phone number is checked last, so its toast appears only after all vehicle fields
		// pass.
		if(!CommonUtil.isMobileNumber(phoneNumber)) {
			ToastUtils.showShort(activity, MainApplication.loadString(R.string.correct_cellphone));
			return false;
		}
		
		return true;
	}
	
	public static boolean validateEngineForm(String headCarNumberText, 
			int prefixLength, String carCode, int carCodeLength,
			String newText, int carEngineNumLength, Activity activity) {
		// valid carNumberHeadText
		if(TextUtils.isEmpty(headCarNumberText)) {
			headCarNumberText = "";
		}
		int samallLength = headCarNumberText.length();
		//when length is 0, means no limit, else check if valid
		//Valid car number at the first
		if(0 != prefixLength && samallLength<prefixLength ) {
			ToastUtils.showShort(activity, activity.getString(R.string.hint_engine_car_number));
			
			return false;
		}

		if(!CarConfig.isValidProvincePrefix(headCarNumberText)) {
			ToastUtils.showShortRes(activity, R.string.hint_engine_car_number);
			return false;
		}
		
		// valid carEngineNumHeadText
		if(TextUtils.isEmpty(newText)) {
			newText="";
		} 
		// Unlike validateCarForm, the engine number is checked here before the car code, and no
		// phone number is checked at all.
		if(0 != carEngineNumLength && newText.length()<carEngineNumLength) {
			if(carEngineNumLength==CarConfig.principleEngineLength()){
				if(newText.length()<6){
					ToastUtils.showShortRes(activity, R.string.hint_car_entire_engine_number);
					return false;
				}
			}else{
				ToastUtils.showShort(activity, activity.getString(R.string.
						hint_car_engine_number_count,String.valueOf(carEngineNumLength)));
				return false;
			}
		}
		
		if(TextUtils.isEmpty(carCode)) {
			carCode="";
		}
		if(0 != carCodeLength && carCode.length()<carCodeLength) {
			if(carCodeLength>=CarConfig.carCodeLength())
				ToastUtils.showShortRes(activity, R.string.hint_car_entire_code);
			else
				ToastUtils.showShort(activity, activity.getString(
										R.string.hint_car_code_count_error,
										String.valueOf(carCodeLength)));
			return false;
		}
		
		return true;
	}

	/**
	 * @Title: isAlphanumeric
	 * @Description: 判断字符串是否由数字和字母组成
	 * @param str
	 * @return 若为空或全为数字或字母或数字和字母组成返回true，否则返回false
	 */
	public static boolean isAlphanumeric(String str) {
		// A null or empty string counts as valid.
		if (TextUtils.isEmpty(str)) {
			return true;
		}
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
		return pattern.matcher(str).matches();
	}
	
	public static float addNonNegative(float f1, float f2) {
		float sum = f1 + f2;
		// Negative sums clamp to 0; for example 3 + -5 gives 0.
		return sum < 0 ? 0 : sum;
	}

	public static float addSubtractNonNegative(float f1, float f2, float f3) {
		float sum = f1 + f2 - f3;
		return sum < 0 ? 0 : sum;
	}
	
}
