package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.ViolationOutlineService;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.ViolationOutlineManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询车辆违章概览异步任务
 *
 */
public class ViolationOutlineTask extends AsyncTask<String, Integer, Object> {
    public static final String TAG = ViolationOutlineTask.class.getSimpleName();
    private String eventName = "";
    public static boolean running = false;

    @Override
    protected void onPreExecute() {
        running = true;
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(String... params) {
        return queryOutlines(params);
    }

    protected Object queryOutlines(String... params) {
        // params[0] is the event name. The optional params[1] is a single car id that limits the
        // refresh to that car.
        eventName = params[0];

        List<String> carIds = new ArrayList<>();
        boolean queryAll = false;
        if (params.length > 1 && !TextUtils.isEmpty(params[1])) {
            // 指定车辆刷新
            carIds.add(params[1]);
        } else {
            // 全部车辆刷新
            for (Car car : CarManager.getCars()) {
                carIds.add(car.getCarId());
            }
            queryAll = true;
        }

        // A failed query is logged and null is returned. With no cars in a full refresh, stored
        // outlines are cleared and null is returned too.
        if (carIds.size() > 0) {
            try {
                return ViolationOutlineService.queryOutlines(carIds, queryAll);
            } catch (Exception e) {
                LogUtils.logErrorThrowable(TAG, e);
            }
        } else if (queryAll) {
            // no car -> clean outlines
            ViolationOutlineManager.reset(new ArrayList<>());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // This is cleared before the event is posted, so receivers already see the task as not
        // running.
        running = false;
        if (!TextUtils.isEmpty(eventName)) {
            Event event = new Event();
            // The payload is null after a failed query or when there were no cars.
            event.addData("violationOutlines", o);
            event.setEventId(eventName);
            EventUtils.postEvent(event, false);
        }
        super.onPostExecute(o);
    }
}
