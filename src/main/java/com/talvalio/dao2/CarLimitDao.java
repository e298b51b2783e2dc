package com.talvalio.dao2;

import com.drarinor.applib.utils.LogUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.talvalio.model.entity.CarLimit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plate-limit rows per car. Failures are logged and give an empty result.
 */
public class CarLimitDao extends BaseDao<CarLimit> {

    private static final CarLimitDao INSTANCE = new CarLimitDao();

    public static CarLimitDao getInstance() {
        return INSTANCE;
    }

    public static boolean replaceAll(List<CarLimit> limits) {
        try {
            INSTANCE.replaceTable(CarLimit.class, limits == null ? new ArrayList<CarLimit>() : limits);
            return true;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
            return false;
        }
    }

    public static List<CarLimit> getByCity(String city) {
        return findBy(CarLimit.COLUMN_LIMIT_CITY, city);
    }

    /** First stored row of the car, or null. */
    public static CarLimit getByCarNumber(String carNumber) {
        List<CarLimit> limits = findBy(CarLimit.COLUMN_CARNUMBER, carNumber);
        return limits.isEmpty() ? null : limits.get(0);
    }

    /** Row of the car with the newest query date, or null. */
    public static CarLimit getLatestByCarNumber(String carNumber) {
        try {
            QueryBuilder<CarLimit, ?> builder = INSTANCE.queryBuilder(CarLimit.class);
            builder.where().eq(CarLimit.COLUMN_CARNUMBER, carNumber);
            builder.orderBy(CarLimit.COLUMN_QUERY_DATE, false).orderBy("id", false);
            return builder.queryForFirst();
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
            return null;
        }
    }

    private static List<CarLimit> findBy(String column, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put(column, value);
        List<CarLimit> limits = null;
        try {
            limits = INSTANCE.queryForFieldValues(map, CarLimit.class);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
        }
        return limits == null ? new ArrayList<CarLimit>() : limits;
    }
}
