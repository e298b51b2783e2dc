/*
 * Talks to the app gateway for configuration, device activation, car data, push settings and
 * home-page content, mostly through static methods that build a request and parse the reply.
 * Requests take one of two shapes: an envelope from addCommonParams with explicit "command" and
 * "params" entries, posted through ProtocolUtil.requestPlain, or a flat parameter map passed to
 * the inherited request(params, command). A reply code of "1000" is treated as success throughout.
 * The sync methods send the last stored update time, and when the reply's updateFlag is "1" they
 * replace the local data held by the manager classes; otherwise they keep what is stored.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.ApiMethods;
import com.talvalio.model.AppSettingModel;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.CarLimitComment;
import com.talvalio.model.CarLimitContent;
import com.talvalio.model.CarLimitResult;
import com.talvalio.model.Condition;
import com.talvalio.model.HomePageAd;
import com.talvalio.model.HomePageService;
import com.talvalio.model.Province;
import com.talvalio.model.User;
import com.talvalio.model.entity.City;
import com.talvalio.model.entity.NaviBarItem;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.AppSettingModelManager;
import com.talvalio.model.manager.HomePageAdManager;
import com.talvalio.model.manager.HomePageServiceManager;
import com.talvalio.model.manager.NaviBarItemManager;
import com.talvalio.model.manager.ProvinceManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.HttpUtil;
import com.talvalio.util.HttpUtil.ProtocolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unchecked warnings are suppressed because decoded JSON arrives as raw Map and List values that
 * are cast to typed collections throughout.
 */
@SuppressWarnings("unchecked")
public class AppApiClient extends BaseApi {

    /**
     * Log tag passed to LogUtils when setting models fail to parse and when tab icon downloads
     * fail.
     */
    public static final String TAG = "AppNetManager";
    /**
     * Both flags hold "1": FLAG_YES is checked against updateFlag in the ad and tab-bar syncs and
     * against the push switches, while FLAG_TRUE_VALUE is checked against updateFlag in
     * parseUiConfigList.
     */
    public static final String FLAG_YES = "1";
    public static final String FLAG_TRUE_VALUE = "1";
    /**
     * Row markers set as the list type on each HomePageService built from the HOME_ROW_1 and
     * HOME_ROW_2 blocks.
     */
    public static final String SERVICE_TYPE_ROW1 = "1";
    public static final String SERVICE_TYPE_ROW2 = "2";

    /**
     * Request parameter names; updateTime and updateFlag also serve as keys in replies for the
     * incremental syncs.
     */
    public static final String CITY_NAME_PARAM = "cityName";
    public static final String SEARCH_TYPE_PARAM = "searchType";
    public static final String UPDATE_TIME_PARAM = "updateTime";
    public static final String UPDATE_FLAG_PARAM = "updateFlag";

    /**
     * These are public and non-final, so any caller can reassign them; TITLE_KEY is read when
     * parsing replies and PLATFORM_NAME is sent as the device type by fetchNewVersionInfo.
     */
    public static String TITLE_KEY = "title";
    public static String PLATFORM_NAME = "Android";
    public static String COUPON_REDEEM_KEY = "couponRedeem";
    public static String MODEL_VALUE_KEY = "modelValue";
    public static String UMENG_EVENT_KEY = "umengEvent";
    public static String MODEL_NAME_KEY = "modelName";
    public static String SETTING_LIST_KEY = "settingList";

    /**
     * Each type is both the key of a JSON array in the getUIConfigList data and the model id
     * stored through AppSettingModelManager; stored TYPE_31 models also supply the update time
     * that fetchUiConfigList sends.
     */
    public static class SettingModelType {
        public static final String TYPE_30 = "30";
        public static final String TYPE_31 = "31";
        public static final String TYPE_32 = "32";
        public static final String TYPE_33 = "33";
    }

    /**
     * The same four keys are read by fetchPushConfig and written by updatePushConfig, so the two
     * methods stay in step.
     */
    private static final String SWITCH_KEY = "switch";
    private static final String SOUND_KEY = "sound";
    private static final String SHAKE_KEY = "shake";
    private static final String DETAIL_SWITCH_KEY = "detailSwitch";

    private static final String LIMIT_TAIL_KEY = "limitTail";
    private static final String LIMIT_CONTENT_KEY = "limitContent";
    public static final String CAR_LIST_KEY = "carList";
    public static final String CONTENT_KEY = "content";
	public static final String CITY_KEY = "city";

    /**
     * Keys in the car-condition reply, capitalised exactly as parseCarConditions reads them from
     * each province and city map.
     */
    private static final String CAR_CONDITIONS_KEY = "carConditions";
    private static final String CITIES_KEY = "Cities";
    private static final String CAR_CODE_LEN_KEY = "CarCodeLen";
    private static final String CAR_ENGINE_LEN_KEY = "CarEngineLen";
    private static final String CAR_OWNER_LEN_KEY = "CarOwnerLen";
    private static final String PROXY_ENABLE_KEY = "ProxyEnable";
    private static final String CAR_NUMBER_PREFIX_KEY = "CarNumberPrefix";
    private static final String PROVINCE_ID_KEY = "ProvinceID";
    private static final String PROVINCE_NAME_KEY = "ProvinceName";
    private static final String PROVINCE_PREFIX_KEY = "ProvincePrefix";
    private static final String CITY_ID_KEY = "CityID";
    private static final String CITY_NAME_KEY = "CityName";
    private static final String NAME_KEY = "name";
    private static final String MODIFIED_KEY = "modified";

    /**
     * Field keys of a setting or ad entry, read by parseAppSettingModels and buildHomePageAd.
     */
    private static final String PLATFORM_ANDROID = "Android";
    private static final String ICON_KEY = "icon";
    private static final String DURATION_KEY = "duration";
    private static final String HEIGHT_KEY = "height";
    private static final String DESC_KEY = "desc";
    private static final String STATUS_KEY = "status";
    private static final String WIDTH_KEY = "width";
    private static final String ACTION_KEY = "action";
    public static final String ID_KEY = "id";
    public static final String TYPE_KEY = "type";
    private static final String CODE_KEY = "code";
    private static final String URL_KEY = "url";
    private static final String UMENG_EVENT_ID_KEY = "umengEventId";
    private static final String RESOURCE_NAME_KEY = "resourceName";
    private static final String RESOURCE_VERSION_KEY = "resourceVersion";
    private static final String RESOURCE_URL_KEY = "resourceUrl";
    private static final String PLACEHOLDER_KEY = "placeholder";
    private static final String SHORTCUT_FLAG_KEY = "shortcutFlag";

