/*
 * Stores per-car limit records through CarLimitDao and decides when they must be fetched again.
 * resetCarLimts turns a CarLimitResult into one CarLimit per content entry, each stamped with the
 * same city, query time and comment, and passes them to CarLimitDao.replaceAll. needQuery combines
 * the age of the newest stored record, judged by dateCritical, with whether every car from
 * CarManager has a limit entry. getDaliyLimts parses each record's result string into a key/value
 * map per car number.
 */
package com.talvalio.model.manager;

import android.text.TextUtils;

import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.dao2.CarLimitDao;
import com.talvalio.model.CarLimitContent;
import com.talvalio.model.CarLimitResult;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.CarLimit;
import com.talvalio.util.MiscUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarLimitManager {
	private static final String TAG ="CarLimitManager";
	/**
	 * 重置车辆限号
	 * */
	public static void resetCarLimit(List<CarLimit> limits){
		 CarLimitDao.replaceAll(limits);
	}

	/**
	 * 获取城市所有限号车
	 * */
	public static List<CarLimit> getLimtByCity(String city){
		return CarLimitDao.getByCity(city);
	}
	
	/**
	 * 获取某车限号信息
	 * */
	public static CarLimit getLimtByCarNumber(String carNumber){
		return CarLimitDao.getByCarNumber(carNumber);
	}

	/**
	 * 是否需要查询
	 */
	public static boolean needQuery(String carNumber,Date day, Map<String,Map<String, String>> daliyLimits ){
		CarLimit carLimit = CarLimitDao.getLatestByCarNumber(carNumber);
		// A query is needed when no record is stored or the stored query date is more than 5 days
		// older within the same month, or lies in another month.
		if (carLimit == null || dateCritical(DateUtils.formatDate(day,DateUtils.DATE_FORMAT),carLimit.getQueryDate(), 5)) {
			return true;
		}
		List<Car> cars = CarManager.getCars();
		// 没有车辆时也需要查询
		boolean needQuery = true;
		// One car without an entry forces a query. The flag turns false only after a car has an
		// entry, so an empty car list leaves it true.
		for (Car car : cars) {
			// With no map passed in, each car's stored record is looked up. Otherwise only
			// presence in the map counts, and an empty inner map still counts as present.
			boolean hasLimit = daliyLimits == null ? getLimtByCarNumber(car.getCarnumber()) != null : daliyLimits.get( car.getCarnumber()) != null;
			if (!hasLimit) {
				return true;
			}
			needQuery = false;
		}
		return needQuery;
	}
	/**比较时间两个时间是否是大于 days天 最近的者日期为前*/
    public static boolean dateCritical(String date,String olddays,int days){
		// Both strings must end with a two-digit day and be at least two characters long.
		// Everything before the day is compared as text, and any difference returns true at once.
		String curdate = date.subSequence(0,date.length()-2)+"";
		String olddate = olddays.subSequence(0,olddays.length()-2)+"";
		if (!curdate.equals(olddate)) {
			return true;
		}
		// A day that cannot be parsed becomes 0. For example, days 12 and 5 differ by 7, which is
		// more than 5, so the result is true. Days 10 and 5 differ by exactly 5, so the result is
		// false. A stored day later than the current one gives a negative difference and returns
		// false.
		int curday = MiscUtils.CastUtils.castToInt(date.substring(date.length()-2, date.length()),0);
		int oldday = MiscUtils.CastUtils.castToInt(olddays.substring(olddays.length()-2, olddays.length()),0);
		return curday - oldday > days  ? true : false;
	}

	/**
	 * 更新限号表
	 */
	public static List<CarLimit> resetCarLimts(CarLimitResult carLimitResult,String queryTime){

		List<CarLimit>  limits = new ArrayList<>();

		// limitContent must be non-null. An empty list still leads to replaceAll with an empty
		// list.
		for (int i = 0; i < carLimitResult.limitContent.size(); i++) {
			CarLimit carLimit = new CarLimit();
			carLimit.setLimitCity(carLimitResult.cityName);
			carLimit.setQueryDate(queryTime);
			carLimit.setCarNumber(carLimitResult.limitContent.get(i).carNumber);
			carLimit.setLimitResult(carLimitResult.limitContent.get(i).limitTail);
			carLimit.setLimitComment(carLimitResult.limitComment);
			limits.add(carLimit);
		}

		resetCarLimit(limits);

		return limits;
	}

	/**
	 * 获取当天的限号列表
	 */
	public static Map<String,Map<String, String>> getDaliyLimts(List<CarLimit> carLimits){
		// key = car number, value = entries parsed from the limit result ("key#value" separated by "|")
        Map<String,Map<String, String>> rc = new HashMap<> ();
        for (CarLimit limit : carLimits){
        	Map<String, String> limitMap = new HashMap<>();

        	if (limit == null) {
				LogUtils.logInfoTagged(TAG, "the limit info is null!");
				continue;
			}
          if (!TextUtils.isEmpty(limit.getLimitResult())) {
        	  // The result is split on a literal "|", escaped because split takes a regex. Each
        	  // piece is cut at its first "#", so every piece must contain one. For example,
        	  // "a#1|b#2" gives {a=1, b=2}, and a repeated key keeps its last value.
        	  String[] limitStr = limit.getLimitResult().split("\\|");
              for (int i = 0; i < limitStr.length; i++) {
				limitMap.put(limitStr[i].substring(0, limitStr[i].indexOf("#")),
						limitStr[i].substring(limitStr[i].indexOf("#")+1,limitStr[i].length()));
           }
		}
          // Records with an empty result still get an empty map, which needQuery treats as having
          // a limit.
          rc.put(limit.getCarNumber(), limitMap);
		}
        return rc;
	}

	/**
	 * Returns the parsed map for one car, or null when no record is stored for it.
	 */
	public static Map<String,String> getDaliyLimits(String carNumber){
		CarLimit carLimit = CarLimitManager.getLimtByCarNumber(carNumber);
		if (carLimit != null) {
			List<CarLimit> limits = new ArrayList<>();
			limits.add(carLimit);
			return CarLimitManager.getDaliyLimts(limits).get(carNumber);
		}
		return null;
	}
}
