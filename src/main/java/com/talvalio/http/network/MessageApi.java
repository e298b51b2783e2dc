/*
 * Sends push-binding, message-list, read-state and notice requests through the inherited request
 * helper. Most methods return the BaseResponse unchanged. Most calls read the account id from
 * UserManager.getUser(), so a current user must be available first. queryNoticeList fetches one
 * page of notices and throws on a code other than "1000". parseBulkMessages then turns that page's
 * map into MessageBulk items and stores them through MessageManager under the same page number, so
 * the two are used in that order.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.common.config.XiaomiConfig;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Message;
import com.talvalio.model.entity.MessageBulk;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageApi extends BaseApi {


    /**
     * Keys for request parameters and for message fields in responses; LEVEL_KEY and
     * LEVEL_PARAM_KEY share the value "level", and MSG_CONTENT_KEY and MSG_CONTENT_ALT_KEY share
     * "msgContent".
     */
    public static final String LEVEL_PARAM_KEY = "level";
    public static final String BIZ_TYPE_PARAM_KEY = "bizType";
    public static final String MESSAGE_ID_KEY = "messageId";
    public static final String ACCOUNT_ID_KEY = "accountId";
    public static final String MESSAGE_LIST_KEY = "messageList";

    public static final String MSG_ID_KEY = "msgId";
    public static final String MSG_TYPE_KEY = "msgType";
    public static final String MSG_OBJ_KEY = "msgObj";
    public static final String MSG_CONTENT_KEY = "msgContent";
    public static final String MSG_TIME_KEY = "msgTime";
    public static final String MSG_TITLE_KEY = "msgTitle";
    public static final String LEVEL_KEY = "level";
    public static final String READED_KEY = "readed";
    public static final String SIZE_KEY = "size";
    public static final String MESSAGE_IDS_KEY = "messageIds";
    public static final String UNREAD_NUMBERS_KEY = "unreadNumbers";
    public static final String USE_DETAIL_LINK_KEY = "useDetailLink";

    public static final String DETAIL_TIP_KEY = "detailTip";
    public static final String DETAIL_LINK_KEY = "detailLink";


    public static final String BIZ_TYPE_LIST_KEY = "bizTypeList";
    public static final String BIZ_TYPE_FIELD_KEY = "bizType";
    public static final String BIZ_TYPE_NAME_KEY = "bizTypeName";
    public static final String ICON_URL_KEY = "iconUrl";
    public static final String UNREAD_NUMBER_KEY = "unreadNumber";

    public static final String MSG_CONTENT_ALT_KEY = "msgContent";
    public static final String MSG_DATE_KEY = "msgDate";


    /**
     * 绑定推送消息信息
     *
     * @return
     */
    public static BaseResponse bindPushParameters(String regId, String alias) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("alias", alias);
        parameterMap.put("pushRegId", regId);
        // The push version comes from XiaomiConfig, and the device type is always the literal
        // "Android".
        parameterMap.put("pushVersion", XiaomiConfig.getPushVersion());
        parameterMap.put("deviceType", "Android");
        // The device id is read from the current user held by UserManager, not passed in by the
        // caller.
        parameterMap.put("deviceId", UserManager.getUser().getDeviceId());
        BaseResponse baseResponse = request(parameterMap, "appgw.service.message.bindXiaoMiPushParameters");
        return baseResponse;
    }

    /**
     * 获取消息列表
     *
     * @return
     */
    public static BaseResponse queryBizList() {
        // The map is sized for one entry because only the account id is sent.
        Map<String, Object> parameterMap = new HashMap<String, Object>(1);
        parameterMap.put(ACCOUNT_ID_KEY, UserManager.getUser().getAccountId());
        BaseResponse baseResponse = request(parameterMap, "appgw.service.message.biz.list");
        return baseResponse;
    }

    /***
     * 获取某一类别消息详细信息
     * @param size
     * @param bizType
     * @return
     */
    public static BaseResponse queryUserMsgListByBizType(int size, String bizType) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put(ACCOUNT_ID_KEY, UserManager.getUser().getAccountId());
        // size is sent as a string, so 20 goes out as "20".
        parameterMap.put(SIZE_KEY, String.valueOf(size));
        parameterMap.put(BIZ_TYPE_PARAM_KEY, bizType);
        BaseResponse baseResponse = request(parameterMap, "appgw.service.user.queryUserMsgListByBizType");
        return baseResponse;
    }

    /**
     * 修改消息为已读
     *
     * @param data
     * @return
     */
    public static BaseResponse markMessagesReaded(List<Message> data) {
        // Joins ids with ";" by adding a separator before each id once the text is non-empty: ids
        // a, b, c give "a;b;c", and an empty list sends "".
        String messageIds = "";
        for (Message bo : data) {
            if (!TextUtils.isEmpty(messageIds)) {
                messageIds += ";";
            }
            messageIds += bo.getMsgId();
        }
        // Delegates so both read-marking entry points send the same command with the same key.
        return MessageApi.markMessageIdsReaded(messageIds);
    }


    /**
     * 修改消息为已读
     *
     * @param messageIds
     * @return
     */
    public static BaseResponse markMessageIdsReaded(String messageIds) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put(MESSAGE_IDS_KEY, messageIds);

        //send request and parse the response
        BaseResponse baseResponse = request(parameterMap, "appgw.service.user.updateMessagesReaded");
        //json解析成BaseResponse
        return baseResponse;
    }


    /**
     * 获取消息详情
     *
     * @param accountId
     * @param messageId
     * @return
     */
    public static BaseResponse queryMessageDetail(String accountId, String messageId) {
        // The account id is passed in here instead of being read from UserManager.
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put(MESSAGE_ID_KEY, messageId);
        parameterMap.put(ACCOUNT_ID_KEY, accountId);
        BaseResponse baseResponse = request(parameterMap, "appgw.service.user.queryUserMsgDetail");
        return baseResponse;
    }


    public static Map<String, Object> queryNoticeList(int pageNo) throws NormalException {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put(ACCOUNT_ID_KEY, UserManager.getUser().getAccountId());
        // The page number is sent as a string.
        parameterMap.put("page", String.valueOf(pageNo));
        BaseResponse baseResponse = request(parameterMap, "appgw.service.message.notice.list");
        if (!"1000".equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        Map<String, Object> returnMap = baseResponse.getData();
        // Returns the raw data map, which may be null; pass it to parseBulkMessages with the same
        // page number.
        return returnMap;
    }


    public static List<MessageBulk> parseBulkMessages(int pageNo, Map<String, Object> returnMap){
        List<MessageBulk> result = new ArrayList<>();
        if (returnMap != null && returnMap.size() > 0) {
            // The msgList value is cast to a list of maps without checking the element type.
            List<Map> dataList = (List<Map>) returnMap.get("msgList");
            if (dataList != null && dataList.size() > 0) {
                for (Map map : dataList) {
                    // Null or empty entries are skipped instead of producing blank messages.
                    if (map == null || map.size() == 0) {
                        continue;
                    }
                    MessageBulk bo = new MessageBulk();
                    // Every parsed notice is tagged with the type "bulk".
                    bo.setType("bulk");
                    bo.setMsgId(FormatUtils.toSafeString(map.get("id")));
                    bo.setMsgTitle(FormatUtils.toSafeString(map.get("msgTitle")));
                    bo.setMsgSummary(FormatUtils.toSafeString(map.get("msgSummary")));
                    bo.setIconUrl(FormatUtils.toSafeString(map.get("iconUrl")));
                    bo.setTargetUrl(FormatUtils.toSafeString(map.get("targetUrl")));
                    bo.setUpdateTime(FormatUtils.toSafeString(map.get("updateTime")));
                    result.add(bo);
                }
            }
        }
        // saveBulkMsgs runs even when nothing was parsed, and then receives an empty list for that
        // page.
        MessageManager.saveBulkMsgs(pageNo, result);
        return result;
    }


}
