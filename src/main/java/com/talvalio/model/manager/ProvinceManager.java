/*
 * Static helpers that read and write provinces and their cities through the ORM. getCondition
 * loads every province, attaches its cities, and wraps the list in a Condition. resetCondiction
 * does the reverse: it replaces the stored provinces and cities from a Condition inside one
 * transaction. The lookup returns an empty Province rather than null, the count-returning writes
 * return -1 when an SQLException is caught, and every failure is logged rather than thrown.
 */
package com.talvalio.model.manager;

import com.drarinor.applib.utils.LogUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.dao2.OrmHelper;
import com.talvalio.model.Condition;
import com.talvalio.model.Province;
import com.talvalio.model.entity.City;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ProvinceManager {
    private static final String TAG = "ProvinceManager";

    /**
     * Matches on the province_id column and keeps only the first row. The result is never null: a
     * missing row or a failed query both yield a new, empty Province.
     */
    public static Province getProvinceByProvinceId(String provinceId) {
        Map<String, Object> conditions = new HashMap<>();
        conditions.put("province_id", provinceId);

        Province province = null;

        try {
            List<Province> provinces = OrmHelper.getInstance().queryForFieldValues(conditions, Province.class);
            if (provinces != null && provinces.size() > 0) {
                province = provinces.get(0);
            }
        } catch (SQLException e) {
            LogUtils.error(TAG, "A Exception occur when getProvinceByProvinceId by ormlite", e);
        }

        if (province == null) {
            province = new Province();
        }

        return province;
    }

    /**
     * The lookup and the delete run inside one transaction. Because the lookup never returns null,
     * an unknown id hands an empty Province to delete. The result is the ORM's delete count, or -1
     * if an SQLException is caught.
     */
    public static int deleteProvinceByProvinceId(final String provinceId) {
        int result = -1;

        try {
            result = OrmHelper.getInstance().runInTransaction(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    Province province = getProvinceByProvinceId(provinceId);
                    return OrmHelper.getInstance().delete(province);
                }
            });
        } catch (SQLException e) {
            LogUtils.error(TAG, "A Exception occur when deleteProvinceByProvinceId by ormlite", e);
        }

        return result;
    }

    /**
     * Returns the ORM's create count, or -1 if an SQLException is caught.
     */
    public static int addProvince(Province province) {
        int result = -1;
        try {
            result = OrmHelper.getInstance().create(province);
        } catch (SQLException e) {
            LogUtils.error(TAG, "A Exception occur when addProvince by ormlite", e);
        }

        return result;
    }

    public static Condition getCondition() {
        List<Province> provinces = null;
        try {
            // The provinces and their cities are read in one transaction, so each province is
            // paired with the city rows read alongside it.
            provinces = OrmHelper.getInstance().runInTransaction(new Callable<List<Province>>() {
                @Override
                public List<Province> call() throws Exception {
                    List<Province> provinces = OrmHelper.getInstance().queryAll(Province.class);
                    for (Province province : provinces) {
                        String pID = province.getProvinceID();
                        Map<String, Object> conditionMap = new HashMap<>();
                        conditionMap.put("province_id", pID);
                        // Cities are found by province_id, one query per province, and stored on
                        // the province object.
                        List<City> cities = OrmHelper.getInstance().queryForFieldValues(conditionMap, City.class);
                        province.setCities(cities);
                    }
                    return provinces;
                }
            });
        } catch (SQLException e) {
            LogUtils.error(TAG, "A Exception occur when get all provinces in getCondition() by ormlite", e);
        }

        // A failed load falls back to an empty list, so the Condition is never built with null.
        if (provinces == null) {
            provinces = new ArrayList<>();
        }
        return new Condition(provinces);
    }

    /**
     * Returns false without touching the database when the Condition has no province list.
     * Otherwise it returns true only if the whole transaction completes; any exception is logged
     * and the result stays false.
     */
    public static boolean resetCondiction(final Condition condition) {
        boolean result = false;
        final List<Province> newProvinces = condition.getProvinces();
        if (newProvinces == null) {
            return result;
        }

        try {
            result = OrmHelper.getInstance().runInTransaction(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Clearing the table first means provinces left out of the new list are
                    // removed, not kept.
                    OrmHelper.getInstance().clearTable(Province.class);
                    OrmHelper.getInstance().createAll(newProvinces);

                    for (Province province : newProvinces) {
                        Collection<City> cities = province.getCities();

                        // Drop the stored cities matching this province's plate prefix before saving the new ones
                        QueryBuilder builder = OrmHelper.getInstance().queryBuilder(City.class);
                        // Cities are matched by plate prefix, not by province id. For example, a
                        // prefix "X" matches every car_number_prefix that starts with "X".
                        builder.where().like("car_number_prefix", province.getProvincePrefix()+"%");
                        List<City> cityList = builder.query();
                        if(cityList != null && cityList.size() > 0) {
                            OrmHelper.getInstance().deleteCollection(cityList, City.class);
                        }

                        if (cities != null) {
                            for (City city : cities) {
                                // Both the object link and the province_id column are set, so
                                // getCondition's province_id query finds this city again.
                                city.setProvince(province);
                                city.setProvinceId(province.getProvinceID());
                                OrmHelper.getInstance().createOrUpdate(city);
                            }
                        }
                    }

                    return true;
                }
            });
        } catch (SQLException e) {
            LogUtils.error(TAG, "A Exception occur when resetTable by ormlite", e);
        } catch (Exception e) {
            LogUtils.error(TAG, "A Exception occur when resetTable by ormlite", e);
        }

        return result;
    }

    /**
     * Writes an empty string under the addCarPrinceUpdateTime preference key.
     */
    public static void resetOnTableDroped() {
        SPManager.putStringValue("addCarPrinceUpdateTime", "");
    }
}
