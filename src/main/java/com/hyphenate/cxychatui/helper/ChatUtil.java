/*
 * Static entry points between a host app and the chat module: start-up of the IM helper, intents
 * that open the chat screen or host web and picture screens, and sends forwarded to a chat
 * fragment. getConversationLastInfo builds a conversation summary from the last message: a
 * relative time label, preview text and unread count. Login, forced login and logout go through
 * EaseUserUtils. The fragment reference and the init flag are static state shared by every caller.
 * The three send methods do nothing until setChatFragmentInstance has stored a fragment.
 */
package com.hyphenate.cxychatui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.cxychatui.EaseChatHelper;
import com.hyphenate.cxychatui.R;
import com.hyphenate.cxychatui.ui.ChatActivity;
import com.hyphenate.cxychatui.ui.ChatFragment;
import com.hyphenate.easeui.model.GoodsShortcutViolation;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.CxyCommonKey;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatUtil {

	/**
	 * Target of the three send methods; while it is null their calls are dropped without notice.
	 */
	private static EaseChatFragment chatFragmentInstatce;
	/**
	 * Becomes true only when EaseChatHelper.init returns without throwing; a failed init leaves it
	 * false.
	 */
	private static boolean isInitSuccess;
	public static String mExpInfo = "";

	/**
	 * 初始化IM
	 * @param appContext
	 * @param uType
	 */
	public static void initAtApplication(Context appContext, String uType) {
		try {
			EaseChatHelper.getInstance().init(appContext, uType);
			isInitSuccess=true;
		} catch (LinkageError | Exception e) {
			LogUtils.logError(ChatUtil.class.getSimpleName(), "IM初始化失败", e);
	    }
	}

	public static boolean isInitSuccess() {
	    return isInitSuccess;
    }

	/**
	 * 进入聊天页面
	 * @param currentActivity
	 * @param userId:  聊天对象用户id
	 * @param toUserName: 聊天对象昵称
	 * @param headUrl: 聊天对象头像地址
	 * @param expInfo: 聊天对象经验信息
	 * @param userType:自己的用户名
	 * @param huidPwd:密码
	 * @param myHeadUrl:用户自己头像地址
	 */
	public static void startChatMenu(Activity currentActivity,String userId,String toUserName,String headUrl,String expInfo,String userType,
									 String huidPwd, String myHeadUrl, List<Map<String, String>> menuConfigs, GoodsShortcutViolation goodsShortcutViolation, int requestCode){
		// Stored before the argument check, so even a call that opens nothing overwrites the
		// previous value.
		mExpInfo = expInfo;
		// If the target id, own name or password is empty, nothing is started and the caller gets
		// no signal.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userType) || TextUtils.isEmpty(huidPwd)) {
			//参数为空
			return;		
		}else {
			Intent intent = new Intent(currentActivity, ChatActivity.class);
			// Ids are lowercased here, as RobotUser and the conversation lookups below also do, so
			// mixed-case ids reach the same conversation.
			intent.putExtra("userId", userId.toLowerCase());
			intent.putExtra("toHeadUrl", headUrl);
			intent.putExtra("toNickName", toUserName);
			intent.putExtra("chatType", 1);          
			intent.putExtra("myName",userType.toLowerCase());
			intent.putExtra("myHeadUrl",myHeadUrl);
			intent.putExtra("password",huidPwd);
			intent.putExtra("expInfo",expInfo);
			// The cast requires the list object to implement Serializable, otherwise it throws
			// ClassCastException; a null list passes.
			intent.putExtra("menuConfigs", (Serializable) menuConfigs);
			if (goodsShortcutViolation != null) {
				intent.putExtra("goodsShortcut", goodsShortcutViolation);
			}
			if (currentActivity != null) {
				currentActivity.startActivityForResult(intent, requestCode);
			}

		}
	}

	/**
	 * Delegates to the registered fragment; a no-op when none is set.
	 */
	public static void sendPayRedPacket(Map<String, Object> redPacket) {
		if (chatFragmentInstatce != null) {
			chatFragmentInstatce.sendPayRedPacket(redPacket);
		}
	}
	
	public static void sendShareViolations(Map<String, Object> violation) {
		if (chatFragmentInstatce != null) {
			chatFragmentInstatce.sendShareViolations(violation);
		}
	}

	public static void sendConfirmRedPacket(Map<String, Object> extMap) {
		if (chatFragmentInstatce != null) {
			chatFragmentInstatce.sendConfirmRedPacket(extMap);
		}
	}

	/**
	 * A later call replaces the earlier fragment, so sends always go to the most recently
	 * registered one.
	 */
	public static void setChatFragmentInstance(ChatFragment fragment) {
		chatFragmentInstatce = fragment;
	}

	/**
	 * Implicit intent actions that the host app's activities must declare; none of these
	 * activities is referenced by class here.
	 */
	private static final String CXY_ACTION_WEB_VIEW_ACTIVITY_V3 = "com.talvalio.ui.webview.CommonCxWebViewActivity";
	private static final String CXY_ACTION_WEB_VIEW_ACTIVITY = "com.talvalio.ui.activity.CommonWebViewFragmentActivity";
	private static final String CXY_ACTION_GET_PIC_ACTIVITY = "com.talvalio.ui.activity.GetPicActivity";

	/**
	 * Returns the V3 web view action when AppUtils.isApiVersionValid(url) is true, otherwise the
	 * older fragment-based web view action.
	 */
	private static String getWebViewActivityAction(String url) {
		String action;
		if (AppUtils.isApiVersionValid(url)) {
			action = CXY_ACTION_WEB_VIEW_ACTIVITY_V3;
		}else {
			action = CXY_ACTION_WEB_VIEW_ACTIVITY;
		}
		return action;
	}
	
	/**
	 * The imExtendParams extra is added only for non-empty params, so the receiving screen sees no
	 * such extra otherwise.
	 */
	public static void startWebView(Activity activity,int requestCode,String url,String params) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setAction(getWebViewActivityAction(url));
		if (!TextUtils.isEmpty(params)) {
			intent.putExtra("imExtendParams", params);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Same intent as startWebView plus a flag asking the web screen to hide its title layout.
	 */
	public static void startWebViewWithNoTitle(Activity activity, int requestCode, String url, String params) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setAction(getWebViewActivityAction(url));
		if (!TextUtils.isEmpty(params)) {
			intent.putExtra("imExtendParams", params);
		}
		intent.putExtra("isNeedHideTitleLayout", true);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startPickPicture(Activity activity,int requestCode) {
		Intent intent = new Intent();
		intent.setAction(CXY_ACTION_GET_PIC_ACTIVITY);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Returns an empty map when the conversation has no last message; otherwise it returns
	 * lastTime, lastContent, unReadCounts and lastTimeLong.
	 */
	public static Map<String, Object> getConversationLastInfo(Context context,String toChatUserName){
		Map<String, Object> map=new HashMap<String, Object>();
		// The third argument asks the SDK to create the conversation if it does not exist, so the
		// result is used without a null check.
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUserName.toLowerCase(),EaseCommonUtils.getConversationType(1), true);
		EMMessage lastMessage = conversation.getLastMessage();
		if(lastMessage == null) {
			//没有发送和接收消息
			return map;
		}
		long time = lastMessage.getMsgTime();
		String lastTime = getTimestampString(time);
		String lastContent = "";

		if (lastMessage.getType()== EMMessage.Type.TXT) {
			//如果是文本消息
			StringBuilder stringBuilder = new StringBuilder();
			// The parser writes the custom message type into stringBuilder and returns the body
			// fields; an empty builder means no custom type was found, so the default text is
			// used.
			Map<String, Object> msgMap = EaseCommonUtils.parseCxyMessageBody(context, lastMessage, stringBuilder);
			if (stringBuilder.length() > 0) {
				if (CxyCommonKey.ChatType.TXT.equals(stringBuilder.toString())) {
					lastContent = FormatUtils.toSafeString(msgMap.get(CxyCommonKey.CommKey.TXT));
				} else if (CxyCommonKey.ChatType.PAY_RED_PACKET.equals(stringBuilder.toString())) {
					lastContent = "["+context.getString(R.string.ease_common_red_packet)+"]"+msgMap.get("title");
				} else if (CxyCommonKey.ChatType.SHARE_VIOLATIONS.equals(stringBuilder.toString())) {
					lastContent = "["+context.getString(R.string.ease_common_violation)+"]";
				} else if (CxyCommonKey.ChatType.CONFIRM_RED_PACKET.equals(stringBuilder.toString())) {
					lastContent = "["+context.getString(R.string.ease_common_red_packet)+"]"+msgMap.get("getGetRedEnvelopeMsg");
				} else if (CxyCommonKey.ChatType.RECEVICE_RED_PACKET.equals(stringBuilder.toString())) {
					lastContent = "["+context.getString(R.string.ease_common_red_packet)+"]"+msgMap.get(CxyCommonKey.CommKey.TXT);
				}else {
					lastContent = getDefaultContent(context, lastMessage);
				}
			}else {
				lastContent = getDefaultContent(context, lastMessage);
			}
		}else if(lastMessage.getType()== EMMessage.Type.IMAGE){
			//如果是图片消息
			lastContent = "["+context.getString(R.string.ease_common_picture)+"]";
		}else {
			lastContent = getDefaultContent(context, lastMessage);
		}
		map.put("lastTime", lastTime);
		map.put("lastContent", lastContent);
		map.put("unReadCounts", conversation.getUnreadMsgCount());
		map.put("lastTimeLong", time);
		return map;
	}

	/**
	 * Picks the first label that matches, in this order: same hour, then same day, then less than
	 * 24 hours apart, then a slash-formatted date.
	 */
	private static String getTimestampString(long time) {
    	StringBuilder stringBuilder = new StringBuilder();
    	long now = System.currentTimeMillis();
    	// An empty label is returned only when both the message time and the clock are
    	// non-positive.
    	if (time <= 0 && now <= 0) {
    		return "";
    	}
		// The branches are empty because each check appends its own label; the order matters,
		// since a same-hour time also matches isToday.
		if (isCurHour(time, now, stringBuilder)) {
		}else if (isToday(time, now,stringBuilder)) {
		}else if (isYesterday(time, now,stringBuilder)) {
		}else {
			Date date = new Date(time);
			stringBuilder.append(DateUtils.formatDate(date,  DateUtils.SLASH_DATE_FORMAT));
		}
		return stringBuilder.toString();
	}

	/**
	 * Compares calendar fields in the default time zone. For example, 10:05 and 10:47 on the same
	 * date give 42, formatted with minute_ago. A difference under one minute gives right_new.
	 */
	private static boolean isCurHour(long time,long time2,StringBuilder stringBuilder){
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(time);
		int year1=calendar.get(Calendar.YEAR);
		int month1=calendar.get(Calendar.MONTH);
		int day1=calendar.get(Calendar.DAY_OF_MONTH);
		int hour1=calendar.get(Calendar.HOUR_OF_DAY);
		int min1=calendar.get(Calendar.MINUTE);

		calendar.setTimeInMillis(time2);
		int year2=calendar.get(Calendar.YEAR);
		int month2=calendar.get(Calendar.MONTH);
		int day2=calendar.get(Calendar.DAY_OF_MONTH);
		int hour2=calendar.get(Calendar.HOUR_OF_DAY);
		int min2=calendar.get(Calendar.MINUTE);
		if (year1==year2&&month1==month2&&day1==day2&&hour1==hour2) {
			int diffMinute = Math.abs(min2 - min1);
			//相差的分钟
			if (1 > diffMinute) {
				stringBuilder.append(AppUtils.getString(R.string.right_new));
			}else {
				stringBuilder.append(AppUtils.getFormattedString(R.string.minute_ago, new Object[]{String.valueOf(diffMinute)}));
			}
			return true;
		}else {
			return false;
		}
	}

	/**
	 * For example, 09:50 and 14:10 on the same date give 5 with hour_ago. A difference of 0 is
	 * shown as 1, though getTimestampString only gets here after isCurHour has already handled the
	 * same hour.
	 */
	private static boolean isToday(long time,long time2,StringBuilder stringBuilder){
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(time);
		int year1=calendar.get(Calendar.YEAR);
		int month1=calendar.get(Calendar.MONTH);
		int day1=calendar.get(Calendar.DAY_OF_MONTH);
		int hour1=calendar.get(Calendar.HOUR_OF_DAY);

		calendar.setTimeInMillis(time2);
		int year2=calendar.get(Calendar.YEAR);
		int month2=calendar.get(Calendar.MONTH);
		int day2=calendar.get(Calendar.DAY_OF_MONTH);
		int hour2=calendar.get(Calendar.HOUR_OF_DAY);
		LogUtils.logVerbose("");
		if (year1==year2&&month1==month2&&day1==day2) {
			int diffHour = Math.abs(hour2-hour1);
			if (0 == diffHour) {
				diffHour = 1;
			}
			stringBuilder.append(AppUtils.getFormattedString(R.string.hour_ago, new Object[]{String.valueOf(diffHour)}));
			return true;
		}else {
			return false;
		}
	}

	/**
	 * The variables hold milliseconds, then seconds, minutes and whole hours despite their names,
	 * so the test means under 24 whole hours apart in either direction. For example, 20 hours
	 * gives 20 and the yesterday label; 30 hours gives 30 and falls through to the date.
	 */
	private static boolean isYesterday(long time,long time2,StringBuilder stringBuilder){
		long changeMunite =  Math.abs(time2-time);
		long day = (0 < changeMunite ? changeMunite/1000 : 0) ;
		long hour = (0 < day ? day/60 : 0) ;
		long minute = (0 < hour ? hour/60 : 0) ;

		if (24 > minute) {
			stringBuilder.append(AppUtils.getString(R.string.yesterday_ago));
			return true;
		}else {
			return false;
		}
	}

	/**
	 * get default digest
	 * 
	 * @param message
	 */
	public static String getDefaultContent(Context context,EMMessage message) {
		return "["+context.getString(R.string.ease_common_message_unsupport)+"]";
	}

	
	/**
	 * 获取会话未读消息数量
	 * @param toHuid:聊天对象
	 * @param loginName：登录用户名
	 */
	public static int getUnReadMessageCounts(String toHuid,String loginName){
		// If the SDK holds a different user than loginName (ignoring case), that session is logged
		// out and 0 is returned; an empty current user skips this check.
		String currentUserName = EMClient.getInstance().getCurrentUser();
		if (!TextUtils.isEmpty(currentUserName) && !loginName.equalsIgnoreCase(currentUserName)) {
			logout();
			return 0;
		}
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toHuid.toLowerCase());
		// A conversation that cannot be found counts as zero unread messages.
		if (conversation == null) {
			return 0;
		}

		return conversation.getUnreadMsgCount();
			
	}

	public static void logout(){
		EaseUserUtils.logout();
	}

	/**
	 * Receives the outcome of login and forceLogin.
	 */
	public interface EaseLoginStatus {
		void fail(String error);

		void success();
	}

	/**
	 * Unlike login, callback must be non-null here. On success the name is recorded in
	 * EaseChatHelper before the caller is told.
	 */
	public static void forceLogin(final String name, final String password,final EaseLoginStatus callback){
		EaseUserUtils.forceLogin(name, password, new EaseUserUtils.LoginStatusCallback() {
			@Override
			public void successe() {
				EaseChatHelper.setCurrentUserName(name);
				callback.success();
			}

			@Override
			public void fail(String error) {
				callback.fail(error);
			}
		});
	}

	/**
	 * A null callback is allowed; the user name is still recorded on success.
	 */
	public static void login(final String name, final String password, final EaseLoginStatus callback){
		EaseUserUtils.login(name, password, new EaseUserUtils.LoginStatusCallback() {
			@Override
			public void successe() {
				EaseChatHelper.setCurrentUserName(name);
				if (callback != null)
					callback.success();
			}

			@Override
			public void fail(String error) {
				if (callback != null)
					callback.fail(error);
			}
		});
	}
}
