/*
 * Server calls and reply parsers for in-app chat with businesses. connectBusiness sends the
 * current user's profile and the chosen shop, and applyImAccount copies a chat account map into an
 * EaseUser and EaseShop. getFunctionList and parseFunctionList fetch and decode the chat function
 * entries, with parseChatConfig handling each one. getShareId and reportSession go through request
 * and treat only code "1000" as success. Both parsers catch and log any exception and return false
 * instead of throwing.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.entity.EaseChatConfig;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.entity.EaseUser;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.HttpUtil.ProtocolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImApi extends BaseApi {
    private static final String TAG = "ImApi";

    public static BaseResponse connectBusiness(EaseShop shop) {
        Map<String, Object> map = new HashMap<String, Object>();

        Map<String, Object> paramMap = new HashMap<String, Object>();
        User user = UserManager.getUser();
        String name = user.getName();
        //如果名字为空，用手机号码的前2位和最后1位（中间以**代替）作为默认名字
        if (TextUtils.isEmpty(FormatUtils.toSafeString(name))) {
            // Example: phone "1234567890" gives replace(2, 9) and the name "12**0". A
            // three-character phone gets "**" inserted before its last character; a phone shorter
            // than three characters makes replace throw, since the end index falls below the
            // start.
            name = new StringBuilder(user.getPhone()).replace(2, user.getPhone().length() - 1, "**").toString();
        }
        paramMap.put("cxyUserId", user.getAccountId());
        paramMap.put("headUrl", user.getImage());
        paramMap.put("nickname", name);
        paramMap.put("cxyBusinessId", shop.getShopId());
        // The topic is sent only when the shop has one, as its toString text.
        if (shop.getTopic() != null)
            paramMap.put("topic", shop.getTopic().toString());

        Map<String, Object> extendMapType = new HashMap<String, Object>();
        // The shop's extend-params JSON string is parsed into a HashMap, so it is serialised as a
        // nested object rather than a quoted string.
        paramMap.put("imExtendParams", JsonUtil.fromJson(shop.getIMExtendParams(), extendMapType.getClass()));

        Map<String, Object> Map = addCommonParams(map);
        Map.put("command", "appgw.service.IMservice.connectionBusiness");
        Map.put("params", paramMap);

        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }

    /**
     * Returns true only when user name, password, business id and business name are all non-blank
     * after trimming, and only then are the five values written, so a failed check leaves easeUser
     * and easeShop untouched. The head URL is optional and may be written empty. A null map gives
     * false, and any exception, such as from a null easeUser, is logged and gives false.
     */
    public static boolean applyImAccount(Map<String, Object> imAccount, EaseUser easeUser, EaseShop easeShop) {
        boolean result = false;
        try {
            if (imAccount != null) {
                String userNameIM = "";
                String passwordIM = "";
                String businessIMId = "";
                String businessName = "";
                String businessHeadUrl = "";
                if (imAccount.containsKey("userNameIM")) {
                    userNameIM = FormatUtils.toSafeString(imAccount.get("userNameIM"));
                }
                if (imAccount.containsKey("passwordIM")) {
                    passwordIM = FormatUtils.toSafeString(imAccount.get("passwordIM"));
                }
                if (imAccount.containsKey("businessHeadUrl")) {
                    businessHeadUrl = FormatUtils.toSafeString(imAccount.get("businessHeadUrl"));
                }
                if (imAccount.containsKey("businessIMId")) {
                    businessIMId = FormatUtils.toSafeString(imAccount.get("businessIMId"));
                }
                if (imAccount.containsKey("businessName")) {
                    businessName = FormatUtils.toSafeString(imAccount.get("businessName"));
                }
                if (!TextUtils.isEmpty(userNameIM) && !TextUtils.isEmpty(userNameIM.trim())
                        && !TextUtils.isEmpty(passwordIM) && !TextUtils.isEmpty(passwordIM.trim())
                        && !TextUtils.isEmpty(businessIMId) && !TextUtils.isEmpty(businessIMId.trim())
                        && !TextUtils.isEmpty(businessName) && !TextUtils.isEmpty(businessName.trim())) {
                    easeUser.setName(userNameIM);
                    easeUser.setPassword(passwordIM);
                    easeShop.setImName(businessName);
                    easeShop.setImId(businessIMId);
                    easeShop.setHeadUrl(businessHeadUrl);
                    result = true;
                }
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }

        return result;
    }

    public static BaseResponse getFunctionList(String updateTime) {
        Map<String, Object> map = new HashMap<String, Object>();

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("updateTime", updateTime);
        Map<String, Object> Map = addCommonParams(map);
        Map.put("command", "appgw.service.IMservice.getFunctionList");
        Map.put("params", paramMap);

        return ProtocolUtil.parseBaseResponse(ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(Map)));
    }

    /**
     * Needs both updateFlag and updateTime to be non-empty, or returns false with the list
     * untouched. A flag other than "1" clears the list and returns true. With "1", entries from
     * functionList are appended without clearing first, each stamped with updateTime; a missing
     * functionList key gives false. If an exception stops the loop midway, items already added
     * stay in the list and false is returned.
     */
    public static boolean parseFunctionList(Map<String, Object> rspData, List<EaseChatConfig> chatConfigs) {
        boolean result = false;

        try {
            String updateFlag = "";
            String updateTime = "";
            if (rspData.containsKey("updateFlag")) {
                updateFlag = FormatUtils.toSafeString(rspData.get("updateFlag"));
            }
            if (rspData.containsKey("updateTime")) {
                updateTime = FormatUtils.toSafeString(rspData.get("updateTime"));
            }
            if (!TextUtils.isEmpty(updateFlag) && !TextUtils.isEmpty(updateTime)) {
                if (!"1".equals(updateFlag)) {
                    chatConfigs.clear();
                    result = true;
                } else {
                    if (rspData.containsKey("functionList")) {
                        List<Map<String, Object>> maps = (List<Map<String, Object>>) rspData.get("functionList");
                        for (Map<String, Object> map : maps) {
                            EaseChatConfig chatConfig = new EaseChatConfig();
                            boolean ok = parseChatConfig(map, chatConfig);
                            if (ok) {
                                chatConfig.setUpdateTime(updateTime);
                                chatConfigs.add(chatConfig);
                            }
                        }
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        return result;
    }

    /**
     * An isShow key with a value other than "1" hides the entry and nothing is copied; a missing
     * isShow counts as shown. Each other field is set only when its key exists, and the server key
     * url is stored as rspUrl.
     */
    private static boolean parseChatConfig(Map<String, Object> map, EaseChatConfig config) {
        boolean isAdd = true;
        if (map.containsKey("isShow")) {
            String iisShow = FormatUtils.toSafeString(map.get("isShow"));
            if (!"1".equals(iisShow)) {
                isAdd = false;
            }
        }
        if (isAdd) {
            if (map.containsKey("iconUrl")) {
                config.setIconUrl(FormatUtils.toSafeString(map.get("iconUrl")));
            }
            if (map.containsKey("title")) {
                config.setTitle(FormatUtils.toSafeString(map.get("title")));
            }
            if (map.containsKey("type")) {
                config.setType(FormatUtils.toSafeString(map.get("type")));
            }
            if (map.containsKey("umengEvent")) {
                config.setUmengEvent(FormatUtils.toSafeString(map.get("umengEvent")));
            }
            if (map.containsKey("url")) {
                config.setRspUrl(FormatUtils.toSafeString(map.get("url")));
            }
            if (map.containsKey("actionType")) {
                config.setActionType(FormatUtils.toSafeString(map.get("actionType")));
            }
        }

        return isAdd;
    }

    /**
     * Asks for a share id for a car's violations, sending the current user's account id. A "1000"
     * reply with non-empty data returns share_id; empty data or any other code throws
     * NormalException, the latter carrying the server's message and code.
     */
    public static String getShareId(String carId, String cCarnumber, String cVcodes) throws NormalException {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("carId", carId);
        param.put("carNumber", cCarnumber);
        param.put("userId", UserManager.getUser().getAccountId());
        param.put("violationIds", cVcodes);

        BaseResponse response = request(param, "appgw.service.IMservice.Share.Violations");

        if ("1000".equals(response.getCode())) {
            Map<String, Object> dataMap = response.getData();
            if (dataMap != null && dataMap.size() > 0) {
                return FormatUtils.toSafeString(dataMap.get("share_id"));
            } else {
                throw new NormalException("获取分享分享ID失败");
            }
        } else {
            throw new NormalException(response.getMsg(), response.getCode());
        }
    }

    /**
     * Reports a chat session for the current user; only code "1000" gives true and any other code
     * false. The map is sized for its two entries.
     */
    public static boolean reportSession(String sessionId) {
        Map<String, Object> param = new HashMap<String, Object>(2);
        param.put("cxyUserId", UserManager.getUser().getAccountId());
        param.put("imUserId", sessionId);

        BaseResponse response = request(param, "appgw.service.IMservice.session.statistics");

        if ("1000".equals(response.getCode())) {
            return true;
        } else {
            return false;
        }
    }
}
