/*
 * Receives Baidu cloud push callbacks and turns them into app actions. A successful bind with a
 * new channel id uploads the binding through BindPushTask and sets the single tag "all". Tag set,
 * delete and list results are re-sent as local broadcasts with action
 * com.talvalio.ACTION_BAIDU_PUSH; METHOD_NAME tells which callback sent them, and tag lists travel
 * as TagsList JSON. A notification click refreshes user info, parses the custom content JSON into
 * PushCustomContent and routes by type to a web page, a violation query, the news list, the
 * message detail page or the launch page. Most targets start as a two-intent stack with
 * MainActivity underneath, so Back from the target lands on the main page.
 */
package com.talvalio.ui.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.Gson;
import com.talvalio.common.task.BindPushTask;
import com.talvalio.common.task.LoadCarListTask;
import com.talvalio.common.task.LoadMessageTypeTask;
import com.talvalio.common.task.CheckSyncTask;
import com.talvalio.common.task.UserInfoRefreshTask;
import com.talvalio.common.task.CarLoadTask;
import com.talvalio.common.manager.PushStorage;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.model.entity.Car;
import com.talvalio.model.PushCustomContent;
import com.talvalio.model.TagsList;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.CarLimitActivity;
import com.talvalio.ui.activity.CouponListActivity;
import com.talvalio.ui.activity.LaunchActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.MessageDetailPageActivity;
import com.talvalio.ui.activity.NewsListActivity;
import com.talvalio.ui.activity.OrderListActivity;
import com.talvalio.ui.service.GetCarContentService;
import com.drarinor.applib.utils.CastUtils;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.PushPreference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Push消息处理receiver：
 * <p>
 * onBind用来处理startWork返回值；
 * </p>
 * <p>
 * onMessage用来接收透传消息；
 * </p>
 * <p>
 * onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * </p>
 * <p>
 * onNotificationClicked在通知被点击时回调；
 * </p>
 * <p>
 * onUnbind是stopWork接口的返回值回调；
 * </p>
 */
public class MyPushMessageReceiver extends PushMessageReceiver implements Serializable {

    private static final long serialVersionUID = 1L;

    /** TAG to Log */
    public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

	
	/** *******推送自定义消息类型******** */
	/** 类型--1 --推送违章 */
	public static final String PUSH_TYPE_VIOLATION = "1";
	/** 类型--2 --推送订单 */
	public static final String PUSH_TYPE_ORDER = "2";
	/** 类型--3 --推送优惠券 */
	public static final String PUSH_TYPE_COUPON = "3";
	/** 类型--4 --推送web */
	public static final String PUSH_TYPE_WEB_PAGE = "4";
	/** 类型--5 --推送限行 */
	public static final String PUSH_TYPE_CAR_LIMIT = "5";
	/** 类型--6 --补充资料的订单 */
	public static final String PUSH_TYPE_ORDER_REPLENISH = "6";
	/** 类型--7 --推送资讯模块 */
	public static final String PUSH_TYPE_NEWS = "7";
	/** 类型--10 --推送消息详情 */
	public static final String PUSH_TYPE_MESSAGE_DETATIL = "10";
	
	public static final String ERROR_CODE = "errorCode";

	// 百度推送完指令给应用返回的广播
	public static final String METHOD_NAME = "method_name";

	public static final String SUCCESS_TAGS_JSON = "success_tags_json";

	public static final String FAIL_TAGS_JSON = "fail_tags_json";

	public static final String REQUEST_ID = "request_id";

	public static final String TAGS_JSON = "tags_json";

	/**
	 * Codes placed under METHOD_NAME; list, delete and set each get a distinct value, so one
	 * listener on the shared action can tell the replies apart.
	 */
	public static final int METHOD_NAME_ONLISTTAGS = 0x14;

	public static final int METHOD_NAME_ONDELETETAG = 0x15;

	public static final int METHOD_NAME_ONSETTAGS = 0x16;

	public static final int METHOD_NAME_DEFAULT = -1;
	
