/*
 * Loads message categories off the main thread, then reports them to a callback on the main
 * thread. Along the way it stores the important and normal unread counts in SPManager. It also
 * replaces the unread count of the first "merchant" category with the locally stored IM count and
 * passes the categories to MessageManager.resetMessageCategory when the code was "1000". It then
 * posts an App_MessageChanged event. Code "4001" instead sets tokenExpired and stops before any of
 * these steps.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.MessageApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.MessageCategory;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.MiscUtils.CastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadMessageTypeTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "LoadMessageTypeTask";
    /**
     * Set true only for code "1000", and set false again if a later step throws. An AsyncTask runs
     * only once, so this flag is never reset.
     */
    private boolean success;
    private boolean tokenExpired;
    private MessageTypeCallback listener;
    /**
     * Stays null when the token expired or the request threw before parsing; the callback then
     * receives null.
     */
    private List<MessageCategory> categories;

    public interface MessageTypeCallback {
        void onMessageTypesLoaded(List<MessageCategory> categories, boolean succeed, boolean tokenExpired);
    }

    public LoadMessageTypeTask(MessageTypeCallback listener) {
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BaseResponse response = MessageApi.queryBizList();
            String code = response.getCode();

            if ("1000".equals(code)) {
                success = true;
            } else if ("4001".equals(code)) {
                tokenExpired = true;
                return false;
            }
            // Codes other than "1000" and "4001" also reach this point: parsing returns an empty
            // list and nothing is stored, yet the event below is still posted and success stays
            // false.
            categories = parseCategories(response);
            // 判断是否存在会话类型
            MessageCategory category = null;
            // Only the first category of that type is adjusted.
            for (MessageCategory categoryTemp : categories) {
                if ("merchant".equals(categoryTemp.getCategoryType())) {
                    category = categoryTemp;
                    break;
                }
            }
            if (category != null) {
                // 设置未读消息数为本地SPManager存的数据
                category.setCategoryUnReadNumber(SPManager.getIntValue("message_im_unread", 0));
                // 同步刷新SPManager未读消息数
                MessageManager.syncIMMsgUnreadCount(null);
            }
            if (success) {
                MessageManager.resetMessageCategory(categories);
            }
            Event event = new Event();
            event.setEventId("App_MessageChanged");
            // Posted after every non-"4001" response that gets this far, even when the list is
            // empty; an exception before this line skips it.
            EventUtils.postEvent(event, false);
        } catch (Exception e) {
            LogUtils.logErrorTagged(TAG, "An error occur when get Message from database", e);
            // An exception after a "1000" code still turns the result into failure.
            success = false;
        }
        return success;
    }

    /**
     * Builds the list all or nothing: any exception in the try, such as a cast failing on an
     * unexpected data shape, yields an empty list. Unread counts already written to SPManager stay
     * written.
     */
    private List<MessageCategory> parseCategories(BaseResponse response) {
        List<MessageCategory> messageCategories = new ArrayList<MessageCategory>();

        if (!"1000".equals(response.getCode())) {
            return messageCategories;
        }
        boolean exception = false;
        try {
            Map<String, Object> responseData = (Map<String, Object>) response.getData();
            if (responseData == null) {
                return messageCategories;

            }
            // 设置未读消息数
            if (UserManager.isLogined()) {
                Object unReadMsgNum = responseData.get("unreadNumbers");
                if (unReadMsgNum != null && !TextUtils.isEmpty(unReadMsgNum.toString())) {
                    Map<String, String> unReadNum = (Map<String, String>) unReadMsgNum;
                    // Key "1" holds the important count and key "2" the normal one; each is
                    // converted by CastUtils.castToInt with a fallback of 0 before being saved.
                    String importantNum = unReadNum.get("1");
                    String normalNum = unReadNum.get("2");
                    int intImportantNum = CastUtils.castToInt(importantNum, 0);
                    int intNormalNum = CastUtils.castToInt(normalNum, 0);
                    SPManager.setImportantUnreadCount(intImportantNum);
                    SPManager.setNormalUnreadCount(intNormalNum);
                }
            } else {
                // 重置未读消息数
                SPManager.setImportantUnreadCount(0);
                SPManager.setNormalUnreadCount(0);
            }

            Object messageTypes = responseData.get("bizTypeList");
            // A missing or empty bizTypeList returns the empty list after the unread counts have
            // already been saved.
            if (messageTypes == null || TextUtils.isEmpty(messageTypes.toString())) {
                return messageCategories;
            }

            List<Map<String, String>> jsonMessageTypes = (List<Map<String, String>>) messageTypes;

            for (Map<String, String> jsonMessageType : jsonMessageTypes) {

                String categoryType;
                String icon;
                String content;
                String msgTime;
                String level;
                String categoryName;
                int unReadNum;
                MessageCategory mCategery = new MessageCategory();
                categoryType = jsonMessageType.get("");
                icon = jsonMessageType.get("iconUrl");
                content = jsonMessageType.get("msgContent");
                // The category time comes from msgDate and its unread count from unreadNumber,
                // converted with a fallback of 0.
                msgTime = jsonMessageType.get("msgDate");
                level = jsonMessageType.get("level");
                categoryName = jsonMessageType.get("bizTypeName");
                unReadNum = CastUtils.castToInt(jsonMessageType.get("unreadNumber"), 0);

                mCategery.setCategoryIconUrl(icon);
                mCategery.setCategoryLevel(level);
                mCategery.setCategoryName(categoryName);
                mCategery.setCategoryUnReadNumber(unReadNum);
                mCategery.setCategoryMsgTime(msgTime);
                mCategery.setCategoryType(categoryType);
                mCategery.setCategoryMsgContent(content);
                messageCategories.add(mCategery);
            }
        } catch (Exception e) {
            LogUtils.logErrorTagged(TAG, e.getMessage(), e);
            exception = true;
        }
        if (exception) {
            messageCategories = new ArrayList<MessageCategory>();
        }

        return messageCategories;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        onLoaded(result);

    }

    /**
     * Passes the returned result, not the success field. The two agree, because doInBackground
     * returns success except on token expiry, where both are false.
     */
    protected void onLoaded(Boolean result) {
        if (listener != null) {
            listener.onMessageTypesLoaded(categories, result, tokenExpired);
        }

    }
}
