/*
 * Routes a jump request from web page script to a native screen and reports the outcome through
 * JumpCallback. handleJump reads the "jumpData" map and its "target" string. It first tries the
 * legacy targets, which delegate to JumpManager. Any other target goes to a second switch that
 * builds an Intent for a specific activity. An Intent that was built is started, and only then is
 * the callback given the error code (0 on success, 1 on any failure), a message, and whether to
 * close the WebView.
 */
package com.talvalio.ui.webview.common;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.CarLimitActivity;
import com.talvalio.ui.activity.IntegralActivity;
import com.talvalio.ui.activity.IntegralRecordListActivity;
import com.talvalio.ui.activity.LbsMapActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.MessageDetailPageActivity;
import com.talvalio.ui.activity.MsgConfigActivity;
import com.talvalio.ui.activity.SetupActivity;
import com.talvalio.ui.activity.usergrant.MessageCenterActivity;

import java.util.Map;

/**
 * js路由
 */
public class WebJumpHandler {

	public interface JumpCallback {
		void onResult(int errorCode, String errorMsg, boolean closeWebView);
	}

	/**
	 * Every path calls callback exactly once when one is given; a null callback only silences the
	 * report and does not stop the jump.
	 */
	public static void handleJump(@NonNull Context context, @NonNull Map<String, Object> jsParams, JumpCallback callback) {

		// The cast is unchecked, so a "jumpData" value that is not a Map throws ClassCastException
		// here; a missing key gives null, which the next check rejects.
		Map<String, Object> jumpData = (Map<String, Object>) jsParams.get("jumpData");
		// 目标跳转路径跳转完成后,是否关闭H5 WebView
		boolean closeH5WebViewAfterJump = "true".equalsIgnoreCase(FormatUtils.toSafeString(jsParams.get("closeH5WebView")));
		// Missing or empty jumpData ends the call before any screen opens, reporting error 1 with
		// the parameter-error string and never closing the WebView.
		if (jumpData == null || jumpData.size() == 0) {
			if (callback != null) {
				callback.onResult(1, context.getString(R.string.js_param_error), false);
			}
			return;
		}

		String jsTarget = FormatUtils.toSafeString(jumpData.get("target"));
		if (TextUtils.isEmpty(jsTarget)) {
			if (callback != null) {
				callback.onResult(1, context.getString(R.string.js_param_error), false);
			}
			return;
		}
		// intent stays null for legacy targets and for every failure, so only the successful cases
		// of the second switch start an activity below.
		Intent intent = null;
		int errorCode = 1;
		String errorMsg = "";
		// 旧版兼容的跳转目标已在第一个switch中处理
		boolean handledAsOldTarget = true;

		// Legacy targets open their screens directly and report success with a non-empty message,
		// so only errorCode 0, not an empty message, signals success.
		switch (jsTarget) {
			case "violationList":
				String carNumber = FormatUtils.toSafeString(jumpData.get("carNumber"));
				if (TextUtils.isEmpty(carNumber)) {
					errorCode = 1;
					errorMsg = context.getString(R.string.js_param_error);
				} else {
					// The car number must match a car known to CarManager; an unknown number
					// reports error 1 and opens nothing.
					String carId = CarManager.getCarIdByCarNumber(carNumber);
					if (TextUtils.isEmpty(carId)) {
						errorCode = 1;
						errorMsg = carNumber + "未找到";
					} else {
						errorCode = 0;
						errorMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
						JumpManager.openViolationList(context, null, carId, false);
					}
				}
				break;
			case "drivingLicenseList":// 查驾驶证页面
				errorCode = 0;
				errorMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
				JumpManager.openDrivingLicence(context, null, false);
				break;
			case "couponList":// 优惠券页面
				errorCode = 0;
				errorMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
				JumpManager.openCouponList(context, false, false);
				break;
			case "orders":// 订单列表页面
				errorCode = 0;
				errorMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
				JumpManager.openOrderList(context, false, false);
				break;
			case "violationListAll":// 交罚款种车辆列表页面
				errorCode = 0;
				errorMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
				JumpManager.openViolationsHandle(context);
				break;
			case "carCreate":// 添加车辆页面(车辆列表)
				errorCode = 0;
				errorMsg = "旧版兼容处理，请尽快更新直接跳转到H5链接";
				JumpManager.openH5Index(context, null);
				break;
			// Any other target falls through to the second switch through this flag.
			default:
				handledAsOldTarget = false;
				break;
		}

		if (!handledAsOldTarget) {
			switch (jsTarget) {
				case "goHome":// 回到首页
					intent = new Intent(context, MainActivity.class);
					// tabType is mapped in two steps: "TAB2" to "TAB5" become tabTo 0 to 3, which
					// then pick TAB_INDEX 2, 3, 4 or 5. For example, "TAB4" gives tabTo 2 and
					// TAB_INDEX 4, while a missing or unknown tabType leaves tabTo at -1 and sends
					// TAB_INDEX 1.
					String tabIndex = FormatUtils.toSafeString(jumpData.get("tabType"));
					int tabTo = -1;// 目的tab的标识id,用于判决跳转到主页哪个tab
					switch (tabIndex) {
						case "TAB2":// 切换底部tab到->首页[违章查询]
							tabTo = 0;
							break;
						case "TAB3":// 切换底部tab到->消息
							tabTo = 1;
							break;
						case "TAB4":// 切换底部tab到->违章消保
							tabTo = 2;
							break;
						case "TAB5":// 切换底部tab到->我的
							tabTo = 3;
							break;
					}
					switch (tabTo) {
						case 1:// 切换底部tab到->消息
							intent.putExtra(Constants.ExtraKey.TAB_INDEX, 3);
							break;
						case 3:// 切换底部tab到->我的
							intent.putExtra(Constants.ExtraKey.TAB_INDEX, 5);
							break;
						case 2:// 切换底部tab到->交罚款
							intent.putExtra(Constants.ExtraKey.TAB_INDEX, 4);
							break;
						case 0:// 切换底部tab到->首页[查违章]
							intent.putExtra(Constants.ExtraKey.TAB_INDEX, 2);
							break;
						default:// 未识别的tab
							intent.putExtra(Constants.ExtraKey.TAB_INDEX, 1);
							break;
					}
					errorCode = 0;
					errorMsg = "";
					break;
				case "setup":// 设置页面
					intent = new Intent(context, SetupActivity.class);
					errorCode = 0;
					errorMsg = "";
					break;
				case "userPoint":// 我的积分
					// When the login check returns false, no Intent is built and error 1 with the
					// not-logged-in message is reported.
					if (UserManager.checkIfLoginAndGoToLoginActivityIfNot(context)) {
						intent = new Intent(context, IntegralActivity.class);
						errorCode = 0;
						errorMsg = "";
					} else {
						errorCode = 1;
						errorMsg = "用户未登录";
					}
					break;
				case "pointRecord":// 积分记录列表
					if (UserManager.checkIfLoginAndGoToLoginActivityIfNot(context)) {
						intent = new Intent(context, IntegralRecordListActivity.class);
						errorCode = 0;
						errorMsg = "";
					} else {
						errorCode = 1;
						errorMsg = "用户未登录";
					}
					break;
				case "carLimit":// 限行
					// The car number is checked against CarManager only to validate it; the
					// activity receives the car number itself, not the car id.
					String carNumber1 = FormatUtils.toSafeString(jumpData.get("carNumber"));
					if (TextUtils.isEmpty(carNumber1)) {
						errorCode = 1;
						errorMsg = "未找到车牌号";
					} else {
						if (TextUtils.isEmpty(CarManager.getCarIdByCarNumber(carNumber1))) {
							errorCode = 1;
							errorMsg = carNumber1 + "非本账号车辆";
						} else {
							intent = new Intent(context, CarLimitActivity.class);
							intent.putExtra("carNumber", carNumber1);
							errorCode = 0;
							errorMsg = "";
						}
					}
					break;
				case "lbsMap":// 地图页面
					String pageType = FormatUtils.toSafeString(jumpData.get("pageType"));
					intent = new Intent(context, LbsMapActivity.class);
					intent.putExtra("lbsMapPageType", pageType);
					errorCode = 0;
					errorMsg = "";
					break;
				case "msgConf":// 消息配置页面
					intent = new Intent(context, MsgConfigActivity.class);
					errorCode = 0;
					errorMsg = "";
					break;
				case "msgCenter":// 消息中心
					if (UserManager.checkIfLoginAndGoToLoginActivityIfNot(context)) {
						intent = new Intent(context, MessageCenterActivity.class);
						errorCode = 0;
						errorMsg = "";
					} else {
						errorCode = 1;
						errorMsg = "用户未登录";
					}
					break;
				// msgId is checked before login, so a missing id fails with error 1 without
				// running the login check.
				case "msgDtl": {// 消息详情
					String msgId = FormatUtils.toSafeString(jumpData.get("msgId"));
					if (TextUtils.isEmpty(msgId)) {
						errorCode = 1;
						errorMsg = "未找到msgId";
						break;
					}
					if (UserManager.checkIfLoginAndGoToLoginActivityIfNot(context)) {
						intent = new Intent(context, MessageDetailPageActivity.class);
						intent.putExtra("msgId", msgId);
						errorCode = 0;
						errorMsg = "";
					} else {
						errorCode = 1;
						errorMsg = "用户未登录";
					}
					break;
				}
				default:
					errorCode = 1;
					errorMsg = "跳转路径不可识别";
			}
		}
		// The activity is launched before the callback runs, so a callback that closes the WebView
		// does so after the new screen has been requested.
		if (intent != null) {
			context.startActivity(intent);
		}

		if (callback != null) {
			// A failure always passes false for closing, so the WebView is never closed on error.
			if (0 == errorCode) {
				callback.onResult(errorCode, errorMsg, closeH5WebViewAfterJump);
			} else {
				callback.onResult(errorCode, errorMsg, false);
			}
		}
	}
}