    /**
     * Optional top-right entry fields; both parsers first check that each one is present.
     */
    private static final String SHOW_TOP_RIGHT_KEY = "showTopRight";
    private static final String TOP_RIGHT_TYPE_KEY = "topRightType";
    private static final String TOP_RIGHT_TEXT_KEY = "topRightText";
    private static final String TOP_RIGHT_URL_KEY = "topRightUrl";

    public static String DEVICE_TYPE_PARAM = "deviceType";

    /**
     * The shared-preference key "addCarPrinceUpdateTime" is empty until parseCarConditions stores
     * a server time, so the first call asks for the full list and later calls ask only for
     * changes. The empty params map only seeds the common fields; the actual arguments go under
     * "params".
     */
    private static BaseResponse fetchCarConditions() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(UPDATE_TIME_PARAM, SPManager.getStringValue("addCarPrinceUpdateTime", ""));
        Map<String, Object> parameters = addCommonParams(params);
        parameters.put("command", "appgw.service.car.queryCarConditionList");
        parameters.put("params", paramMap);
        String responseText = ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(parameters));
        BaseResponse response = ProtocolUtil.parseBaseResponse(responseText);
        return response;
    }

    /**
     * Returns the reply's data map as is when the code is "1000"; on any other code the empty map
     * created first is returned, so callers never get null from this path.
     */
    public static Map<String, String> fetchNewVersionInfo() {
        Map<String, String> resultMap = new HashMap<>();
        HashMap<String, Object> params = new HashMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(DEVICE_TYPE_PARAM, PLATFORM_NAME);
        Map<String, Object> parameters = addCommonParams(params);
        parameters.put("command", "appgw.service.appService.getAppNewVersionInfo");
        parameters.put("params", paramMap);
        String responseText = ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(parameters));
        Map contentMap = JsonUtil.fromJson(responseText, new HashMap().getClass());
        Object code = contentMap.get("code");
        if ("1000".equals(code)) {
            resultMap = (Map<String, String>) contentMap.get("data");
        }
        return resultMap;
    }
    
    /**
     * Uses search type "3". The update time is taken from the first stored TYPE_31 model because
     * parseUiConfigList stamps every stored model with the same reply time. With nothing stored,
     * an empty time is sent. parseUiConfigList then decides whether to return stored models or
     * replace them.
     */
    public static List<AppSettingModel> fetchUiConfigList(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(SEARCH_TYPE_PARAM, "3");
        List<AppSettingModel> models = AppSettingModelManager.getModelByModelId(AppApiClient.SettingModelType.TYPE_31);
        if ((null != models) && (models.size() > 0)) {
            paramMap.put(UPDATE_TIME_PARAM, models.get(0).getUpdateTime());
        } else {
            paramMap.put(UPDATE_TIME_PARAM, "");
        }
        Map<String, Object> parameters = addCommonParams(params);
        parameters.put("command", "appgw.service.appService.getUIConfigList");
        parameters.put("params", paramMap);
        String responseText = ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(parameters));
        return parseUiConfigList(responseText);
    }

    /**
     * The parsed reply is returned without checking its code, so the caller must check for "1000"
     * itself.
     */
    public static BaseResponse fetchActivities(String accountId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String,Object> paramMap = new HashMap<String,Object>();
        paramMap.put("accountId",accountId);
        Map<String, Object> parameters = addCommonParams(params);
        parameters.put("command", "appgw.service.appService.getActivities");
        parameters.put("params",paramMap);

        String responseText = ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(parameters));
        BaseResponse response = ProtocolUtil.parseBaseResponse(responseText);
        return response;
    }

    /**
     * @return 是否有更新
     */
    public static boolean syncUiConfig() throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(SEARCH_TYPE_PARAM, 1);
        params.put(UPDATE_TIME_PARAM, getLatestUpdateTime());
        BaseResponse response = request(params, "appgw.service.appService.getUIConfigList");
        return syncHomePageAds(response);
    }

    // 首页图标
    public static boolean syncHomeIcons() throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(SEARCH_TYPE_PARAM, 1);
        params.put(UPDATE_TIME_PARAM, getLatestUpdateTime());
        BaseResponse response = request(params, "appgw.service.index.icon.list");
        return saveHomePageServices(response);
    }

    /**
     * Registers this device with its channel, model and app name. On "1000" a new User keyed by
     * deviceId is saved with the returned accountId, and the returned token is stored. Any other
     * code returns false and leaves the stored user untouched.
     */
    public static boolean activateApp(String udid, String deviceId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deviceId", deviceId);
        params.put("channel", AppActionUtils.getChannel());
        params.put("deviceModel", AppActionUtils.getPhoneModel());
        params.put("appName", APP_NAME);
        params.put("openudid", udid);
        BaseResponse baseResponse = request(params, "appgw.service.app.activate");
        if (baseResponse.getCode().equals("1000")) {
            Map<String, Object> map = baseResponse.getData();
            String accountId = FormatUtils.toSafeString(map.get("accountId"));
            String token = FormatUtils.toSafeString(map.get("token"));
            User user = new User(deviceId);
            user.setAccountId(accountId);
            UserManager.saveUser(user);
            UserManager.setToken(token, 1);
            return true;
        }
        return false;
    }

    /**
     * Both stored maxima are parsed in DATE_TIME_FORMAT and the later one is formatted back.
     * Because after() is strict, equal times pick the service time, which formats to the same
     * text.
     */
    private static String getLatestUpdateTime() {
        String maxUpdateTime1 = HomePageAdManager.getMaxUpdateTime();
        String maxUpdateTime2 = HomePageServiceManager.getMaxUpdateTime();
        Date date1 = DateUtils.parseDate(maxUpdateTime1, DateUtils.DATE_TIME_FORMAT);
        Date date2 = DateUtils.parseDate(maxUpdateTime2, DateUtils.DATE_TIME_FORMAT);
        Date maxTime = date1.after(date2) ? date1 : date2;
        return DateUtils.formatDate(maxTime, DateUtils.DATE_TIME_FORMAT);
    }

    /**
     * Sends the city and the current user's account and device ids. On a code other than "1000",
     * the CarLimitResult is returned with none of its fields set. Fields are built with + "", so a
     * missing key yields the text "null" rather than null.
     */
    public static CarLimitResult fetchCarLimitInfo(String cityName) {
        CarLimitResult carLimitResult = new CarLimitResult();
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(CITY_NAME_PARAM, cityName);
        paramMap.put("accountId", UserManager.getUser().getAccountId());
        paramMap.put("deviceId", UserManager.getUser().getDeviceId());
        Map<String, Object> parameters = addCommonParams(params);
        parameters.put("command", "appgw.service.car.queryCarLimitInfo");
        parameters.put("params", paramMap);
        String responseText = ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(parameters));
        Map contentMap = JsonUtil.fromJson(responseText, new HashMap().getClass());
        Object code = contentMap.get("code");
        if ("1000".equals(code)) {
            List<CarLimitContent> carLimitContents = new ArrayList<>();
            List<CarLimitComment> carLimitComments = new ArrayList<>();
            List carList = new ArrayList();
            carList = (List) ((Map<String, Object>) contentMap.get("data")).get(CAR_LIST_KEY);
            // Each car entry keeps only its plate number and limitTail; a missing key yields the
            // text "null".
            for (Object car : carList) {
                CarLimitContent carLimitContent = new CarLimitContent();
                carLimitContent.carNumber = ((Map) car).get("carNumber") + "";
                carLimitContent.limitTail = ((Map) car).get(LIMIT_TAIL_KEY) + "";
                carLimitContents.add(carLimitContent);
            }
            // Empties the decoded list once its entries are copied. The decoded map is local to
            // this call, so nothing else sees the change.
            carList.clear();
            List contents = (List) ((Map<String, Object>) contentMap.get("data")).get(LIMIT_CONTENT_KEY);
            for (Object content : contents) {
                CarLimitComment carLimitComment = new CarLimitComment();
                carLimitComment.title = ((Map) content).get(TITLE_KEY) + "";
                carLimitComment.content = ((Map) content).get(CONTENT_KEY) + "";
                carLimitComments.add(carLimitComment);
            }
            contents.clear();
            // The city name comes from the reply's "city" entry, not from the cityName argument.
            carLimitResult.cityName = ((Map<String, Object>) contentMap.get("data")).get(CITY_KEY) + "";
            carLimitResult.limitContent = carLimitContents;
            carLimitResult.limitComment = carLimitComments;
        }
        return carLimitResult;
    }
    
    /**
     * A null array gives an empty list. Required fields are read with JSONObject.getString, which
     * throws when a key is missing. The catch sits outside the loop, so one bad entry stops
     * parsing, and only the models built before it are returned.
     */
    private static ArrayList<AppSettingModel> parseAppSettingModels(JSONArray ja) {
        ArrayList<AppSettingModel> settingModels = new ArrayList<AppSettingModel>();
        if (ja != null) {
            try {
                for (int j = 0; j < ja.length(); j++) {
                    JSONObject obj = ja.getJSONObject(j);
                    AppSettingModel appSettingModel = new AppSettingModel();
                    String id = obj.getString(ID_KEY);
                    String icon = obj.getString(ICON_KEY);
                    String duration = obj.getString(DURATION_KEY);
                    String title = obj.getString(TITLE_KEY);
                    String height = obj.getString(HEIGHT_KEY);
                    String desc = obj.getString(DESC_KEY);
                    String status = obj.getString(STATUS_KEY);
                    String width = obj.getString(WIDTH_KEY);
                    String action = obj.getString(ACTION_KEY);
                    String type = obj.getString(TYPE_KEY);
                    String code = obj.getString(CODE_KEY);
                    String url = obj.getString(URL_KEY);
                    // The modified field is filled from the "updateTime" key, not from "modified".
                    String modified = obj.getString(UPDATE_TIME_PARAM);
                    String resourceName = obj.getString(RESOURCE_NAME_KEY);
                    String resourceVersion = obj.getString(RESOURCE_VERSION_KEY);
                    String resUrl = obj.getString(RESOURCE_URL_KEY);
                    String placeholder = obj.getString(PLACEHOLDER_KEY);
                    String umengEventId = "";
                    // The event id is optional and defaults to an empty string.
                    if (obj.has(UMENG_EVENT_ID_KEY)) {
                        umengEventId = obj.getString(UMENG_EVENT_ID_KEY);
                    }

                    if (obj.has(SHOW_TOP_RIGHT_KEY)) {
                        appSettingModel.setShowTopRight(obj.getString(SHOW_TOP_RIGHT_KEY) == null ? "" : obj.getString(SHOW_TOP_RIGHT_KEY));
                    }

                    if (obj.has(TOP_RIGHT_TYPE_KEY)) {
                        appSettingModel.setTopRightType(obj.getString(TOP_RIGHT_TYPE_KEY) == null ? "" : obj.getString(TOP_RIGHT_TYPE_KEY));
                    }

                    if (obj.has(TOP_RIGHT_TEXT_KEY)) {
                        appSettingModel.setTopRightText(obj.getString(TOP_RIGHT_TEXT_KEY) == null ? "" : obj.getString(TOP_RIGHT_TEXT_KEY));
                    }

                    if (obj.has(TOP_RIGHT_URL_KEY)) {
                        appSettingModel.setTopRightUrl(obj.getString(TOP_RIGHT_URL_KEY) == null ? "" : obj.getString(TOP_RIGHT_URL_KEY));
                    }

                    appSettingModel.setResourceName(resourceName);
                    appSettingModel.setResourceVersion(resourceVersion);
                    appSettingModel.setResourceUrl(resUrl);
                    appSettingModel.setExtendParameters(placeholder);
                    // The shortcut flag is required. Only the exact text "1" turns it on; any
                    // other text leaves it off.
                    String shortcutFlag = obj.getString(SHORTCUT_FLAG_KEY);
                    appSettingModel.setShortcut(shortcutFlag == null ? false : ("1".equals(shortcutFlag)));

                    appSettingModel.setId(id);
                    appSettingModel.setIcon(icon);
                    appSettingModel.setDuration(duration);
                    appSettingModel.setTitle(title);
                    appSettingModel.setHeight(height);
                    appSettingModel.setDesc(desc);
                    appSettingModel.setStatus(status);
                    appSettingModel.setWidth(width);
                    appSettingModel.setAction(action);
                    appSettingModel.setType(type);
                    appSettingModel.setCode(code);
                    appSettingModel.setUrl(url);
                    appSettingModel.setModified(modified);
                    appSettingModel.setUmengEventId(umengEventId);
                    settingModels.add(appSettingModel);
                }
            } catch (Exception ex) {
                LogUtils.logErrorNamed(TAG, "解析getAppSettingModels出错" + ex);
            }
        }
        return settingModels;
    }

    /**
     * Linear scan that returns the local resource version of the first stored model with the same
     * id, or an empty string when no id matches.
     */
    private static String findLocalVersion(List<AppSettingModel> localModel, String id) {
        String resourcceLocalVersion = new String();
        for (AppSettingModel appSettingModel : localModel) {
            if (id.equals(appSettingModel.getId())) {
                resourcceLocalVersion = appSettingModel.getResourceLocalVersion();
                break;
            }
        }
        return resourcceLocalVersion;
    }

    /**
     * Returns null when the code is not "1000", when updateFlag is "0" (no change since the sent
     * time), or when anything throws. The updateFlag read throws if the key is missing, which the
     * catch also turns into null. Otherwise it returns one Province per entry, each with its
     * cities.
     */
    public static List<Province> parseCarConditions(BaseResponse httpResponse) {
        List<Province> provinceList = null;
        boolean isSuccess = false;
        try {

            if ("1000".equals(httpResponse.getCode())) {
                if (httpResponse.getData().get(UPDATE_FLAG_PARAM).equals("0")) {
                    return null;
                }
                provinceList = new ArrayList<>();
                Map<String, Object> paramMap = httpResponse.getData();
                List<Map<String, Object>> provinceMapList = (List<Map<String, Object>>) paramMap.get(CAR_CONDITIONS_KEY);
                for (Map<String, Object> provinceMap : provinceMapList) {
                    List<City> cityList = new ArrayList<>();
                    Province province = new Province();
                    List<Map<String, Object>> cityMapList = (List<Map<String, Object>>) provinceMap.get(CITIES_KEY);
                    for (Map<String, Object> cityMap : cityMapList) {
                        City city = new City();
                        // Lengths are parsed as double and truncated, so a value that decodes as
                        // 6.0 is stored as "6". A missing length becomes "null" and makes
                        // parseDouble throw, so the whole result is null.
                        int carCodeLen1 = (int) Double.parseDouble("" + cityMap.get(CAR_CODE_LEN_KEY));
                        int carEngineLen1 = (int) Double.parseDouble("" + cityMap.get(CAR_ENGINE_LEN_KEY));
                        city.setCityID("" + cityMap.get(CITY_ID_KEY));
                        city.setCityName("" + cityMap.get(CITY_NAME_KEY));
                        city.setName("" + cityMap.get(NAME_KEY));
                        city.setCarCodeLen("" + carCodeLen1);
                        city.setCarEngineLen("" + carEngineLen1);
                        city.setCarOwnerLen("" + cityMap.get(CAR_OWNER_LEN_KEY));
                        city.setProxyEnable("" + cityMap.get(PROXY_ENABLE_KEY));
                        city.setCarNumberPrefix("" + cityMap.get(CAR_NUMBER_PREFIX_KEY));
                        cityList.add(city);
                    }

                    province.setProvinceID("" + provinceMap.get(PROVINCE_ID_KEY));
                    province.setProvinceName("" + provinceMap.get(PROVINCE_NAME_KEY));
                    province.setProvincePrefix("" + provinceMap.get(PROVINCE_PREFIX_KEY));
                    province.setCities(cityList);
                    provinceList.add(province);
                }
                // The new time is stored only after every province has parsed. A failed parse
                // therefore keeps the old time, and the next fetch asks again from that point.
                String updateTime = FormatUtils.toSafeString(paramMap.get(UPDATE_TIME_PARAM));
                if(!TextUtils.isEmpty(updateTime)){
                    SPManager.putStringValue("addCarPrinceUpdateTime", updateTime);
                }
                isSuccess = true;
            }
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
        return isSuccess ? provinceList : null;
    }

    /**
     * Null or empty input, which includes the unchanged case, returns false without touching
     * storage. Otherwise the result is whatever ProvinceManager.resetCondiction reports for the
     * wrapped Condition.
     */
    public static boolean saveCarConditions(List<Province> provinceList, boolean isForceUpdate) {
        if ((provinceList != null) && (provinceList.size() > 0)) {
            Condition condition = new Condition(provinceList);
            boolean isUpdate = ProvinceManager.resetCondiction(condition);
            return isUpdate;
        } else {
            return false;
        }
    }

    /**
     * Chains fetch, parse and save. It returns false when the server reports no change, when the
     * request or parse fails, or when the save reports no update.
     */
    public static boolean syncCarConditions() {
        BaseResponse httpResponse = fetchCarConditions();
        return saveCarConditions(parseCarConditions(httpResponse), true);
    }

    /**
     * Returns null when the code is not "1000" or when parsing throws. When updateFlag is not "1",
     * it returns the stored models of types 30, 31, 32 and 33, in that order, without writing
     * anything. Otherwise it parses the four arrays, carries over local resource versions, stores
     * the new set and returns it.
     */
    private static List<AppSettingModel> parseUiConfigList(String responseStr){
        List<AppSettingModel> result = null;
    	try {
    		JSONObject object = new JSONObject(responseStr);
    		if(!"1000".equals(object.get("code"))
    				|| ("" +object.get("data")) == null){
    			return result;
    		}
    		List<AppSettingModel> models30 = new ArrayList<>();
            List<AppSettingModel> models31 = new ArrayList<>();
            List<AppSettingModel> models32 = new ArrayList<>();
            List<AppSettingModel> models33 = new ArrayList<>();
            // A data value that is not a JSON object throws a ClassCastException here, which the
            // catch turns into a null result.
            JSONObject response = (JSONObject) object.get("data");
            JSONArray ja30 ;
            JSONArray ja31;
            JSONArray ja32;
            JSONArray ja33;
            // JSONObject.get throws for a missing key, so a reply without updateFlag or updateTime
            // also ends in the catch with a null result.
            String updateFlag = response.get(UPDATE_FLAG_PARAM) == null ? "" 
            		: response.get(UPDATE_FLAG_PARAM).toString().trim();
            String updateTime = response.get(UPDATE_TIME_PARAM) == null ? "" 
            		: response.get(UPDATE_TIME_PARAM).toString().trim();
            if(!FLAG_TRUE_VALUE.equals(updateFlag)){
                List<AppSettingModel> localModels = new ArrayList<>();
            	localModels.addAll(AppSettingModelManager.getModelByModelId(SettingModelType.TYPE_30));
            	localModels.addAll(AppSettingModelManager.getModelByModelId(SettingModelType.TYPE_31));
            	localModels.addAll(AppSettingModelManager.getModelByModelId(SettingModelType.TYPE_32));
            	localModels.addAll(AppSettingModelManager.getModelByModelId(SettingModelType.TYPE_33));
                result = localModels;
            } else{
            	// A missing array becomes null, which parseAppSettingModels turns into an empty
            	// list, so that type simply contributes nothing.
            	ja30 = response.has(SettingModelType.TYPE_30) ?
            			response.getJSONArray(SettingModelType.TYPE_30) : null;
	            ja31 = response.has(SettingModelType.TYPE_31) ?
	            		response.getJSONArray(SettingModelType.TYPE_31) : null;
	            ja32 = response.has(SettingModelType.TYPE_32) ?
	            		response.getJSONArray(SettingModelType.TYPE_32) : null;
	            ja33 = response.has(SettingModelType.TYPE_33) ?
	            		response.getJSONArray(SettingModelType.TYPE_33) : null;
                models30 = parseAppSettingModels(ja30);
                models31 = parseAppSettingModels(ja31);
                models32 = parseAppSettingModels(ja32);
                models33 = parseAppSettingModels(ja33);
            // Models are collected in type order 30, 31, 32, 33, and that order is kept in what is
            // stored and returned.
            List<AppSettingModel> tempAppSettingModels = new ArrayList<>();
            List<AppSettingModel> localModel = new ArrayList<>();
            localModel = AppSettingModelManager.getModelByModelId(SettingModelType.TYPE_30);
            for (AppSettingModel appSettingModel : models30) {
                String id = appSettingModel.getId();
                // Copying the local resource version from the stored model with the same id keeps
                // that version across the reset below. An empty id skips the lookup and leaves the
                // field unset.
                if(!"".equals(id)){
                	appSettingModel.setResourceLocalVersion(findLocalVersion(localModel, id));
                }
                appSettingModel.setModelId(SettingModelType.TYPE_30);
                tempAppSettingModels.add(appSettingModel);
            }
            localModel = AppSettingModelManager.getModelByModelId(SettingModelType.TYPE_31);
            if (models31.size() > 0) {
                for (AppSettingModel appSettingModel : models31) {
                    String id = appSettingModel.getId();
                    if(!"".equals(id)){
                    	appSettingModel.setResourceLocalVersion(findLocalVersion(localModel, id));
                    }
                    appSettingModel.setModelId(SettingModelType.TYPE_31);
                    tempAppSettingModels.add(appSettingModel);
                }
            }
            localModel = AppSettingModelManager.getModelByModelId(SettingModelType.TYPE_32);
            for (AppSettingModel appSettingModel : models32) {
                String id = appSettingModel.getId();
                if(!"".equals(id)){
                	appSettingModel.setResourceLocalVersion(findLocalVersion(localModel, id));
                }
                appSettingModel.setModelId(SettingModelType.TYPE_32);
                tempAppSettingModels.add(appSettingModel);
            }
            localModel = AppSettingModelManager.getModelByModelId(SettingModelType.TYPE_33);
            for (AppSettingModel appSettingModel : models33) {
            	// Only type 33 entries with status "1" are kept; other statuses are dropped before
            	// storing.
            	if("1".equals(appSettingModel.getStatus())){
            		String id = appSettingModel.getId();
            		if(!"".equals(id)){
            			appSettingModel.setResourceLocalVersion(findLocalVersion(localModel, id));
            		}
            		appSettingModel.setModelId(SettingModelType.TYPE_33);
            		tempAppSettingModels.add(appSettingModel);
            	}
            }

            // 数据入库 并返回全部数据
            for (AppSettingModel appSettingModel : tempAppSettingModels) {
                // Every model gets the reply's update time, and fetchUiConfigList later reads it
                // back from the first stored TYPE_31 model as the next request time.
                appSettingModel.setUpdateTime(updateTime);
            }
            // The full combined list is passed to resetAppSetting, even when every array came back
            // empty.
            AppSettingModelManager.resetAppSetting(tempAppSettingModels);
            result = tempAppSettingModels;
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable("",e);
        }
        return result;
    }

    /**
     * Row 1 entries are added before row 2, each tagged with its row type. A missing HOME_ROW_1 or
     * HOME_ROW_2 block throws inside the try and is rethrown as NormalException, so no partial
     * list is stored. A row with an empty or missing adverts list adds nothing.
     */
    private static boolean saveHomePageServices(BaseResponse response) throws NormalException {
        if (!response.getCode().equals("1000")){
            return false;
        }
        Map<String, Object> dataMap = response.getData();
        if (dataMap == null){
            return false;
        }
        try {
            List<HomePageService> serviceList = new ArrayList<>();
            Map<String, Object> rowMap1 = (Map<String, Object>) dataMap.get("HOME_ROW_1");
            List<Map<String, String>> rowList1 = (List<Map<String, String>>) rowMap1.get("adverts");
            if (rowList1 != null && rowList1.size() > 0) {
                for (Map<String, String> service : rowList1) {
                    serviceList.add((HomePageService) buildHomePageService(service, SERVICE_TYPE_ROW1));
                }
            }
            Map<String, Object> rowMap2 = (Map<String, Object>) dataMap.get("HOME_ROW_2");
            List<Map<String, String>> rowList2 = (List<Map<String, String>>) rowMap2.get("adverts");
            if (rowList2 != null && rowList2.size() > 0) {
                for (Map<String, String> service : rowList2) {
                    serviceList.add((HomePageService) buildHomePageService(service, SERVICE_TYPE_ROW2));
                }
            }
            HomePageServiceManager.resetHomePageServices(serviceList);
            return true;
        } catch (Exception e) {
            throw new NormalException("解释首页广告、业务数据出错", e);
        }
    }

    /**
     * Throws NormalException with the server message and code unless the code is "1000". Ads are
     * read from the array under "10". When updateFlag is "1", each ad takes the resource local
     * version of the stored ad with the same id, and the stored ads are then replaced.
     */
    private static boolean syncHomePageAds(BaseResponse response) throws NormalException {
        if (!response.getCode().equals("1000")) {
            throw new NormalException(response.getMsg(), response.getCode());
        }
        Map<String, Object> dataMap = response.getData();
        try {
            boolean updateFlag = FLAG_YES.equals(FormatUtils.toSafeString(dataMap.get(UPDATE_FLAG_PARAM)));
            if (updateFlag) {// 如果有更新
                List<Map<String, String>> adList = (List<Map<String, String>>) dataMap.get("10");
                List<HomePageAd> ads = new ArrayList<>();
                if (adList != null && adList.size() > 0) {
                    // Stored ads are loaded once before the loop and searched linearly for each
                    // incoming ad.
                    List<HomePageAd> localAds = HomePageAdManager.getHomePageAds();
                    for (Map<String, String> appSettingModel : adList) {
                        HomePageAd ad = (HomePageAd) buildHomePageAd(appSettingModel, "10");
                        String adId = ad.getAdId();
                        if (!"".equals(adId)) {
                            for (HomePageAd localAd : localAds) {
                                if (adId.equals(localAd.getAdId())) {
                                    ad.setResourceLocalVersion(localAd.getResourceLocalVersion());
                                    break;
                                }
                            }
                        }
                        ads.add(ad);
                    }
                }
                // The replace runs whenever the flag is "1", even with an empty list, so ads the
                // server no longer sends are cleared locally.
                HomePageAdManager.resetHomePageAd(ads);
            }
            return updateFlag;
        } catch (Exception e) {
            throw new NormalException("解释首页广告、业务数据出错", e);
        }
    }

    /**
     * Maps server keys to the service fields: "imgUrl" becomes icon, "forwardUrl" becomes url, and
     * "badge" becomes badgeText. Every missing key becomes an empty string. Status is always "1",
     * and fields the reply does not carry stay empty.
     */
    private static Object buildHomePageService(Map<String, String> service, String listType) {
        String id = service.containsKey("id") ? service.get("id") : "";
        String icon = service.containsKey("imgUrl") ? service.get("imgUrl") : "";
        String duration = "";
        String title = service.containsKey(TITLE_KEY) ? service.get(TITLE_KEY) : "";
        String height = "";
        String desc = "";
        String status = "1";
        String width = "";
        String url = service.containsKey("forwardUrl") ? service.get("forwardUrl") : "";
        String umengId = service.containsKey("umengId") ? service.get("umengId") : "";
        String action = service.containsKey("action") ? "" + service.get("action") : "";
        String type = "";
        String code = "";
        String modefied = "";
        String resourceName = "";
        String resourceVersion = "";
        String resourceUrl = "";
        String placeholder = "";
        String updateTime = service.containsKey("updateTime") ? service.get("updateTime") : "";
        String badgeText = service.containsKey("badge") ? service.get("badge") : "";
        HomePageService homeService = new HomePageService(id, icon, duration, title, height, desc, status, width,
                action, type, code, url, modefied, umengId, resourceName, resourceVersion, resourceUrl, placeholder,
                badgeText, updateTime);
        homeService.setServiceListType(listType);
        return homeService;
    }

	/**
	 * A list type of "10" builds a HomePageAd and "11" builds a HomePageService with the top-right
	 * fields; any other type returns null. Required fields come from a plain get, so a missing one
	 * is null, while the optional fields default to an empty string.
	 */
	private static Object buildHomePageAd(Map<String, String> appSettingModel, String listType) {
		String id = appSettingModel.get(ID_KEY);
		String icon = appSettingModel.get(ICON_KEY);
		String duration = appSettingModel.get(DURATION_KEY);
		String title = appSettingModel.get(TITLE_KEY);
		String height = appSettingModel.get(HEIGHT_KEY);
		String desc = appSettingModel.get(DESC_KEY);
		String status = appSettingModel.get(STATUS_KEY);
		String width = appSettingModel.get(WIDTH_KEY);
		String action = appSettingModel.get(ACTION_KEY);
		String type = appSettingModel.get(TYPE_KEY);
		String code = appSettingModel.get(CODE_KEY);
		String url = appSettingModel.get(URL_KEY);
		String modefied = appSettingModel.get(MODIFIED_KEY);
        String umengEventId = appSettingModel.containsKey(UMENG_EVENT_ID_KEY) ? appSettingModel
                .get(UMENG_EVENT_ID_KEY) : "";
        String updateTime = appSettingModel.containsKey(UPDATE_TIME_PARAM) ? appSettingModel
                .get(UPDATE_TIME_PARAM) : "";
        String resourceName = appSettingModel.get(RESOURCE_NAME_KEY);
        String resourceVersion = appSettingModel.get(RESOURCE_VERSION_KEY);
        String resourceUrl = appSettingModel.get(RESOURCE_URL_KEY);
        String placeholder = appSettingModel.get(PLACEHOLDER_KEY);
        String showTopRight = appSettingModel.containsKey(SHOW_TOP_RIGHT_KEY) ? appSettingModel
                .get(SHOW_TOP_RIGHT_KEY) : "";
        String topRightType = appSettingModel.containsKey(TOP_RIGHT_TYPE_KEY) ? appSettingModel
                .get(TOP_RIGHT_TYPE_KEY) : "";
        String topRightText = appSettingModel.containsKey(TOP_RIGHT_TEXT_KEY) ? appSettingModel
                .get(TOP_RIGHT_TEXT_KEY) : "";
        String topRightUrl = appSettingModel.containsKey(TOP_RIGHT_URL_KEY) ? appSettingModel
                .get(TOP_RIGHT_URL_KEY) : "";
		// The badge text is read from "badgeText" here, whereas buildHomePageService reads it from
		// "badge".
		String badgeText = FormatUtils.toSafeString(appSettingModel.get("badgeText"));
		if ("10".equals(listType)) {
			HomePageAd homePageAd = new HomePageAd(id, icon, duration, title, height, desc, status, width, action, type,
                    code, url, modefied, umengEventId, resourceName, resourceVersion, resourceUrl, placeholder,
                    badgeText, updateTime);
			return homePageAd;
		} else if ("11".equals(listType)) {// 服务
			HomePageService service = new HomePageService(id, icon, duration, title, height, desc, status, width,
                    action, type, code, url, modefied, umengEventId, resourceName, resourceVersion, resourceUrl,
                    placeholder, badgeText, updateTime);
			service.setShowTopRight(showTopRight);
			service.setTopRightUrl(topRightUrl);
			service.setTopRightType(topRightType);
			service.setTopRightText(topRightText);
			return service;
		}
		return null;
	}

    /**
     * Asks for the start image for the Android device type and returns the parsed reply unchecked.
     */
    public static BaseResponse fetchStartImage() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(DEVICE_TYPE_PARAM, PLATFORM_ANDROID);
        Map<String, Object> parameters = addCommonParams(params);
        parameters.put("command", "appgw.service.appService.getAppStartImage");
        parameters.put("params", paramMap);
        String responseText = ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(parameters));
        BaseResponse response = ProtocolUtil.parseBaseResponse(responseText);
        return response;
    }

    /**
     * @return 推送设置，请求失败时全部为 true
     */
    public static Map<String, Boolean> fetchPushConfig() {
        Map<String, Boolean> pushConfig = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", UserManager.getUser().getDeviceId());
        BaseResponse response = request(params, "appgw.service.user.queryMessagePushConfig");
        if ("1000".equals(response.getCode())) {
            Map<String, Object> data = response.getData();
            boolean switch_push = data.containsKey(SWITCH_KEY) ? FLAG_YES.equals(data.get(SWITCH_KEY)) : true;
            boolean sound_push = data.containsKey(SOUND_KEY) ? FLAG_YES.equals(data.get(SOUND_KEY)) : true;
            boolean shake_push = data.containsKey(SHAKE_KEY) ? FLAG_YES.equals(data.get(SHAKE_KEY)) : true;
            boolean detailSwitch = data.containsKey(DETAIL_SWITCH_KEY) ? FLAG_YES
                    .equals(data.get(DETAIL_SWITCH_KEY)) : true;
            pushConfig.put("push_status", switch_push);
            pushConfig.put("push_show_detail", detailSwitch);
            pushConfig.put("push_voice", sound_push);
            pushConfig.put("push_vibration", shake_push);
        } else {
            pushConfig.put("push_status", true);
            pushConfig.put("push_show_detail", true);
            pushConfig.put("push_voice", true);
            pushConfig.put("push_vibration", true);
        }
        return pushConfig;
    }

    /**
     * Each boolean is sent as "1" or "0" under the same keys fetchPushConfig reads: the first
     * argument maps to switch, then detailSwitch, sound and shake. Returns true on "1000" and
     * otherwise throws NormalException with the server's message and code.
     */
    public static boolean updatePushConfig(boolean noPop, boolean detail, boolean noVoice, boolean noVibration)
            throws NormalException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deviceId", UserManager.getUser().getDeviceId());
        params.put(SWITCH_KEY, noPop ? "1" : "0");
        params.put(DETAIL_SWITCH_KEY, detail ? "1" : "0");
        params.put(SOUND_KEY, noVoice ? "1" : "0");
        params.put(SHAKE_KEY, noVibration ? "1" : "0");
        BaseResponse response = request(params, "appgw.service.user.updateMessagePushConfig");
        if (!"1000".equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }
        return true;
    }
    
    /**
     * Returns the raw reply text unparsed. The update time sent comes from AppBaseSettingManager,
     * so the server can limit the reply to newer settings.
     */
    public static String fetchSettings(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(UPDATE_TIME_PARAM, AppBaseSettingManager.getLatestUpdateTime());
        Map<String, Object> parameters = addCommonParams(params);
        parameters.put("command", "appgw.service.appService.getSettings");
        parameters.put("params", paramMap);
        return ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(parameters));
    }

    /**
     * Builds the uninstall envelope but makes no request: it returns the encrypted body from
     * buildEncryptedBody for the caller to send.
     */
    public static String sendUninstallNotice(String accountId, String deviceId, String phoneNumber, String channel) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("channel", channel);
        paramMap.put("accountId", accountId);
        paramMap.put("deviceId", deviceId);
        paramMap.put("phoneNumber", phoneNumber);
        Map<String, Object> parameters = addCommonParams(params);
        parameters.put("command", "appgw.service.appService.uninstallNotice");
        parameters.put("params", paramMap);
        return HttpUtil.ProtocolUtil.buildEncryptedBody(JsonUtil.toJson(parameters));
    }

    /**
     * Passes the activity code and token from a scheme launch and returns the parsed reply without
     * checking its code.
     */
    public static BaseResponse launchByScheme(String activityCode, String activityToken) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("activityCode", activityCode);
        paramMap.put("activityToken", activityToken);
        Map<String, Object> parameters = addCommonParams(params);
        parameters.put("command", "appgw.service.activity.launchByScheme");
        parameters.put("params", paramMap);
        String responseText = ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(parameters));
        BaseResponse response = ProtocolUtil.parseBaseResponse(responseText);
        return response;
    }

    /**
     * Throws NormalException on a non-"1000" code. Empty or missing data yields an empty list and
     * leaves storage alone. When updateFlag is "1", valid parsed items replace the stored ones,
     * and a missing tabBarItems list resets storage to empty. Any other flag returns the stored
     * items.
     */
    public static List<NaviBarItem> fetchNaviBarItems() throws NormalException {
        List<NaviBarItem> items = new ArrayList<>();

        Map<String, Object> params = new HashMap<>();
        params.put(UPDATE_TIME_PARAM, NaviBarItemManager.getUpdateTime());
        BaseResponse response = request(params, ApiMethods.APP_GET_TAB_BAR_ITEM);
        if (!"1000".equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }
        Map<String, Object> dataMap = response.getData();
        if (dataMap != null && dataMap.size() > 0) {
            String updateFlag = FormatUtils.toSafeString(dataMap.get(UPDATE_FLAG_PARAM));
            String updateTime = FormatUtils.toSafeString(dataMap.get(UPDATE_TIME_PARAM));
            if (FLAG_YES.equals(updateFlag)) {
                List<Map<String, Object>> listMap = (List<Map<String, Object>>) dataMap.get("tabBarItems");
                if (listMap != null) {
                    for (Map<String, Object> map : listMap) {
                        NaviBarItem item = parseNaviBarItem(map, updateTime);
                        // Only items that pass NaviBarItemManager.isItemValid are kept, downloaded
                        // and stored.
                        if (NaviBarItemManager.isItemValid(item)) {
                            items.add(item);
                        }
                    }
                    // Icons are downloaded before the reset, and each download blocks this thread
                    // until it finishes or fails.
                    downloadTabBarIcons(items);
                }
                NaviBarItemManager.reset(items);
            } else {
                items.addAll(NaviBarItemManager.getAll());
            }
        }
        return items;
    }


    /**
     * The item index, taken from the server's sort value, picks fixed file names for indexes "1"
     * to "5"; any other index is skipped. The normal image is saved through BitmapUtils2, and the
     * selected image is fetched by Glide as a file and copied into the same cache directory.
     */
    private static void downloadTabBarIcons(List<NaviBarItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        for (NaviBarItem item : items) {
            String iconName = "";
            String iconNameChecked = "";
            switch (item.getIndex()) {
                case "1":
                    iconName = "iconTab1.png";
                    iconNameChecked = "iconTab1Checked.png";
                    break;
                case "2":
                    iconName = "iconTab2.png";
                    iconNameChecked = "iconTab2Checked.png";
                    break;
                case "3":
                    iconName = "iconTab3.png";
                    iconNameChecked = "iconTab3Checked.png";
                    break;
                case "4":
                    iconName = "iconTab4.png";
                    iconNameChecked = "iconTab4Checked.png";
                    break;
                case "5":
                    iconName = "iconTabMine.png";
                    iconNameChecked = "iconTabMineChecked.png";
                    break;
            }

            // Items whose index matched no case have no file names and get no icons.
            if (TextUtils.isEmpty(iconName) || TextUtils.isEmpty(iconNameChecked)) {
                continue;
            }
            // 正常状态图片
            BitmapUtils2.putAndSaveBitmap(BitmapUtils2.downloadBitmap(item.getTabBarNormalImg()), iconName);
            // 选中状态使用file
            try {
                // Integer.MIN_VALUE is Glide's original-size marker. get() waits for the download
                // to finish, and a failure lands in the catch below, which logs it and moves on to
                // the next item.
                File iconCheckedFile = (File) Glide
                        .with(MainApplication.getInstance())
                        .load(item.getTabBarSelectedImg())
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                if (iconCheckedFile == null) {
                    continue;
                }
                // The selected icon is copied under its fixed name into the BitmapUtils2 cache
                // directory, next to the normal icon saved above.
                AppActionUtils.copyFileTo(BitmapUtils2.getCacheDir(), iconNameChecked, iconCheckedFile);
            } catch (Exception e) {
                LogUtils.logErrorThrowable(TAG, e);
            }
        }
    }    
    
	/**
	 * Returns null for a null or empty map. The server's sort value becomes the index that
	 * downloadTabBarIcons switches on, and eventId becomes the event id. Every field passes
	 * through toSafeString, and the envelope's update time is stamped on the item.
	 */
	public static NaviBarItem parseNaviBarItem(Map<String, Object> map, String updateTime) {
        if (map == null || map.size() == 0) {
            return null;
        }
        String id = FormatUtils.toSafeString(map.get("eventId"));
        String tabBarNormalImg = FormatUtils.toSafeString(map.get("tabBarNormalImg"));
        String tabBarSelectedImg = FormatUtils.toSafeString(map.get("tabBarSelectedImg"));
        String tabBarTitle = FormatUtils.toSafeString(map.get("tabBarTitle"));
        String tabBarNormalTitleColor = FormatUtils.toSafeString(map.get("tabBarNormalTitleColor"));
        String tabBarSelectedTitleColor = FormatUtils.toSafeString(map.get("tabBarSelectedTitleColor"));
        String sort = FormatUtils.toSafeString(map.get("sort"));
        NaviBarItem naviBarItem = new NaviBarItem();
        
        naviBarItem.setIndex(sort);
        naviBarItem.setEventId(id);
        naviBarItem.setTabBarNormalImg(tabBarNormalImg);
        naviBarItem.setTabBarSelectedImg(tabBarSelectedImg);
        naviBarItem.setTabBarTitle(tabBarTitle);
        naviBarItem.setTabBarNormalTitleColor(tabBarNormalTitleColor);
        naviBarItem.setTabBarSelectedTitleColor(tabBarSelectedTitleColor);
        naviBarItem.setUpdateTime(updateTime);
		return naviBarItem;
	}

    /**
     * Returns true only when the code is "1000"; any other code returns false rather than
     * throwing.
     */
    public static boolean reportScreenCapture(String curPageEventId, String className, String pageInfo) {
        boolean result = false;
        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put("curPageEventId", curPageEventId);
        params.put("className", className);
        params.put("pageInfo", pageInfo);
        BaseResponse response = request(params, "appgw.service.appService.screen.capture");
        if ("1000".equals(response.getCode())) {
            result = true;
        }
        return result;
    }
}