    /**
     * 绑定请求的结果回调。channelId有变化时上传绑定信息并设置标签。
     * 
     * @param context 上下文
     * @param errorCode 错误码。0表示绑定成功
     * @param appId 应用id
     * @param userId 应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appId + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        LogUtils.logDebugTagged(TAG, responseString);

        // Only a successful bind whose channel id differs from the one in PushStorage uploads and
        // tags; a repeat bind with the same channel only logs. The null check comes first, so
        // equals is never called on null.
        if (null != channelId && errorCode == 0 && !channelId.equals(PushStorage.getChannelId())) {
            new BindPushTask().execute(userId, channelId);
            // 标签管理。
            List<String> tags = new ArrayList<String>();
            // Every bound device gets the tag "all"; the reply arrives later in onSetTags.
            tags.add("all");
            PushManager.setTags(context, tags);
            LogUtils.logDebugTagged(TAG, "setTags " + tags.get(0));
        }
    }

    /**
     * 接收透传消息的函数。
     * 
     * @param context 上下文
     * @param message 透传消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
        LogUtils.logDebugTagged(TAG, messageString);
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        LogUtils.logInfoTagged(TAG, "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString);

		// User info is refreshed on every click, even when the custom content is empty and nothing
		// opens.
		new UserInfoRefreshTask().execute();

		// 自定义内容的json串
		try {

			// With empty custom content nothing is opened; only the refresh above happens.
			if (!TextUtils.isEmpty(customContentString)) {
				Gson gson = new Gson();
				PushCustomContent content = gson.fromJson(customContentString, PushCustomContent.class);
				LogUtils.logInfoTagged(TAG, "content.getType() " + content.getType());
				if (content != null) {

					// The type goes through CastUtils.castToInt with 1 as the given default and is
					// turned back into text to compare with the PUSH_TYPE_* strings; for example,
					// "7" reaches handleNewsDetail.
					String type = CastUtils.castToInt(content.getType(), 1) + "";
					String msgId = content.getMsgId();
					// Types without a branch here, such as "10", open the message detail page when
					// a msgId is present and the launch page otherwise.
					if (PUSH_TYPE_WEB_PAGE.equals(type)) {
						openWebView(context, content.getId());
					} else if (PUSH_TYPE_VIOLATION.equals(type)) {
						// 推送类型为违章
						queryViolation(context, content);
					} else if (PUSH_TYPE_NEWS.equals(type)) {
						// 资讯模块推送
						handleNewsDetail(context, content);
					} else if (TextUtils.isEmpty(msgId)) {
						// 消息id为空，直接跳转到启动页
						openActivity(context, LaunchActivity.class);
					} else {
						handleMessageDetail(context, content);
					}
				}else{
					openActivity(context, LaunchActivity.class);
				}
			}
		} catch (Exception e) {
			// Any exception from parsing or routing, such as malformed JSON, is logged and
			// swallowed, so the click opens nothing more.
			LogUtils.logErrorThrowable(TAG, e);
		}

    }

    /**
     * 接收通知到达的函数。
     * 
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
	}

    /**
     * setTags() 的回调函数。
     * 
     * @param context 上下文
     * @param errorCode 错误码。0表示成功，非0表示错误。
     * @param sucessTags 成功设置的tags
     * @param failTags 设置失败的tags
     * @param requestId 向服务端发送此次请求的id。
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtils.logDebugTagged(TAG, responseString);

		// A failed set is only logged; listeners get no broadcast for it.
		if (errorCode != 0) {
            LogUtils.logWarnTagged(TAG, "添加用户所有标签失败！");
		} else {

			Intent responseIntent = new Intent("com.talvalio.ACTION_BAIDU_PUSH");
			responseIntent.putExtra(METHOD_NAME, METHOD_NAME_ONSETTAGS);
			String successTagsStr = "";
			String failTagsStr = "";
			if (errorCode == 0) {
				Gson gson = new Gson();
				TagsList succ = new TagsList(sucessTags);
				TagsList fail = new TagsList(failTags);

				successTagsStr = gson.toJson(succ, TagsList.class);
				failTagsStr = gson.toJson(fail, TagsList.class);
			}
			// 成功的标签
			responseIntent.putExtra(SUCCESS_TAGS_JSON, successTagsStr);

			// 失败的标签
			responseIntent.putExtra(FAIL_TAGS_JSON, failTagsStr);

			// 本次请求ID
			responseIntent.putExtra(REQUEST_ID, requestId);
			
			// A local broadcast reaches only receivers registered with LocalBroadcastManager
			// inside this app's process.
			LocalBroadcastManager.getInstance(context).sendBroadcast(responseIntent);

			/** 自定义标签成功之后的处理。*/
			if (sucessTags != null && sucessTags.size() > 0) {
				for (String tag : sucessTags) {
					if (tag.equals(UserManager.getUser().getDeviceId())) {
						PushStorage.setDeviceIdTagged(true);
					}
				}
			}
		}
    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context 上下文
     * @param errorCode 错误码。0表示成功，非0表示错误。
     * @param sucessTags 成功删除的tags
     * @param failTags 删除失败的tags
     * @param requestId 向服务端发送此次请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtils.logDebugTagged(TAG, responseString);

		// Same broadcast shape as onSetTags but with METHOD_NAME_ONDELETETAG; a delete changes no
		// device flag here.
		if (errorCode != 0) {
			LogUtils.logWarnTagged(TAG, "删除用户所有标签失败！");
		} else {

			Intent responseIntent = new Intent("com.talvalio.ACTION_BAIDU_PUSH");
			responseIntent.putExtra(METHOD_NAME, METHOD_NAME_ONDELETETAG);
			String successTagsStr = "";
			String failTagsStr = "";
			if (errorCode == 0) {
				Gson gson = new Gson();
				TagsList succ = new TagsList(sucessTags);
				TagsList fail = new TagsList(failTags);

				successTagsStr = gson.toJson(succ, TagsList.class);
				failTagsStr = gson.toJson(fail, TagsList.class);
			}

			// 成功的标签
			responseIntent.putExtra(SUCCESS_TAGS_JSON, successTagsStr);

			// 失败的标签
			responseIntent.putExtra(FAIL_TAGS_JSON, failTagsStr);

			// 本次请求ID
			responseIntent.putExtra(REQUEST_ID, requestId);
			
			LocalBroadcastManager.getInstance(context).sendBroadcast(responseIntent);
		}
    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context 上下文
     * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
     * @param tags 当前应用设置的所有tags。
     * @param requestId 向服务端发送此次请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + "tags=" + tags;
        LogUtils.logInfoTagged(TAG, responseString);

        // A null tag list is replaced with an empty one, so TagsList is always built from a list.
        if (tags == null) {
            tags = new ArrayList<String>();
        }
        // Only a successful listing is broadcast, under TAGS_JSON and not the success/fail keys.
        if (errorCode == 0) {
            Intent responseIntent = new Intent("com.talvalio.ACTION_BAIDU_PUSH");
            responseIntent.putExtra(METHOD_NAME, METHOD_NAME_ONLISTTAGS);
            String successTagsStr = "";
            if (errorCode == 0) {
                Gson gson = new Gson();
                TagsList succ = new TagsList(tags);
                successTagsStr = gson.toJson(succ, TagsList.class);
            }

            responseIntent.putExtra(TAGS_JSON, successTagsStr);
            responseIntent.putExtra(REQUEST_ID, requestId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(responseIntent);
        }
    }

    /**
     * onUnbind() 的回调函数。
     * 
     * @param context 上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        LogUtils.logDebugTagged(TAG, responseString);

        // 解绑定成功，设置未绑定flag
        if (errorCode == 0) {
            // A successful unbind clears the bound flag in PushPreference; a failure keeps the
            // stored state.
            PushPreference.setBound(context, false);
        }
    }

    /**
     * 自定义推送消息点击行为
     * @param context
     * @param targetClass
     * @param carNumber
     * @param param
     */
	@SuppressLint("NewApi")
	final void openCarActivity(Context context, Class<?> targetClass, String carNumber, String param) {
		
		// The background refresh starts first and is not waited for, so the opened screen may show
		// data from before the refresh.
		refreshCarData(context);

		Intent intent = new Intent();
		// The target screen can read "isPush" to tell a notification start from normal navigation.
		intent.putExtra("isPush", true); // 标记消息点击
		intent.putExtra("carNumber", carNumber);
		intent.putExtra("carId", param);

		intent.setClass(context.getApplicationContext(), targetClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// MainActivity comes first, so it sits under the target screen in the new task. Starting
		// from the application context needs FLAG_ACTIVITY_NEW_TASK.
		Intent[] intents = { mainIntent, intent };
		
		context.getApplicationContext().startActivities(intents);
	}

    
	/**
	 * 推送消息时，刷新最新的车辆数据
	 */
	private void refreshCarData(Context context) {
		
		// Four tasks and GetCarContentService are started without waiting; each runs on its own.
		new UserInfoRefreshTask().execute();
		new LoadMessageTypeTask(null).execute();
		new LoadCarListTask().execute("App_OnLocalCarChanged");
		new CheckSyncTask().execute();

		// 启动服务
		Intent intent = new Intent(context, GetCarContentService.class);
		intent.putExtra("command", "getCarContentService");
		context.startService(intent);
		
	}
	
	/**
	 * Opens a single screen with no MainActivity beneath it; NEW_TASK is needed because the start
	 * does not come from an activity.
	 */
	private void openActivity(Context context, Class<?> targetClass) {

		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), targetClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.getApplicationContext().startActivity(intent);
	}
    
	public void openWebView(Context context, String url) {
		// A null or empty value, or one without the substring "http" such as a bare host name,
		// opens the launch page instead of a web view.
		if (TextUtils.isEmpty(url) || !url.contains("http")) {
			
			openActivity(context, LaunchActivity.class);
			return;
		}

		WebviewManager.openUrlInTask(context, true, url, true);
	}
	
	/**
	 * 跳转至资讯页面
	 * 
	 * @param context
	 * @param content
	 */
	public void handleNewsDetail(Context context, PushCustomContent content) {
		
		// A message with no msgId opens the launch page; otherwise the news list opens above
		// MainActivity.
		if( TextUtils.isEmpty( content.getMsgId() ) ){
			
			openActivity(context, LaunchActivity.class);
			
		}else{

			//	点击通知的跳转
			Intent intent = new Intent();
			intent.setClass( context, NewsListActivity.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

			//	用于区分从通知进入，还是从界面进入
			intent.putExtra( "isPush", true );
			
			// This extra is read from content.getId(), while the check above tests
			// content.getMsgId().
			intent.putExtra("msgId", content.getId());

			
			Intent mainIntent = new Intent( context.getApplicationContext(), MainActivity.class );
			mainIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

			Intent[] intents = { mainIntent, intent };
			
			context.getApplicationContext().startActivities( intents );
		}

	}

	/**
	 * 跳转至消息详情界面
	 * 
	 * @param context
	 * @param content
	 */
	public void handleMessageDetail(Context context, PushCustomContent content) {
		
		// The msgId is checked again here, so this method is also correct when called outside
		// onNotificationClicked.
		if (TextUtils.isEmpty(content.getMsgId())) {

			openActivity(context, LaunchActivity.class);
			
		} else {

			// 点击通知的跳转
			Intent intent = new Intent();
			intent.setClass(context, MessageDetailPageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// 用于区分从通知进入，还是从界面进入
			intent.putExtra("isPush", true); 
			intent.putExtra("msgId", content.getMsgId());

			Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			Intent[] intents = { mainIntent, intent };
			
			context.getApplicationContext().startActivities(intents);
		}
		
	}	
	

	/**
	 * 跳转至限行界面
	 * 
	 * @param context
	 * @param content
	 */
	private void openCarLimit(Context context, PushCustomContent content) {
		
		String carNumber = content.getCarNumber();
		
		// Without a car number the limit page has nothing to show, so the launch page opens
		// instead.
		if( TextUtils.isEmpty( carNumber ) ){
			
			openActivity(context, LaunchActivity.class);
			
		}else{
			Intent intent = new Intent();
			intent.setClass( context, CarLimitActivity.class );
			intent.putExtra("carNumber", carNumber);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Intent[] intents = { mainIntent, intent };
			
			context.getApplicationContext().startActivities(intents);			
		}

	}

	/**
	 * 跳转至优惠券界面
	 * 
	 * @param context
	 * @param couponId
	 */
	private void openCouponList(Context context, String couponId) {
		
		new UserInfoRefreshTask().execute();
		
		Intent intent = new Intent();
		// The coupon page is marked by the intent action "IsFromPush" rather than the "isPush"
		// extra the other targets use.
		intent.setAction("IsFromPush");// 从push进入的标记
		intent.putExtra("couponId", couponId);
		intent.setClass(context, CouponListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Intent[] intents = { mainIntent, intent };
		
		context.getApplicationContext().startActivities(intents);
	}

	/**
	 * 跳转至订单列表页面
	 * 
	 * @param context
	 * @param content
	 */
	private void openOrderList(Context context, PushCustomContent content) {
		
		// orderId comes from the generic id field of the push content and may be null; it is
		// passed to the page unchanged.
		new UserInfoRefreshTask().execute();
		String orderId = content.getId();
		
		Intent intent = new Intent();
		intent.putExtra("orderId", orderId);
		intent.putExtra("isPush", true);
		intent.setClass( context, OrderListActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		
		Intent mainIntent = new Intent( context.getApplicationContext(), MainActivity.class );
		mainIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		
		Intent[] intents = { mainIntent, intent };
		
		context.getApplicationContext().startActivities( intents );
		
	}


	/**
	 * Violation pushes carry the car id in the id field; the car lookup runs asynchronously and
	 * TalvaLioListener picks the screen.
	 */
	private void queryViolation(Context context, PushCustomContent content) {
		
		String carId = content.getId();
		
		new CarLoadTask(carId, new TalvaLioListener(MyPushMessageReceiver.this, context,
				carId)).execute();
	}

	/**
	 * Result of the car query of a violation push: a known car opens its H5 violation list in a
	 * new task, an unknown one the splash page.
	 */
	static class TalvaLioListener implements CarLoadTask.CarLoadCallback {
		/**
		 * Holds the receiver so the callback can reach its private openActivity, which the nested
		 * class is allowed to call.
		 */
		private final MyPushMessageReceiver receiver;
		private final Context context;
		private final String carId;

		TalvaLioListener(MyPushMessageReceiver receiver, Context context, String carId) {
			this.receiver = receiver;
			this.context = context;
			this.carId = carId;
		}

		@Override
		public void onCarResult(boolean isSuccess, Car car) {
			// On success the violation list opens by carId; the returned Car object is not read.
			if (isSuccess) {
				JumpManager.openViolationList(context, null, carId, true);
			} else {
				receiver.openActivity(context, LaunchActivity.class);
			}
		}
	}
}
