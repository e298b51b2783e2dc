/*
 * Helpers over the province and city tree used for region and plate-prefix choices.
 * loadCarCityData parses a bundled raw JSON resource into provinces, reorders them with
 * sortProvinces against a string-array resource, and stores the result in ProvinceManager.
 * getProvinces2 and getCitiesByProvinceId read back from there. The find methods scan a province
 * list the caller supplies and return the first match by plate prefix, city name or province
 * prefix, or null.
 */
package com.talvalio.common.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.model.Condition;
import com.talvalio.model.Province;
import com.talvalio.model.entity.City;
import com.talvalio.model.manager.ProvinceManager;
import com.talvalio.util.AppActionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件选择管理
 */
public class ConditionManager {
    private static final String TAG = "ConditionManager";

    /**
     * 对省排序
     */
    public static List<Province> sortProvinces(@NonNull List<Province> result) {
        ArrayList<String> provinceNames = new ArrayList<String>();
        // R.array.provinces gives the wanted display order, by province name.
        String[] provincens = MainApplication.getInstance().getResources().getStringArray(R.array.provinces);
        for (String city : provincens) {
            provinceNames.add(city);
        }

        // For example, with array order [A, B] and input [B, C, A], the named pass gives [A, B]
        // and the second pass appends C, for [A, B, C]. Names missing from the array keep their
        // input order after the named ones.
        ArrayList<Province> temp = new ArrayList<>();
        for (String name : provinceNames) {
            for (Province pro : result) {
                if (pro.getProvinceName().equals(name)) {
                    temp.add(pro);
                    // Only the first province with a given name is placed in this pass; a
                    // duplicate falls through to the append pass.
                    break;
                }
            }
        }

        for (Province pro : result) {
            // contains relies on Province.equals, which decides whether an entry already placed is
            // left out here.
            if (!temp.contains(pro)) {
                temp.add(pro);
            }
        }

        // The caller's list is reordered in place and returned as well, so callers holding the
        // same list see the new order.
        result.clear();
        result.addAll(temp);

        return result;
    }

    /**
     * 获取省份条件集合，若省份条件为空则返回空集合
     */
    @NonNull
    public static List<Province> getProvinces2() {
        List<Province> result = ProvinceManager.getCondition().getProvinces();
        // A null from ProvinceManager is replaced by a new empty list that is not stored, so items
        // added to it are not kept.
        if (null == result) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * 根据省ID获取城市列表
     *
     * @param proID 省ID
     */
    public static ArrayList<City> getCitiesByProvinceId(String proID) {
        ArrayList<City> result = new ArrayList<City>();
        List<Province> ps = ProvinceManager.getCondition().getProvinces();
        for (Province pro : ps) {
            // Only the first province with a matching ID adds its cities. An unknown ID gives an
            // empty list, never null.
            if (pro.getProvinceID().equals(proID)) {
                result.addAll(pro.getCities());
                break;
            }
        }
        return result;
    }

    /**
     * 根据车牌号搜索对应城市
     *
     * @return 车牌对应城市, 未找到时返回null
     */
    @Nullable
    public static City findCityByPlate(@Nullable List<Province> provinces, String license) {

        // A null list means there is no data, so nothing can match.
        if (provinces == null)
            return null;

        for (Province pro : provinces) {
            List<City> cities = pro.getCities();

            for (City city : cities) {
                // A one-character prefix is compared with the first character of license; longer
                // prefixes must equal the whole of license. So when a one-character prefix is
                // reached, license must be non-empty. For example, license "A1" matches a prefix
                // "A" but not a prefix "A1B".
                if (city.getCarNumberPrefix().length() == 1) { //单个字母搜索
                    if (city.getCarNumberPrefix().equals(license.substring(0, 1)))
                        return city;
                } else { //组合字符搜索
                    if (city.getCarNumberPrefix().equals(license))
                        return city;
                }
            }
        }

        return null;
    }

    /**
     * 匹配省份中的车牌前缀
     *
     * @param pro           省份
     * @param carNumMatcher 前缀
     * @return 匹配省份中的车牌前缀
     */
    public static City findCityInProvince(Province pro, String carNumMatcher) {
        try {
            List<City> cities = pro.getCities();
            for (City city : cities) {
                // Returns the first city in list order that has a one-character prefix or a prefix
                // containing carNumMatcher. A one-character prefix matches whatever the matcher
                // is.
                if (city.getCarNumberPrefix().length() == 1) {
                    return city;
                } else if (city.getCarNumberPrefix().contains(carNumMatcher)) {
                    return city;
                }
            }
        } catch (Exception e) {
            // Any exception, for example a null province or city list, is logged and the method
            // returns null.
            LogUtils.logErrorThrowable("", e);
        }
        return null;
    }

    /**
     * 根据城市名称查找Province对象
     */
    public static Province findProvinceByCityName(List<Province> ps, String name) {
        // An empty or null name returns null without scanning.
        if (!TextUtils.isEmpty(name)) {
            try {
                for (Province curProvince : ps) {
                    for (City city : curProvince.getCities()) {
                        // A partial match is enough: the first city whose name contains name
                        // decides the province, in list order.
                        if (city.getCityName().contains(name)) {
                            return curProvince;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logErrorThrowable("", e);
            }
        }
        return null;
    }

    /**
     * 根据车牌前缀查找Province对象
     */
    public static Province findProvinceByPrefix(List<Province> ps, char character) {
        try {
            for (Province curProvince : ps) {
                // Matches when the province's prefix string contains the character anywhere in it.
                // The first such province in list order wins.
                if (curProvince.getProvincePrefix().contains("" + character)) {
                    return curProvince;
                }
            }
        } catch (Exception e) {
            // Exceptions such as a null list are logged and give null.
            LogUtils.logErrorThrowable("", e);
        }
        return null;
    }

    public static List<Province> loadCarCityData() {
        // Reads the whole raw car_city resource into memory and decodes it with the platform
        // default charset.
        String jsonStr = new String(AppActionUtils.readRawBytes(MainApplication.getInstance(), R.raw.car_city));
        Gson gson = AppUtils.createGson();
        List<Province> result = gson.fromJson(jsonStr, new TypeToken<List<Province>>() {
        }.getType());
        // When parsing gives null, an empty list is returned and ProvinceManager keeps its old
        // data. Otherwise the sorted list replaces it.
        if (result == null) {
            result = new ArrayList<>();
        } else {
            result = sortProvinces(result);
            // 城市数据载入到内存
            ProvinceManager.resetCondiction(new Condition(result));
        }
        return result;
    }
}
