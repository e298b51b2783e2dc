package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.talvalio.http.network.CarNetManager;
import com.talvalio.model.entity.Car;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载车辆列表异步任务
 *
 */
public class LoadCarListTask extends AsyncTask<String, Integer, Object> {
    public static final String TAG = LoadCarListTask.class.getSimpleName();
    private String eventName = "";
    public static volatile boolean running = false;

    @Override
    protected void onPreExecute() {
        running = true;
    }

    @Override
    protected Object doInBackground(String... params) {
        return loadCars(params);
    }

    protected Boolean loadCars(String... params) {
        // params[0] is required and names the event to post. An empty name suppresses the event.
        eventName = params[0];

        List<Car> carList = new ArrayList<>();
        carList = CarNetManager.queryCarInfoList(true);

        // Only a null list counts as failure. An empty car list is still success.
        return null != carList;
    }

    protected void finish(Boolean result) {
        running = false;
        if (!TextUtils.isEmpty(eventName)) {
            Event event = new Event();
            event.addData("isSuccess", result);
            event.setEventId(eventName);
            EventUtils.postEvent(event, false);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(Object object) {
        finish((Boolean) object);
    }
}
