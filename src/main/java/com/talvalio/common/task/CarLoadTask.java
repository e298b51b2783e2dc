/*
 * Looks up a car by key in the local CarManager store on a background thread, runs the car list
 * query once if the key is missing, and reports to the callback on the UI thread with a success
 * flag set when a car was found.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.talvalio.http.network.CarNetManager;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;

public class CarLoadTask extends AsyncTask<Void, Void, Car> {

	public interface CarLoadCallback {
		void onCarResult(boolean isSuccess, Car car);
	}

	private String carKey = "";
	private CarLoadCallback callback;

	public CarLoadTask(String carKey, CarLoadCallback callback) {
		this.carKey = carKey;
		this.callback = callback;
	}

	@Override
	protected Car doInBackground(Void... params) {
		return loadCar(params);
	}

	@Override
	protected void onPostExecute(Car car) {
		onCarLoaded(car);
	}

	protected Car loadCar(final Void... params) {

		Car car = CarManager.getCarReturnNull(carKey);
		if (car == null) {
			// 如果不存在，重新取一下数据后get一次
			CarNetManager.queryCarInfoList(true);
			// A second lookup after the list query; null here means the key is absent even after
			// the query.
			car = CarManager.getCarReturnNull(carKey);
		}
		return car;
	}

	protected void onCarLoaded(Car result) {
		super.onPostExecute(result);
		// The success flag is simply whether a car was found, and the car passed on failure is
		// null.
		if (result == null) {
			callback.onCarResult(false, result);
		} else {
			callback.onCarResult(true, result);
		}
	}
}
