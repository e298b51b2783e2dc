/*
 * Loads car brands and models from the gateway and keeps CarModelSelectManager's local copies in
 * step with them. Each query sends the caller's update time. When the reply's updateFlag is "1",
 * the brand parser and the grouped-model parser build fresh objects, replace the stored copies and
 * return them; otherwise they return what CarModelSelectManager already holds. buildCarModel turns
 * one model map into a CarModel, taking brand fields first from its arguments, then from the map,
 * then from the stored brand. A non-"1000" code, or an exception while parsing a reply, reaches
 * the caller as NormalException.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.widget.thirdparty.pinyin.PinYin;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.CarBrand;
import com.talvalio.model.CarModel;
import com.talvalio.model.manager.CarModelSelectManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CarApi extends BaseApi {
    /**
     * 请求车品牌
     *
     * @param updateTime 更新时间
     * @return List
     * @throws NormalException
     */
    public static List<CarBrand> queryCarBrands(String updateTime) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(updateTimeKey, updateTime);
        String command = "appgw.service.car.queryCarBrandInfoList";
        // Returns either freshly parsed brands or the stored ones, depending on the reply's update
        // flag.
        return parseCarBrands(BaseApi.request(params, command));
    }

    /**
     * 请求车型
     *
     * @param brandId 车品牌ID
     * @param brandName 车品牌名称
     * @param updateTime 更新时间
     * @return List
     * @throws NormalException
     */
    public static List<Map<String, Object>> queryCarModels(String brandId,
                                                           String brandName,
                                                           String updateTime) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put("brandId", brandId);
        params.put(updateTimeKey, updateTime);
        String command = "appgw.service.car.queryCarModelList";
        // brandName drives the logo lookup and serves as the cache key, while brandId only goes to
        // the server. save is true here, so a flagged reply always replaces the stored models for
        // that brand name.
        return parseGroupedCarModels(brandName, BaseApi.request(params, command), true);
    }


    /**
     * 解析车品牌列表
     * <p>
     * 品牌字段：brandId、brand、brandCode、sortLetter、logoUrl、updateTime、isHot
     *
     * @param baseResponse 接口返回
     * @return 车品牌列表
     */
    private static List<CarBrand> parseCarBrands(BaseResponse baseResponse) throws NormalException {
        // Checked before the try, so a failed code reaches the caller with the server's own
        // message and code rather than the wrapped parsing message.
        if (!baseResponse.getCode().equals("1000"))//Fail interface
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        Map<String, Object> data = baseResponse.getData();
        // Any exception below, such as a ClassCastException from an unexpected shape or a
        // NullPointerException from a null data map, is rewrapped as NormalException with the
        // cause attached.
        try {
            String ifUpdate = FormatUtils.toSafeString(data.get(updateFlagKey));
            if (TextUtils.equals(ifUpdate,flagOne)) {
                // carBrands is a list of groups, each holding a brandList. The groups are
                // flattened into one list in reply order.
                List<Map<String, Object>> carBrandsResultTemp = (List<Map<String, Object>>) (data.get("carBrands"));
                List<CarBrand> carBrandsResult = new ArrayList<>();
                if (carBrandsResultTemp != null && carBrandsResultTemp.size() > 0) {
                    for (Map<String, Object> map : carBrandsResultTemp) {
                        List<Map<String, String>> brandList = (List<Map<String, String>>) (map.get("brandList"));
                        if (brandList != null) {
                            for (Map<String, String> brandMap : brandList) {
                                String brandId = "";
                                String brand = "";
                                String brandCode = "";
                                String sortLetter = "";
                                String logoUrl = "";
                                String updateTime = "";
                                boolean isHot = false;

                                // Missing keys leave empty strings and isHot false. isHot is true
                                // only for the text "1".
                                if (brandMap.containsKey("brandId")) {
                                    brandId = FormatUtils.toSafeString(brandMap.get("brandId"));
                                }
                                if (brandMap.containsKey("brand")) {
                                    brand = FormatUtils.toSafeString(brandMap.get("brand"));
                                }
                                if (brandMap.containsKey("brandCode")) {
                                    brandCode = FormatUtils.toSafeString(brandMap.get("brandCode"));
                                }
                                if (brandMap.containsKey("sortLetter")) {
                                    sortLetter = FormatUtils.toSafeString(brandMap.get("sortLetter"));
                                }
                                if (brandMap.containsKey("logoUrl")) {
                                    logoUrl = FormatUtils.toSafeString(brandMap.get("logoUrl"));
                                }
                                if (brandMap.containsKey("updateTime")) {
                                    updateTime = FormatUtils.toSafeString(brandMap.get("updateTime"));
                                }
                                if (brandMap.containsKey("isHot")) {
                                    String isHotS = FormatUtils.toSafeString(brandMap.get("isHot"));
                                    isHot = "1".equals(isHotS);
                                }

                                CarBrand carBrand = new CarBrand();
                                carBrand.setBrandId(brandId);
                                carBrand.setBrand(brand);
                                carBrand.setBrandCode(brandCode);
                                carBrand.setSortLetter(sortLetter);
                                carBrand.setLogoUrl(logoUrl);
                                carBrand.setHot(isHot);
                                carBrand.setTimeStampServer(updateTime);
                                // The local stamp records when this device parsed the brand, in
                                // DateUtils.DATE_TIME_FORMAT, next to the server's updateTime.
                                carBrand.setTimeStampLocal(DateUtils.formatCalendar(
                                        Calendar.getInstance(), DateUtils.DATE_TIME_FORMAT));
                                carBrand.setFullBrand(PinYin.toPinyin(brand));
                                carBrandsResult.add(carBrand);
                            }
                        }
                    }
                }

                // The generated other-brand entry is always appended last, even when the reply
                // held no brands, so a flagged reply returns at least one item. The whole list
                // then replaces the stored brands.
                carBrandsResult.add(CarModelSelectManager.genOtherCarBrand());
                CarModelSelectManager.resetCarBrands(carBrandsResult);
                return carBrandsResult;
            } else {
                // With any flag other than "1" the reply's brand data is ignored and the stored
                // list is returned as is.
                return CarModelSelectManager.getCarBrands();
            }
        } catch (Exception e) {
            throw new NormalException("An error occur when get data from base response in queryBrandList", e);
        }
    }

    /**
     * 解析车型列表
     * <p>
     * 车型字段：modelId、brand、brandCode、brandType、brandTypeCode、model、modelCode、
     * productID、imgUrl、updateTime、field1、logoUrl
     *
     * @param brand        车品牌名称
     * @param baseResponse 接口返回
     * @param save         是否保存到本地
     * @return 车型列表
     * @throws NormalException
     */
    private static List<CarModel> parseCarModels(String brand, BaseResponse baseResponse, boolean save) throws NormalException {
        // Unlike the grouped parser, this one does not check the update flag. It reads a flat
        // models list and passes only each map, so every brand field comes from the model map or
        // from the stored brand.
        if (!baseResponse.getCode().equals("1000"))//Fail interface
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        Map<String, Object> data = baseResponse.getData();
        try {
            List<Map<String, String>> carModelsTemp = (List<Map<String, String>>) (data
                    .get("models"));
            List<CarModel> carModels = new ArrayList<>();
            if (carModelsTemp != null && carModelsTemp.size() > 0) {
                for (Map<String, String> map : carModelsTemp) {
                    carModels.add(buildCarModel(null, null, null, null, null, map));
                }
            }

            // With save set, an empty brand replaces all stored models; otherwise only that
            // brand's models are replaced.
            if (save) {
                if (TextUtils.isEmpty(brand)) {
                    CarModelSelectManager.resetAllCarModels(carModels);
                } else {
                    CarModelSelectManager.resetCarBrandModels(brand, carModels);
                }
            }

            return carModels;
        } catch (Exception e) {
            throw new NormalException("An error occur when get data from base response in queryModelList", e);
        }
    }

    /**
     * Returns one map per group in reply order, each holding brandType, brandTypeCode and that
     * group's CarModel list under modelList. The TreeMap keeps those three keys in sorted order.
     */
    private static List<Map<String, Object>> parseGroupedCarModels(String brandName, BaseResponse baseResponse, boolean save) throws NormalException {
        List<Map<String, Object>> carModelGroups = new ArrayList<>();
        if (!baseResponse.getCode().equals("1000"))//Fail interface
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        Map<String, Object> data = baseResponse.getData();
        try {
            String ifUpdate = FormatUtils.toSafeString(data.get(updateFlagKey));
            if (TextUtils.equals(ifUpdate,flagOne)) {

                List<Map<String, Object>> groupedModels = (List<Map<String, Object>>) (data
                        .get("carModels"));

                String brandLogoUrl = "";
                // Looked up once, so every model in every group shares the stored brand's logo. If
                // no brand is stored, buildCarModel falls back per model.
                CarBrand carBrand = CarModelSelectManager.getCarBrand(brandName);
                if (carBrand != null) {
                    brandLogoUrl = carBrand.getLogoUrl();
                }
                List<CarModel> allCarModels = new ArrayList<CarModel>();
                if (groupedModels != null && groupedModels.size() > 0) {
                    for (Map<String, Object> groupedModel : groupedModels) {
                        final List<CarModel> mCarModels = new ArrayList<CarModel>();
                        // Group-level brandCode, brandType and brandTypeCode are passed down and
                        // take precedence over the same keys inside each model map, because
                        // buildCarModel reads the map only for empty arguments.
                        List<Map<String, String>> carModels = (List<Map<String, String>>) groupedModel.get("modelList");
                        String brandCode = FormatUtils.toSafeString(groupedModel.get("brandCode"));
                        String brandType = FormatUtils.toSafeString(groupedModel.get("brandType"));
                        String brandTypeCode = FormatUtils.toSafeString(groupedModel.get("brandTypeCode"));
                        if (carModels != null && carModels.size() > 0) {
                            for (Map<String, String> carModel : carModels) {
                                mCarModels.add(buildCarModel(brandName, brandLogoUrl, brandCode, brandType, brandTypeCode, carModel));
                            }
                        }
                        Map<String, Object> outMap = new TreeMap<>();
                        outMap.put("brandType", brandType);
                        outMap.put("brandTypeCode", brandTypeCode);
                        outMap.put("modelList", mCarModels);

                        // A group whose modelList is missing or empty is still added, with an
                        // empty model list.
                        carModelGroups.add(outMap);
                        allCarModels.addAll(mCarModels);
                    }
                }
                if (save) {
                    // The cache receives one flat list across all groups; the grouping itself is
                    // not saved here.
                    CarModelSelectManager.resetCarBrandModels(brandName, allCarModels);
                }
            } else {
                // Without the flag nothing is saved, and the stored grouped models for the brand
                // are returned.
                return CarModelSelectManager.getCarModelsByBrandGrouped(brandName);
            }
        } catch (Exception e) {
            throw new NormalException("An error occur when get data from base response in queryModelList", e);
        }
        // Reached only on the flagged path. It returns an empty list when the reply held no
        // carModels.
        return carModelGroups;
    }

    /**
     * Arguments take precedence over the map: brand, brandCode, brandType and brandTypeCode are
     * read from the map only when the argument is empty. The logo comes from the argument, then
     * the map's logoUrl, then the stored CarBrand for the final brand. For example, with brand ""
     * and a map holding brand "X" and no logo anywhere, the model gets brand "X" and X's stored
     * logo.
     */
    public static CarModel buildCarModel(String brand,
                                         String brandLogoUrl,
                                         String brandCode,
                                         String brandType,
                                         String brandTypeCode,
                                         Map<String, String> carModel) {
        // A null or empty map yields the generated other-model entry instead of a blank CarModel.
        if (carModel == null || carModel.size() == 0) {
            return CarModelSelectManager.genOtherCarModel();
        } else {
            String modelId = "";
            String model = "";
            String modelCode = "";
            String productID = "";
            String imgUrl = "";
            String updateTime = "";
            String field1 = "";

            if (TextUtils.isEmpty(brand) && carModel.containsKey("brand")) {
                brand = carModel.get("brand");
            }

            if (TextUtils.isEmpty(brandCode) && carModel.containsKey("brandCode")) {
                brandCode = carModel.get("brandCode");
            }

            if (TextUtils.isEmpty(brandType) && carModel.containsKey("brandType")) {
                brandType = carModel.get("brandType");
            }

            if (TextUtils.isEmpty(brandTypeCode) && carModel.containsKey("brandTypeCode")) {
                brandTypeCode = carModel.get("brandTypeCode");
            }

            // Model fields default to empty strings when the key is absent, but a key present with
            // a null value still gives null.
            if (carModel.containsKey("modelId")) {
                modelId = carModel.get("modelId");
            }
            if (carModel.containsKey("model")) {
                model = carModel.get("model");
            }
            if (carModel.containsKey("modelCode")) {
                modelCode = carModel.get("modelCode");
            }
            if (carModel.containsKey("productID")) {
                productID = carModel.get("productID");
            }
            if (carModel.containsKey("imgUrl")) {
                imgUrl = carModel.get("imgUrl");
            }
            if (carModel.containsKey("updateTime")) {
                updateTime = carModel.get("updateTime");
            }
            if (carModel.containsKey("field1")) {
                field1 = carModel.get("field1");
            }

            if (TextUtils.isEmpty(brandLogoUrl)) {
                if (carModel.containsKey("logoUrl")) {
                    brandLogoUrl = carModel.get("logoUrl");
                }

                if (TextUtils.isEmpty(brandLogoUrl)) {
                    // brand is already the final value here, after the map fallback above.
                    CarBrand carBrand = CarModelSelectManager.getCarBrand(brand);
                    if (carBrand != null) {
                        brandLogoUrl = carBrand.getLogoUrl();
                    }
                }
            }

            CarModel carModelB = new CarModel();
            carModelB.setModelId(modelId);
            // The four brand fields can still be null when both the argument and the map lacked
            // them, so they are normalised to empty strings. The model fields are set exactly as
            // read.
            carModelB.setBrand(brand==null?"":brand);
            carModelB.setBrandCode(brandCode==null?"":brandCode);
            carModelB.setBrandType(brandType==null?"":brandType);
            carModelB.setBrandTypeCode(brandTypeCode==null?"":brandTypeCode);
            carModelB.setModel(model);
            carModelB.setModelCode(modelCode);
            carModelB.setProductID(productID);
            carModelB.setImgUrl(imgUrl);
            carModelB.setTimeStampServer(updateTime);
            // Every model built gets the current local time, in DateUtils.DATE_TIME_FORMAT, as its
            // local stamp.
            carModelB.setTimeStampLocal(
                    DateUtils.formatCalendar(
                            Calendar.getInstance(), DateUtils.DATE_TIME_FORMAT));
            carModelB.setField1(field1);
            carModelB.setLogoUrl(brandLogoUrl);
            carModelB.setFullModel(model,brandType);
            return carModelB;
        }
    }
}
