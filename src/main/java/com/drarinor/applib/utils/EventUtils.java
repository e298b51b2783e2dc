/*
 * A thin layer over the default EventBus instance. Every post carries an Event identified by a
 * name from EventNames, with optional data in a string-keyed map. Subscribers are registered and
 * unregistered through this class. Posts can be plain or sticky. Sticky events are removed by
 * class.
 */
package com.drarinor.applib.utils;

import com.drarinor.applib.event.Event;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * EventBus Utils Class
 *
 */
public class EventUtils {

    /**
     * Keys for the event data map. postLoginStateChanged fills the first two.
     */
    public final static String KEY_IS_LOGIN = "isLogin";
    public final static String KEY_IS_CHANGED_USER = "isChangedUser";
    public static final String KEY_BLOCKS = "blocks";
    public static final String KEY_POSITION = "position";
    public static final String KEY_VIOLATION_OUTLINES = "violationOutlines";
    public static final String KEY_CAR_ID = "carId";

    /**
     * event names for EventBus
     *
     */
    public static class EventNames {

        /**
         * Names carry an App_ or H5_ prefix. All events share the Event class, so subscribers must
         * tell them apart by name.
         */
        public static final String LAUNCH_PREPARED = "App_LaunchPrepared";
        public static final String LAUNCH_FINISH = "App_LaunchFinish";


        public static final String LOGIN_STATE_CHANGED = "App_LoginStateChanged";
        public static final String UPDATE_BLOCKS = "App_UpdateBlocks";
        public static final String IM_LOGOUT = "App_IMLogout";
        public static final String MESSAGE_CHANGED = "App_MessageChanged";
        public static final String APP_BASE_SETTING = "App_AppBaseSetting";
        public static final String WECHAT_LOGIN_BACK = "App_WechatLoginBack";
        public static final String TAB1_ADVERTISEMENT = "App_Tab1Advertisement";
        public static final String LOCATION_CHANGED = "App_LocationChanged";
        public static final String NETWORK_CHANGED = "App_NetworkChanged";
        public static final String WXPAY_CALLBACK = "App_WxpayCallback";
        public static final String MESSAGE_CHANGED_FROM_IM = "App_MessageChangedFromIM";
        public static final String HAS_NEW_VERSION = "App_HasNewVersion";

        public static final String ON_HOME_PULL_DOWN = "App_OnHomePullDown";
        public static final String ON_LOCAL_CAR_CHANGED = "App_OnLocalCarChanged";
        public static final String USER_INFO_CHANGED = "App_UserInfoChanged";
        public static final String USER_CITY_CHANGED = "App_UserCityChanged";
        public static final String DELETE_CAR = "App_DeleteCar";
        public static final String SUCCESS_TO_MODIFY_CAR = "App_SuccessToModifyCar";
        public static final String INVESTIGATE_VIOLATION_LIST_ACTIVITY_VIOLATION = "App_InvestigateViolationListActivityViolation";
        public static final String REFRESH_VIOLATION_LIST_TAB = "App_RefreshViolationListTab";
        public static final String SNACK_AD_UPDATED = "App_SnackAdUpdated";

        //H5交互
        public static final String H5_UPDATE_CAR = "H5_updateCar";
        public static final String H5_UPDATE_VIOLATION = "H5_updateViolation";

    }

    public static void postLoginStateChanged(boolean isLogin, boolean isChangedUser) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_IS_LOGIN, isLogin);
        map.put(KEY_IS_CHANGED_USER, isChangedUser);
        // The post is not sticky, so only subscribers registered at this moment receive it.
        postEvent(new Event(EventNames.LOGIN_STATE_CHANGED).setData(map), false);
    }

    public static void register(Object subscriber) {
        // EventBus throws if a subscriber registers twice, so this check makes repeated calls
        // harmless.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus
                    .getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus
                .getDefault().unregister(subscriber);
    }

    public static void postEvent(Event event, boolean isSticky) {
        if (isSticky) {
            // EventBus keeps one sticky event per class. Since every post uses Event, a new sticky
            // post replaces the previous one whatever its name.
            EventBus
                    .getDefault().postSticky(event);
        } else {
            EventBus
                    .getDefault().post(event);
        }
    }

    public static void removeStickyEvent(Event event) {
        // Removal is by class, so it clears whichever sticky Event is stored, not only one with
        // this event's name.
        EventBus
                .getDefault().removeStickyEvent(event.getClass());
    }



}
