/*
 * Static helpers over the car brand and car model DAOs: create, update, query and bulk-replace
 * calls that log a SQLException and fall back to -1, false, an empty list or a placeholder object
 * instead of throwing. The queries feed the derived helpers. getCarModelsByBrand supplies both the
 * grouped view built by groupCarModel and the newest server timestamp per brand, while
 * getCarBrands supplies the newest brand timestamp. Multi-step changes, such as deleting a brand
 * or swapping one brand's models, run inside the DAO's runInTransaction so their steps commit or
 * fail together. The class keeps no state besides the log tag.
 */
package com.talvalio.model.manager;

import android.text.TextUtils;

import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactConstants;
import com.talvalio.db.dao2.CarBrandDao;
import com.talvalio.db.dao2.CarModelDao;
import com.talvalio.model.CarBrand;
import com.talvalio.model.CarModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * 配置信息Manager
 */
public class CarModelSelectManager {
    private final static String TAG = CarModelSelectManager.class.getSimpleName();

    /**
     * 新增品牌
     * @param carBrand
     * @return
     */
    public static int addCarBrand(CarBrand carBrand){
        // Stays -1 when create throws, so callers can tell a caught failure apart from the DAO's
        // own result.
        int result = -1;
        try {
            result = CarBrandDao.getInstance().create(carBrand);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG,"A Exception accur when addCarBrand by ormlite",e);
        }
        return  result;
    }

    /**
     * 更新品牌
     * @param carBrand
     * @return
     */
    public static int updateCarBrand(CarBrand carBrand){
        // As in addCarBrand, -1 marks a caught SQLException.
        int result = -1;
        try {
            result = CarBrandDao.getInstance().update(carBrand);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "A Exception accur when updateCarBrand by ormlite", e);
        }
        return  result;
    }

    /**
     * 查询所有品牌
     * @return
     */
    public static List<CarBrand> getCarBrands(){
        // Any Exception is caught here, not only SQLException. The null check below turns both a
        // failure and a null result into an empty list, so callers never get null.
        List<CarBrand> result = null;
        try {
            result = CarBrandDao.getInstance().queryAll(CarBrand.class);
        } catch (Exception e) {
            LogUtils.logErrorTagged(TAG,"A Exception accur when getCarBrands() by ormlite",e);
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * 获取单个品牌
     * @param brand
     * @return
     */
    public static CarBrand getCarBrand(String brand){
        CarBrand result = null;
        List<CarBrand> list = null;
        // Matches on the "brand" column; if several rows share it, only the first one returned is
        // used.
        Map<String,Object> map = new HashMap<>(1);
        map.put("brand", brand);
        try {
            list = CarBrandDao.getInstance().queryForFieldValues(map, CarBrand.class);
            if ((list != null)&&(list.size()>0)) {
                result=list.get(0);
            }
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "A Exception accur when getCarBrand(String brand) by ormlite",e);
        }
        // A missing brand and a query error both yield a new empty CarBrand rather than null.
        if (result == null) {
            result = new CarBrand();
        }
        return result;
    }

    public static void deleteCarBrand(final String brand){
        try {
            // The lookup and the delete share one transaction; a SQLException from either is
            // logged and the method returns normally.
            CarBrandDao.getInstance().runInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    CarBrand carBrand = getCarBrand(brand);
                    CarBrandDao.getInstance().delete(carBrand);
                    return null;
                }
            });
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "A Exception accur when deleteCarBrand(String brand) by ormlite",e);

        }
    }

    /**
     * 重置所有品牌
     * @return
     */
    public static boolean resetCarBrands(List<CarBrand> list){
        // The whole list goes to replaceTable; the result is false only when that call throws
        // SQLException.
        boolean res = true;
        try {
            CarBrandDao.getInstance().replaceTable(CarBrand.class, list);
        } catch (SQLException e) {
            res = false;
            LogUtils.logErrorTagged(TAG, "A Exception accur when resetCarBrands by ormlite", e);
        }
        return res;
    }


    /**
     * 新增车型
     * @param carModel
     * @return
     */
    public static int addCarModel(CarModel carModel){
        // -1 marks a caught SQLException, as for brands.
        int result = -1;
        try {
            result = CarModelDao.getInstance().create(carModel);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "A Exception accur when addCarModel by ormlite", e);
        }
        return  result;
    }

    /**
     * 更新车型
     * @param carModel
     * @return
     */
    public static int updateCarModel(CarModel carModel){
        int result = -1;
        try {
            result = CarModelDao.getInstance().update(carModel);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "A Exception accur when updateCarModel by ormlite", e);
        }
        return  result;
    }

    /**
     * 获取所有车型
     * @return
     */
    public static List<CarModel> getAllCarModels(){
        // Same empty-list fallback as getCarBrands, also catching any Exception.
        List<CarModel> result = null;
        try {
            result =CarModelDao.getInstance().queryAll(CarModel.class);
        } catch (Exception e) {
            LogUtils.logErrorTagged(TAG,"A Exception accur when getAllCarModels() by ormlite",e);
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * 按品牌获取车型
     * @param brand
     * @return
     */
    public static List<CarModel> getCarModelsByBrand(String brand){
        List<CarModel> result = null;
        try {
            // Filters on the "brand" column; no match or a failure yields an empty list.
            Map<String,Object> columnValueMap = new HashMap<>();
            columnValueMap.put("brand", brand);
            result =CarModelDao.getInstance().queryForFieldValues(columnValueMap, CarModel.class);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG,"A Exception accur when getAllCarModelsByBrand() by ormlite",e);
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    public static CarModel getCarModelByModelId(String modelId){
        List<CarModel> result = null;
        try {
            Map<String,Object> columnValueMap = new HashMap<>();
            columnValueMap.put("modelId",modelId);
            result = CarModelDao.getInstance().queryForFieldValues(columnValueMap, CarModel.class);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG,"A Exception accur when getCarModelsByModelId() by ormlite",e);
        }
        // Normalizes the result to a list that is empty when there was no match or the query
        // failed. In that case the next line returns the placeholder from genOtherCarModel
        // (modelId "-1") instead of null.
        result = (result != null)&&(result.size()>0)?result:new ArrayList<CarModel>();
        return result.size()>0?result.get(0):genOtherCarModel();
    }



    /**
     * 按品牌获取分组后的车型
     * @param brand
     * @return
     */
    public static List<Map<String,Object>> getCarModelsByBrandGrouped(String brand){
       // An unknown brand gives an empty model list and so an empty grouped list.
       List<CarModel> models = getCarModelsByBrand(brand);
       return groupCarModel(models);
    }


    /**
     * 重置所有车型
     * @return
     */
    public static boolean resetAllCarModels(List<CarModel> list){
        boolean res = true;
        try {
            CarModelDao.getInstance().replaceTable(CarModel.class, list);
        } catch (SQLException e) {
            res = false;
            LogUtils.logErrorTagged(TAG, "A Exception accur when resetCarModels by ormlite", e);
        }
        return res;
    }

    /**
     * Swaps one brand's models in a single transaction: every model currently stored for
     * currentBrand is deleted, then carModels is inserted, and models of other brands stay
     * untouched. Returns the callable's true, or false when runInTransaction throws SQLException.
     */
    public static boolean resetCarBrandModels(final String currentBrand,final List<CarModel> carModels){
       boolean res = true;
        try {
            Object ret = CarModelDao.getInstance().runInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                  List<CarModel> models = getCarModelsByBrand(currentBrand);
                  for (CarModel model : models) {
                      CarModelDao.getInstance().delete(model);
                  }
                    CarModelDao.getInstance().createAll(carModels);
                    return true;
                }
            });
            res = (Boolean) ret;
        } catch (SQLException e) {
            res = false;
            LogUtils.logErrorTagged(TAG, "A Exception accur when resetCarBrandModels by ormlite", e);
        }
        return res;
    }


    /**
     * Builds a placeholder brand that is not stored. It has brandId "-1", a fixed label as brand
     * name, the contact list's default letter as sort letter and full brand, an empty logo URL,
     * and hot set off.
     */
    public static CarBrand genOtherCarBrand(){
        CarBrand carBrand = new CarBrand();
        carBrand.setBrandId("-1");
        carBrand.setBrand("其他");
        carBrand.setSortLetter(ContactConstants.DEFAULT_LETTER);
        carBrand.setLogoUrl("");
        carBrand.setHot(false);
        carBrand.setFullBrand(ContactConstants.DEFAULT_LETTER);
        return carBrand;
    }
    /**
     * Placeholder model with modelId "-1" and the same fixed label as genOtherCarBrand;
     * getCarModelByModelId returns it when no row matches.
     */
    public static CarModel genOtherCarModel(){
        CarModel carModel = new CarModel();
        carModel.setModelId("-1");
        carModel.setBrand("其他");
        carModel.setFullModel("其他","");
        return carModel;
    }



    /**
     * Returns the latest timeStampServer over all stored brands, formatted with DATE_TIME_FORMAT.
     * The scan starts from a fixed early floor date and skips empty strings and values that
     * parseDate turns into null. A date replaces the maximum only if it is strictly after it, so
     * for stamps A before B in any order, B is returned. With no usable brand, the formatted floor
     * date comes back.
     */
    public static String getBrandMaxTimeStampServerStr(){
        Date lastModifyTime = DateUtils.parseDate("1700-01-01 00:00:00",DateUtils.DATE_TIME_FORMAT);
        List<CarBrand> carBrandList = getCarBrands();
        for (CarBrand carBrand: carBrandList) {
            String tmpServiceTimeStamp = carBrand.getTimeStampServer();
            Date cureModifyTime = null;
            if(TextUtils.isEmpty(tmpServiceTimeStamp)){
                continue;
            }
            cureModifyTime = DateUtils.parseDate(tmpServiceTimeStamp,DateUtils.DATE_TIME_FORMAT);
            if((cureModifyTime!=null)&&!TextUtils.isEmpty(cureModifyTime.toString())
                    ){
                if (cureModifyTime.after(lastModifyTime)) {
                    lastModifyTime = cureModifyTime;
                }
            }
        }
        return DateUtils.formatDate(lastModifyTime,DateUtils.DATE_TIME_FORMAT);
    }

    /**
     * Same scan as getBrandMaxTimeStampServerStr, limited to the models of one brand.
     */
    public static String getModelMaxTimeStampServerStr(String brand){
        Date lastModifyTime = DateUtils.parseDate("1700-01-01 00:00:00",DateUtils.DATE_TIME_FORMAT);
        List<CarModel> carModels = getCarModelsByBrand(brand);
        for (CarModel carModel: carModels) {
            String tmpServiceTimeStamp = carModel.getTimeStampServer();
            Date cureModifyTime = null;
            if(TextUtils.isEmpty(tmpServiceTimeStamp)){
                continue;
            }
            cureModifyTime = DateUtils.parseDate(tmpServiceTimeStamp,DateUtils.DATE_TIME_FORMAT);
            if((cureModifyTime!=null)&&!TextUtils.isEmpty(cureModifyTime.toString())
                    ){
                if (cureModifyTime.after(lastModifyTime)) {
                    lastModifyTime = cureModifyTime;
                }
            }
        }
        return DateUtils.formatDate(lastModifyTime,DateUtils.DATE_TIME_FORMAT);
    }


    /**
     * Buckets models by brand type, falling back to the model's brand when brandType is empty. A
     * first pass collects the distinct keys in first-seen order. Then each key gets one TreeMap
     * holding "brandType" and "modelList", the models with that key in input order. Example:
     * A(type X), B(no type, brand Y), C(type X) gives [{X: [A, C]}, {Y: [B]}]. The second pass
     * runs one full loop over the models per key.
     */
    private static List<Map<String,Object>> groupCarModel(List<CarModel> carModels){
        List<Map<String,Object>> retList = new ArrayList<>();
        List<String> brandTypes = new ArrayList<>();
        for (CarModel carModel: carModels) {
            String brandType = carModel.getBrandType();
            brandType = TextUtils.isEmpty(brandType)?carModel.getBrand():brandType;
            if(!brandTypes.contains(brandType)){
                brandTypes.add(brandType);
            }
        }

        for (String brandType: brandTypes) {
            Map<String,Object> groupMap = new TreeMap<>();
            groupMap.put("brandType",brandType);
            List<CarModel> tmpModels = new ArrayList<>();
            for (CarModel carModel: carModels) {
                String subBrandType = carModel.getBrandType();
                subBrandType = TextUtils.isEmpty(subBrandType)?carModel.getBrand():subBrandType;
                if(brandType.equals(subBrandType)){
                    tmpModels.add(carModel);
                }
            }
            groupMap.put("modelList",tmpModels);
            retList.add(groupMap);
        }
        return retList;
    }
}
