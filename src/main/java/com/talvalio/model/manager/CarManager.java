/*
 * Keeps the user's cars in a table reached through OrmHelper and caches the whole list behind a
 * SoftReference, newest add_time first. Each write runs in a transaction and reloads the cache
 * inside it, so later getCars calls see the change. When the reference has been cleared, getCars
 * reloads the list on demand. The lookup helpers all scan this cached list. A separate static
 * list, listCacheCar, holds a snapshot that cacheCarList stores and hands back.
 */
package com.talvalio.model.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.dao2.OrmHelper;
import com.talvalio.model.entity.Car;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CarManager {
	private final static String TAG = "CarManager";
	/**
	 * Null until the first load. The garbage collector may clear the referenced list under memory
	 * pressure.
	 */
	private static SoftReference<List<Car>> mCarsSoftReference = null;
	/**
	 * 添加一个车辆
	 */
	public static int addCar(final Car car) {

		try {
			// Returns 1 on success. Any exception from the insert or the transaction is logged and
			// turned into -1.
			int addRet = OrmHelper.getInstance().runInTransaction(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					OrmHelper.getInstance().create(car);
					resetMemoryCarsFromDb();
					return 1;
				}
			}).intValue();
			return addRet;
		} catch (Exception e) {
			LogUtils.logErrorThrowable("A Exception accur when addCar by ormlite", e);
		}
		return -1;
	}

	/**
	 * 更新车辆信息
	 */
	public static int updateCar(final Car car) {

		try {
			int updateRet = OrmHelper.getInstance().runInTransaction(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					OrmHelper.getInstance().update(car);
					resetMemoryCarsFromDb();
					return 1;
				}
			}).intValue();
			return updateRet;
		} catch (Exception e) {
			LogUtils.logErrorThrowable("A Exception accur when updateCar by ormlite", e);
		}
		return -1;
	}

	/**
	 * 获取所有车辆
	 */
	@NonNull
	public static List<Car> getCars() {

		// get() is called twice, and the list may be cleared between the two calls. The null check
		// below then turns that case, or a failed reload, into an empty list that is not cached.
		List<Car> cars = mCarsSoftReference != null && mCarsSoftReference.get() != null ? mCarsSoftReference.get()
				: resetMemoryCarsFromDb();

		if (cars == null) {
			cars = new ArrayList<>();
		}

		return cars;
	}

	@Nullable
	private static List<Car> resetMemoryCarsFromDb() {
		List<Car> resetCars = null;
		try {
			// Passing false to orderBy sorts add_time in descending order, so the newest car comes
			// first.
			resetCars = OrmHelper.getInstance().queryBuilder(Car.class).orderBy("add_time", false).query();
		} catch (Exception e) {
			LogUtils.logErrorTagged(TAG, "A Exception accur when getCars() by ormlite", e);
		}
		// When the query fails, the previous cached reference is kept as it was.
		if (resetCars != null) {
			mCarsSoftReference = new SoftReference<>(resetCars);
		}

		return resetCars;
	}

	@NonNull
	public static Car getCar(String carId){
		Car car = getCarReturnNull(carId);

		// Never returns null: an unknown id yields a new blank Car that is not stored.
		return car == null? new Car() : car;
	}

	@Nullable
	public static Car getCarReturnNull(String carId) {
		List<Car> cars = getCars();
		if (cars != null) {
			for (Car car : cars) {
				// Each cached car must have a non-null id, because equals is called on it.
				if (car.getCarId().equals(carId)) {
					return car;
				}
			}

		}

		return null;
	}

	public static String getCarIdByCarNumber(String carNumber) {
		List<Car> cars = getCars();
		Car car = null;
		if (cars != null) {
			for (Car car2 : cars) {
				if (car2.getCarnumber().equals(carNumber)) {
					car = car2;
					break;
				}
			}
			// Returns the id of the first car with that number, or "" when none matches.
			return FormatUtils.toSafeString(car != null ? (Object) car.getCarId() : (Object) "");
		}
		return FormatUtils.toSafeString(car != null ? (Object) car.getCarId() : (Object) "");
	}

	/**
	 * 删除某辆车
	 */
	public static void deleteCar(String carId) {
		try {
			OrmHelper.getInstance().runInTransaction(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					Map<String, Object> fieldValues = new HashMap<String, Object>();
					// Matches on the car_id column and deletes only the first row found.
					// Afterwards the cache is reloaded.
					fieldValues.put("car_id", carId);
					List<Car> carList = OrmHelper.getInstance().queryForFieldValues(fieldValues, Car.class);
					if (carList != null && carList.size() > 0) {
						Car car = carList.get(0);
						if (car != null) {
							OrmHelper.getInstance().delete(car);
							resetMemoryCarsFromDb();
						}
					}
					return null;
				}
			});

		} catch (SQLException e) {
			LogUtils.logErrorTagged(TAG, "A Exception accur when deleteCar(String carid) by ormlite", e);
		}
	}

	/**
	 * 重置所有的车辆信息
	 * 
	 * @param cars
	 * @return ，重置结果 true：success,false;failed
	 */
	public static boolean resetCars(final List<Car> cars) {
		try {
			boolean reseResult = (Boolean) OrmHelper.getInstance().runInTransaction(new Callable<Object>() {
				@Override
				public Boolean call() throws Exception {
					// The table is rebuilt and filled from the given list within one transaction.
					// A SQLException is logged and returns false.
					OrmHelper.getInstance().recreateTable(Car.class);
					OrmHelper.getInstance().createAll(cars);
					resetMemoryCarsFromDb();
					return true;
				}
			});
			return reseResult;
		} catch (SQLException e) {
			LogUtils.logErrorTagged(TAG, "A Exception accur when resetCars by ormlite", e);
		}
		return false;
	}

	/**
	 * 获取car number 列表，using "|" link the car numbers
	 */
	public static String getCarNumbers() {
		String carNumbers = "";
		List<Car> cars = CarManager.getCars();
		if (cars != null) {
			int carSize = cars.size();
			for (int i = 0; i < carSize; i++) {
				Car car = cars.get(i);
				if (i == carSize - 1) {
					carNumbers = carNumbers + car.getCarnumber();
				} else {
					carNumbers = carNumbers + car.getCarnumber() + "|";
				}
			}
		}
		return carNumbers;
	}

	private static List<Car> listCacheCar = new ArrayList<Car>();

	/**
	 * With isCache true, the method copies carList into the static list and returns null. With
	 * false, it returns a copy and clears the static list, so a second call returns an empty list
	 * until the next store.
	 */
	public static List<Car> cacheCarList(List<Car> carList, boolean isCache) {
		if (isCache) {
			listCacheCar.clear();
			listCacheCar.addAll(carList);
			return null;
		} else {
			List<Car> result = new ArrayList<Car>();
			result.addAll(listCacheCar);
			listCacheCar.clear();
			return result;
		}
	}

	@Nullable
	public static Car getEarliestCar() {
		Car result = null;
		List<Car> cars = getCars();

		for (Car car : cars) {
			// Keeps the car with the smallest parsed add time. On a tie the earlier car in the
			// list wins, and an empty list returns null.
			if (result == null
					|| DateUtils.parseMillis("yyyy-MM-dd HH:mm:ss", result.getAddTime())
					> DateUtils.parseMillis("yyyy-MM-dd HH:mm:ss", car.getAddTime()) ) {
				result = car;
			}
		}
		return result;
	}
}
