package com.talvalio.common.config;

import com.talvalio.MainApplication;
import com.talvalio.R;

public class CarCountConfig {

    /**
     * 首页最多展示的车辆数，达到后不再显示添加车辆页
     */
    public static int getMaxCarCount() {
        return MainApplication.loadInteger(R.integer.max_car_count);
    }
}
