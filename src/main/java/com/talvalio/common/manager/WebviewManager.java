/*
 * Static helpers that connect the app's web pages to native code, used in two directions. The open
 * methods route a URL to a native page, to BaseWebViewManager, or to CommonWebViewFragmentActivity
 * with intent extras that resolveUrl later reads back to pick the final URL and fill its
 * placeholders. Most other methods answer commands sent by page JavaScript: they read callback,
 * commandId and command from a command map, build a result string with buildJsCallback and post it
 * to the WebView through loadUrlOnUi. The only mutable state kept here is the uploadInProgress
 * flag, which lets one uploadPicture task run at a time; user, car and location values are read
 * from other managers on each call.
 */
package com.talvalio.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.BitmapUtils;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.LoadingDialog;
import com.drarinor.cxystatistics.tracking.BehaviorRecorder;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.config.FeatureFlags;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.http.network.H5OrderApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.CommonWebViewFragmentActivity;
import com.talvalio.ui.activity.GetPicActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.PromotionWebviewActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.ui.webview.common.WebJumpHandler;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.resource.CacheFiles;
import com.talvalio.widget.amap.AmapLocationSource;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebviewManager {
	
	/**
	 * Set to true when uploadPicture starts its task and cleared in deliverResponse after the
	 * callback is posted. While it is true, further uploadPicture calls return at once and their
	 * pages get no callback.
	 */
	static boolean uploadInProgress = false;
	
	private static final String logTag = "WebviewManager";
	/**
	 * 打开url。
	 * url为空时toast提示
	 */
	public static void openUrl(Context context, String url) {
		// Uses 131 as the default request code; with newTask false, an Activity context starts the
		// page for a result under that code.
		openWebPage(context, false, url, false, 131, false);
	}
	
	public static void openUrlWithFlag(Context context, String url, boolean isNeedHideTitle) {
		openWebPage(context, false, url, false, 131, isNeedHideTitle);
	}
	
	/**
	 * 打开url。
	 * newTask为true时则打开新task
	 * @param newTask 是否打开新task
	 */
	public static void openUrlInTask(Context context, boolean newTask, String url, boolean isPushSupported) {
		openWebPage(context, newTask, url, isPushSupported, 131, false);
	}
	
	public static void openUrlForResult(Context context, String url, int requestCode) {
		openWebPage(context, false, url, false, requestCode, false);
	}
	
	/**
	 * Routing order: an empty url only shows a toast, whose text depends on FeatureFlags. A native
	 * page URL goes to AppManager. A URL accepted by AppActionUtils.isApiVersionValid goes to
	 * BaseWebViewManager as a PUSH_SUPPORT or COMMON page. Anything else opens
	 * CommonWebViewFragmentActivity. Because the native check runs first, a URL matching both
	 * rules opens natively. newTask and isNeedHideTitle only matter in the last branch.
	 */
	public static void openWebPage(Context context, boolean newTask, String url, boolean isPushSupported, int requestCode, boolean isNeedHideTitle) {
		// Created before the empty check, but it is filled and used only in the final branch.
		final Intent intent = new Intent();
		if (TextUtils.isEmpty(url)) {
			if (FeatureFlags.isFeatureEnabled()) {
				ToastUtils.showShort(context, "url不能为空");
			} else {
				ToastUtils.showShortRes(context, R.string.system_busy);
			}
			return;
		}
		if (AppManager.isNativePageUrl(url)) {
			AppManager.openNativePage(context, url, requestCode);
			return;
		} else if (AppActionUtils.isApiVersionValid(url)) {
			BaseWebViewManager.openPageForResult(context, url, null, isPushSupported ? BaseWebViewManager.PageType.PUSH_SUPPORT : BaseWebViewManager.PageType.COMMON, requestCode);
			return;
		} else {
			// resolveUrl reads the "url" and "isPush" extras back from the started activity's
			// intent.
			intent.putExtra("url", url);
			intent.putExtra("isPush", isPushSupported);
			intent.putExtra(Constants.ExtraKey.IS_NEED_HIDE_TITLE_LAYOUT, isNeedHideTitle);
			intent.setClass(context, CommonWebViewFragmentActivity.class);
			if (newTask) {
				// A non-Activity context, such as the application, cannot start an activity unless
				// FLAG_ACTIVITY_NEW_TASK is set. The flag is also added when the app is not
				// running, even for an Activity context.
				if (!(context instanceof Activity) || !AppActionUtils.isAppRunning(context)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// When the app is not running, MainActivity's class name is passed to the page
				// under the "nextAcitivtiesName" extra key, spelled exactly as the key is written.
				if (!AppActionUtils.isAppRunning(context)) {
					ArrayList<String> activities = new ArrayList<String>();
					activities.add(MainActivity.class.getName());
					intent.putStringArrayListExtra("nextAcitivtiesName", activities);
				}
				// In new-task mode the page is started without a result, so requestCode has no
				// effect here.
				context.startActivity(intent);
			} else {
				// Only an Activity can receive a result. Other contexts start the page plainly,
				// and requestCode is dropped.
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(intent, requestCode);
				} else {
					context.startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Both a non-empty url and isAd == true are required; otherwise a toast shows both values and
	 * nothing opens. The "isPush" extra is added only when it is true, and resolveUrl reads it
	 * with a default of false, so leaving it out has the same effect as false.
	 */
	public static void openPromotionPage(Context context, String url, boolean isPushSupported, boolean isAd) {
		final Intent intent = new Intent();
		if (TextUtils.isEmpty(url) || !isAd) {
			ToastUtils.showShort(context, "参数不完整：url:" + url + ";isAd:" + isAd);
			return;
		} else {
			intent.putExtra("url", url);
			intent.putExtra("isAd", isAd);
			if (isPushSupported) {
				intent.putExtra("isPush", isPushSupported);
			}
			intent.setClass(context, PromotionWebviewActivity.class);
			context.startActivity(intent);
		}
	}

	
	/**
	 * Title and URL pair searched by findTitle. It is Serializable, so lists of it can be put into
	 * intent extras or bundles. Both fields start as "" rather than null.
	 */
	public static class TitleUrl implements Serializable {

		private static final long serialVersionUID = -7128438444750919742L;
		String title = "";
		String url = "";
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public void setTitle(String title){
			this.title = title;
		}
		public String getTitle(){
			return title;
		}
	}
	/**
	 * 解析url，并替换其中的占位符
	 */
	public static String resolveUrl(Context context, String url) {
		// The cast requires the context to be an Activity; any other context throws
		// ClassCastException.
		Activity act = (Activity) context;
		LogUtils.logInfoTagged(logTag, "url :" + url);
		String extraUrl = act.getIntent().getStringExtra("url");
		final boolean isAd = act.getIntent().getBooleanExtra("isAd", false);
		// The intent's "url" extra replaces the url argument only when the "isAd" or "isPush" flag
		// is set. For example, a page opened through openPromotionPage with isAd true loads the
		// intent url whatever url was passed in here.
		if (!TextUtils.isEmpty(extraUrl) && isAd) {
			// 如果是广告，这样替换
			url = extraUrl;
		}
		boolean isPushSupported = act.getIntent().getBooleanExtra("isPush", false);
		if (!TextUtils.isEmpty(extraUrl) && isPushSupported) {
			//如果是Push，这样替换
			url = extraUrl;
		}

		boolean isLocalHtml5 = act.getIntent().getBooleanExtra("isLocalHtml5", false);
		// For local HTML5 pages the URL is rebuilt from the cached path of the "url" extra, which
		// discards any earlier replacement. Non-empty extendParameters are always joined with "?".
		// For example, a cached path "/c/index.html" with "a=1" becomes "/c/index.html?a=1".
		if (isLocalHtml5) {
			url = CacheFiles.resolveCachedPath(extraUrl);
			String extendParamers = act.getIntent().getStringExtra("extendParameters");
			if (!TextUtils.isEmpty(extendParamers)) {
				url = url + "?" + extendParamers;
				LogUtils.logInfoTagged(logTag, "url :" + url);
			}
		}
		// Placeholders are filled last, so they apply to whichever URL won the steps above.
		url = replacePlaceholders(url);
		return url;
	}

	/**
	 * 替换url中 <xxx> 与 {xxx} 形式的占位符
	 */
	public static String replacePlaceholders(String url) {
		// accountId falls back to "" when logged out. The device id is read from
		// UserManager.getUser() whether or not the user is logged in.
		String accountId = UserManager.isLogined() ? UserManager.getUser().getAccountId() : "";
		String userid = UserManager.getUser().getDeviceId();
		// A null url is returned as null. Every placeholder is accepted in both <x> and {x} form,
		// and String.replace swaps all occurrences, not just the first.
		if (url != null) {
			// An empty device id leaves the userid placeholder in the URL unchanged.
			if (url.contains("<userid>") && !TextUtils.isEmpty(userid)) {
				url = url.replace("<userid>", userid);
			}
			if (url.contains("{userid}") && !TextUtils.isEmpty(userid)) {
				url = url.replace("{userid}", userid);
			}
			// Without a location fix, lastPoint is null and the literal text "null" is inserted.
			// For example, "p?lng=<lng>&lat={lat}" becomes "p?lng=null&lat=null"; with a fix at
			// longitude 116.4 the first value would be "116.4".
			if (url.contains("<lng>")) {
				url = url.replace("<lng>", "" + (AmapLocationSource.lastPoint != null ? AmapLocationSource.lastPoint.getLongitude() : "null"));
			}
			if (url.contains("{lng}")) {
				url = url.replace("{lng}", "" + (AmapLocationSource.lastPoint != null ? AmapLocationSource.lastPoint.getLongitude() : "null"));
			}
			if (url.contains("<lat>")) {
				url = url.replace("<lat>", "" + (AmapLocationSource.lastPoint != null ? AmapLocationSource.lastPoint.getLatitude() : "null"));
			}
			if (url.contains("{lat}")) {
				url = url.replace("{lat}", "" + (AmapLocationSource.lastPoint != null ? AmapLocationSource.lastPoint.getLatitude() : "null"));
			}
			if (url.contains("<version>")) {
				url = url.replace("<version>", AppActionUtils.getVersionName(MainApplication.getInstance()));
			}
			if (url.contains("{version}")) {
				url = url.replace("{version}", AppActionUtils.getVersionName(MainApplication.getInstance()));
			}
			if (url.contains("<channel>")) {
				url = url.replace("<channel>", AppActionUtils.getChannel());
			}
			if (url.contains("{channel}")) {
				url = url.replace("{channel}", AppActionUtils.getChannel());
			}
			if (url.contains("<cars>")) {
				url = url.replace("<cars>", CarManager.getCarNumbers() );
			}
			if (url.contains("{cars}")) {
				url = url.replace("{cars}", CarManager.getCarNumbers() );
			}
			if (url.contains("<name>")) {
				url = url.replace("<name>", UserManager.getUserName() );
			}
			if (url.contains("{name}")) {
				url = url.replace("{name}", UserManager.getUserName() );
			}
			if (url.contains("<phone>")) {
				url = url.replace("<phone>", UserManager.getPhoneNumber() );
			}
			if (url.contains("{phone}")) {
				url = url.replace("{phone}", UserManager.getPhoneNumber() );
			}
			// The city comes from LocationPrefs key "userCityName", with "北京" as the default when
			// no value is stored.
			if (url.contains("<city>")) {
				url = url.replace("<city>", LocationPrefs.getString2("userCityName", "北京"));
			}
			if (url.contains("{city}")) {
				url = url.replace("{city}", LocationPrefs.getString2("userCityName", "北京"));
			}
			// When logged out, accountId was set to "" above, so the placeholder is removed rather
			// than kept.
			if (url.contains("<accountId>")) {
				url = url.replace("<accountId>", TextUtils.isEmpty(accountId) ? "" : accountId);
			}
			if (url.contains("{accountId}")) {
				url = url.replace("{accountId}", TextUtils.isEmpty(accountId) ? "" : accountId);
			}
		}
		return url;
	}
	
	/**
	 * 删除url的参数
	 */
	public static String stripQueryString(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String[] temp = url.split("\\?");
		return temp.length > 1 ? temp[0] : url;
	}

	/**
	 * 拼接私有user agent
	 */
	public static String appendPrivateAgent(Context context, String originalUserAgent) {
		// The private agent resource is formatted with the app version name and appended right
		// after the original agent; any separator must come from the resource text.
		String privateAgent = context.getString(R.string.webview_private_agent, AppActionUtils.getVersionName(context));
		return originalUserAgent + privateAgent;
	}
	
	/**
	 * 在新task中打开指定activity
	 */
	public static void openActivity(Context context, Class<?> src) {
		// Uses the application context, so FLAG_ACTIVITY_NEW_TASK is required for startActivity to
		// work.
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), src);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
	
	
	/**
	 * 压缩本地图片，并以base64形式回传给js
	 */
	public static void handleStartCamera(final Context context, final String attachUrl,
			Map extraPar, final WebView webView) {
		// Expects attachUrl to be a local file path and extraPar to hold "callback" plus a
		// "dataOfStartCamera" JSON string carrying commandId, command and data.maxSize. Every
		// validation failure before the task starts only shows a toast, and the page gets no
		// callback.
		if (TextUtils.isEmpty(attachUrl) || extraPar == null || extraPar.size() == 0) {
			ToastUtils.makeShortToastRes(R.string.can_not_get_picture_uri);
			return;
		}
		final String callback = (String) extraPar.get("callback");
		final String photoData = (String) extraPar.get("dataOfStartCamera");
		if (TextUtils.isEmpty(photoData)) {
			ToastUtils.makeShortToastRes(R.string.can_not_get_picture_uri);
			return;
		}
		// Gson parses into plain Maps, so JSON numbers arrive as Double. That is why maxSize is
		// read through castToDouble.
		final Map<String, Object> resultPar = AppActionUtils.getGson().fromJson(photoData, Map.class);
		if (resultPar == null || resultPar.size() == 0 ) {
			ToastUtils.makeShortToastRes(R.string.can_not_get_picture_uri);
			return;
		} else {
			final String commandId = resultPar.get("commandId") == null ? "" : resultPar.get("commandId").toString().trim();
			final String command = resultPar.get("command") == null ? "" : resultPar.get("command").toString().trim();
			Object dataObj = resultPar.get("data");
			if (dataObj == null || !(dataObj instanceof Map)) {
				ToastUtils.makeShortToastRes(R.string.can_not_get_picture_uri);
				return;
			} else {
				Map innerData = (Map) dataObj;
				int maxSize = 200;
				// maxSize is in kilobytes. Both "300" and 300.0 give 300, while a missing or
				// non-numeric value gives 0 and is reset to 200 below. The first assignment of 200
				// is always overwritten.
				maxSize = (int)CastUtils.castToDouble(FormatUtils.toSafeString(innerData.get("maxSize")), 0);
				if (maxSize <= 0) {
					maxSize = 200;
				}
				// Final copy so the anonymous task can capture it.
				final int KB_MAX_SIZE = maxSize;
				AsyncTask<Void, Void, Map<String, String>> task = new AsyncTask<Void, Void, Map<String, String>>() {

					@Override
					protected Map<String, String> doInBackground(Void... params) {
						return compressPicture(params);
					}

					@Override
					protected void onPostExecute(Map<String, String> result) {
						deliverResult(result);
					}

					// Runs on the executor thread and returns null when the file is missing. A
					// load or compression exception is logged and also leaves the map null.
					protected Map<String, String> compressPicture(Void... params) {
						File attached = new File(attachUrl);
						if (!attached.exists() || !attached.isFile()) {
							return null;
						}
						Map<String, String> map = null;
						// Glide's into(int, int) with Integer.MIN_VALUE means original size.
						// Skipping both caches makes Glide decode the file fresh, and get() blocks
						// this background thread until the bitmap is ready.
						try {
							// 按原始尺寸加载
							Bitmap bitmap = (Bitmap) Glide.with(context).load(attached)
									.asBitmap()
									.skipMemoryCache(true)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
							byte[] results = null;
							if (bitmap != null) {
								//原先的Bitmap
								results = BitmapUtils2.compressToByteArray(bitmap, KB_MAX_SIZE * 1024);
							}
							if (null == results) {
								ToastUtils.makeShortToastRes(R.string.can_not_get_picture_uri);
								return null;
							}
							LogUtils.logDebugTagged(logTag, command + " rst size: " + results.length);
							String resultBase64 = BitmapUtils.bytesToBase64(results);
							map = new HashMap<String, String>();
							// The prefix turns the base64 text into a JPEG data URL that the page
							// can use directly.
							map.put("dataBase64", "data:image/jpeg;base64," + resultBase64);
						} catch (Exception e) {
							LogUtils.logErrorThrowable(logTag, e);
						}
						return map;
					}
					// Runs on the UI thread after compression. A null map is reported as status 1
					// and a filled map as status 0, using the commandId and command taken from the
					// JSON.
					protected void deliverResult(Map<String, String> map) {
						super.onPostExecute(map);
						String jsStr = buildJsCallback(callback, commandId, command, map == null ? 1 : 0, "", map);
						loadUrlOnUi(jsStr, webView);
					}
				};
				task.executeOnExecutor(Constants.TASK_EXECUTOR);
			}
		}

	}

	/**
	 * Reads callback, commandId and command as safe strings; extraPar itself must not be null.
	 */
	public static void sendResult(Map<String, Object> extraPar, int status, String msg, Object data, final WebView webView) {
		String callback = FormatUtils.toSafeString(extraPar.get("callback"));
		String commandId = FormatUtils.toSafeString(extraPar.get("commandId"));
		String command = FormatUtils.toSafeString(extraPar.get("command"));
		final String invocationStr = WebviewManager.buildJsCallback(callback,
				commandId, command,
				status, msg, data);
		WebviewManager.loadUrlOnUi(invocationStr, webView);
	}

	/**
	 * Builds a call of the page function named by callback, passing the Gson JSON of the five
	 * fields inside single quotes. For example, callback "cb" gives
	 * javascript:cb('{"commandId":"7","command":"x","status":0,"message":"","data":{}}'). HashMap
	 * does not fix the order of the keys.
	 */
	public static String buildJsCallback(String callback, String commandId, String command, int status, String msg, Object data) {
		Map resultPar = new HashMap();
		resultPar.put("commandId", commandId);
		resultPar.put("command", command);
		resultPar.put("status", status);
		resultPar.put("message", msg);
		resultPar.put("data", data);
		String resultParStr = AppActionUtils.getGson().toJson(resultPar, Map.class);
		String jsStr = "javascript:" + callback + "('" + resultParStr + "')";
		return jsStr;

	}
	
	/**
	 * 发送当前accountId信息
	 * @param webView 当前网页的webview， 
	 * @param isLogin 当前是否处于登录状态.
	 * @param isChangedUser 当前用户是否发生了改变（例如注销第一个用户状态，登录第二个用户）。
	 */
	public static void sendAccountInfo(Map<String, Object> extraPar, final WebView webView, boolean isLogin, boolean isChangedUser) {
		// Without a callback name nothing is sent at all.
		final String callback = extraPar.get("callback") == null ? "" : extraPar.get("callback").toString().trim();
		if (!TextUtils.isEmpty(callback)) {
			String commandId = extraPar.get("commandId") == null ? "" : extraPar.get("commandId").toString();
			String command = extraPar.get("command") == null ? "" : extraPar.get("command").toString();
			Map<String, String> resultMap = new HashMap<String, String>();
			// When logged in with an empty accountId the method also returns silently. Success
			// sends status 0 with isChangedUser as "1" or "0".
			if (isLogin) {
				String accountId = UserManager.getUser().getAccountId();
				if (TextUtils.isEmpty(accountId)) {
					return;
				}
				resultMap.put("accountId", accountId);
				resultMap.put("isChangedUser", isChangedUser ? "1" : "0");
				String jsStr = buildJsCallback(callback, commandId, command, 0, "", resultMap);
				loadUrlOnUi(jsStr, webView);
			} else {		
				// When logged out the page gets status 1 with an empty accountId.
				resultMap.put("accountId", "");
				String jsStr = buildJsCallback(callback, commandId, command, 1, "", resultMap);
				loadUrlOnUi(jsStr, webView);
			}
		}
	}

	/**
	 * Empty script text or a null WebView is ignored. post runs loadUrl on the view's UI thread,
	 * so this method can be called from background threads.
	 */
	public static void loadUrlOnUi(final String js, final WebView webView) {
		if (TextUtils.isEmpty(js)) {
			return;
		}
		if (webView != null) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					// 不记录js内容，其中可能含有token等用户信息
					LogUtils.logDebugTagged(logTag, "loadUrl, length:" + js.length());
					webView.loadUrl(js);
				}
			});
		}
	}

	/**
	 * Args are appended unquoted, so callers pass ready-made JS literals. For example, "f" with
	 * "1" and "'a'" builds javascript:try { f(1,'a');
	 * myjavascript.cxyFunctionNoExisted('f','true');} catch (error)
	 * {myjavascript.cxyFunctionNoExisted('f','false')}, which reports to the myjavascript object
	 * whether the call threw. A null or empty function name, or a null view, does nothing.
	 */
	public static void callJsFunction(final WebView webView, final String functionName, final String... args) {
		if (webView == null) {
			return;
		}
		if (TextUtils.isEmpty(functionName)) {
			return;
		}
		webView.post(new Runnable() {
			@Override
			public void run() {
				StringBuffer buffer = new StringBuffer();
				buffer.append("javascript:try { ");
				buffer.append(functionName + "(");
				int length = 0;
				if (args != null && (length = args.length) != 0) {
					for (int i = 0; i < length; i++) {
						if (i == length - 1) {
							buffer.append(args[i]);
						} else {
							buffer.append(args[i] + ",");
						}
					}
				}
				buffer.append("); myjavascript.cxyFunctionNoExisted('")
						.append(functionName + "','true');}")
						.append(" catch (error) {")
						.append("myjavascript.cxyFunctionNoExisted('" + functionName + "','false')")
						.append("}");
				String invocationStr = new String(buffer);
				loadUrlOnUi(invocationStr, webView);
			}
		});
	}

	/**
	 * Always reports status 0, with "netstat" taken from NetworkHelper.getNetworkType.
	 */
	public static void sendNetworkStatus(Map<String, Object> extraPar, Context context, WebView webView) {
		String commandId = extraPar.get("commandId") == null ? "" : extraPar.get("commandId").toString();
		String callback = extraPar.get("callback") == null ? "" : extraPar.get("callback").toString();
		String command = extraPar.get("command") == null ? "" : extraPar.get("command").toString();

		Map dataMap = new HashMap();
		dataMap.put("netstat", NetworkHelper.getNetworkType(context));
		String invocationStr = WebviewManager.buildJsCallback(callback, commandId, command, 0, "", dataMap);
		WebviewManager.loadUrlOnUi(invocationStr, webView);
	}

	/**
	 * The context must be an Activity, which receives the login result under request code 103.
	 */
	public static void openLogin(final Context currContext) {
		Intent intent = new Intent(currContext, LoginActivity.class);
		((Activity) currContext).startActivityForResult(intent, 103);
	}

	/**
	 * Each car becomes {carNumber, carId}; no cars gives an empty carList. The for-each loop
	 * throws if CarManager.getCars() returns null.
	 */
	public static void sendCarList(final Context context, WebView webView, final Map<String, Object> extraPar) {
		String commandId = extraPar.get("commandId") == null ? "" : extraPar.get("commandId").toString();
		String callback = extraPar.get("callback") == null ? "" : extraPar.get("callback").toString();
		String command = extraPar.get("command") == null ? "" : extraPar.get("command").toString();

		List carDataList = new ArrayList();
		List<Car> cars = CarManager.getCars();
		for (Car car : cars) {
			Map carMap = new HashMap();
			carMap.put("carNumber", car.getCarnumber());
			carMap.put("carId", car.getCarId());
			carDataList.add(carMap);
		}
		Map dataMap = new HashMap();
		dataMap.put("carList", carDataList);
		final String invocationStr = WebviewManager.buildJsCallback(callback, commandId, command, 0, "", dataMap);
		WebviewManager.loadUrlOnUi(invocationStr, webView);
	}

	/**
	 * Calls H5OrderApi.postH5Data synchronously on the caller's thread. Only code "1000" gives
	 * status 0; in that case the reply's data.data replaces the sent data as a string.
	 */
	public static void sendRequestResult(final WebView webView, final Map<String, Object> extraPar) {
		final String callback = extraPar.get("callback") == null ? ""
				: extraPar.get("callback").toString();

		String data = extraPar.get("data") == null ? ""
				: extraPar.get("data").toString();

		final String commandId = extraPar.get("commandId") == null ? ""
				: extraPar.get("commandId").toString();

		final String command = extraPar.get("command") == null ? ""
				: extraPar.get("command").toString();

		BaseResponse resp = H5OrderApi.postH5Data(data);

		int status = 1;
		String msg = "";
		// A null response keeps status 1 with an empty message, and a non-"1000" code keeps the
		// response message. In both cases the data sent back is the request's own "data" string.
		if (resp != null) {
			msg = resp.getMsg();
			if ("1000".equals(resp.getCode())) {

				status = 0;
				msg = "";
				Map map = resp.getData();
				data = map.get("data") == null ? "" : map.get("data").toString();

			} else {

				status = 1;
				msg = resp.getMsg();

			}

		}
		final String invocationStr = WebviewManager.buildJsCallback(callback, commandId, command, status, msg, data);
		WebviewManager.loadUrlOnUi(invocationStr, webView);
	}

	/**
	 * Calls made while an upload runs are dropped without a callback. onPreExecute runs on the UI
	 * thread, performUpload in the background, and deliverResponse back on the UI thread.
	 */
	public static void uploadPicture(final Context context, final Map<String, Object> extraPar, final WebView webView) {
		if (!uploadInProgress) {
			uploadInProgress = true;
			AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {

				LoadingDialog loadingDialog = null;

				String commandId = "";
				String command = "";
				String callback = "";

				int status = 1;
				String msg = "";
				String pictureId = "";
				String pictureData = "";

				// Gets an "id" entry only after a successful upload that returned a non-empty id;
				// otherwise the page receives an empty map.
				Map<String, String> resultPara = new HashMap();

				@Override
				protected BaseResponse doInBackground(Void... params) {
					return performUpload(params);
				}

				@Override
				protected void onPostExecute(BaseResponse result) {
					deliverResponse(result);
				}

				@Override
				protected void onPreExecute() {

					if (loadingDialog == null || !loadingDialog.isShowing()) {
						loadingDialog = DialogUtils.showLoading(context, false);
					}

					// The command fields are copied here on the UI thread, before performUpload
					// reads pictureId and pictureData in the background.
					commandId = extraPar.get("commandId") == null ? ""
							: extraPar.get("commandId").toString();
					command = extraPar.get("command") == null ? ""
							: extraPar.get("command").toString();
					callback = extraPar.get("callback") == null ? ""
							: extraPar.get("callback").toString();

					pictureId = extraPar.get("pictureId") == null ? ""
							: extraPar.get("pictureId").toString();
					pictureData = extraPar.get("pictureData") == null ? ""
							: extraPar.get("pictureData").toString();

					super.onPreExecute();

				}

				protected BaseResponse performUpload(Void... params) {

					// Empty pictureData skips the request and reports status 1 with an empty
					// message.
					if (!TextUtils.isEmpty(pictureData)) {

						BaseResponse resp;

						resp = H5OrderApi.uploadPicture(pictureId, pictureData);
						if (resp != null) {
							msg = resp.getMsg();
							if ("1000".equals(resp.getCode())) {

								status = 0;

								Map responseData = resp.getData();
								String id = FormatUtils.toSafeString(responseData.get("id"));
								if (!TextUtils.isEmpty(id)) {
									resultPara.put("id", id);
								}

							} else {

								status = 1;
								msg = resp.getMsg();

							}
						}
					} else {
						LogUtils.logErrorNamed("uploadPicture", "upload picture is null");
						status = 1;
					}
					// Always returns null. Results travel through the status, msg and resultPara
					// fields, which deliverResponse reads on the UI thread.
					return null;
				}

				protected void deliverResponse(BaseResponse result) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					final String invocationStr = WebviewManager.buildJsCallback(callback, commandId, command, status, msg, resultPara);
					WebviewManager.loadUrlOnUi(invocationStr, webView);

					// Cleared only here, after the result is posted, so a new upload can start
					// only once the previous one has delivered its callback.
					WebviewManager.uploadInProgress = false;
					super.onPostExecute(result);
				}

			};

			task.execute();
		}
	}

	/**
	 * Opens GetPicActivity with one selectable picture, through the fragment's Activity, under
	 * request code 1. A null or empty extraPar opens it with no config. A non-empty extraPar with
	 * a missing or invalid dataOfStartCamera returns without opening anything.
	 */
	public static void startGetPicture(final Fragment fragment, final Map<String, Object> extraPar) {
		Intent intent = new Intent();
		if (extraPar != null && extraPar.size() > 0) {
			String data = FormatUtils.toSafeString(extraPar.get("dataOfStartCamera"));
			if (TextUtils.isEmpty(data)) {
				return;
			}
			Map<String, Object> map = AppActionUtils.getGson().fromJson(data, Map.class);
			if (map == null || map.size() == 0) {
				return;
			}
			Object dataObj = map.get("data");
			if (dataObj == null || !(dataObj instanceof Map)) {
				return;
			}
			Map dataPar = (Map) dataObj;
			String maxWidthVal = FormatUtils.toSafeString(dataPar.get("maxWidth"));
			String maxHeightVal = FormatUtils.toSafeString(dataPar.get("maxHeight"));
			String maxSizeVal = FormatUtils.toSafeString(dataPar.get("maxSize"));
			String needCropVal = FormatUtils.toSafeString(dataPar.get("isNeedCrop"));
			// Missing width or height becomes 0, and a missing or non-positive maxSize becomes
			// 200.
			int maxWidth = (int) CastUtils.castToDouble(maxWidthVal, 0);
			int maxHeight = (int) CastUtils.castToDouble(maxHeightVal, 0);
			int maxSize = (int) CastUtils.castToDouble(maxSizeVal, 0);
			maxSize = maxSize <= 0 ? 200 : maxSize;
			boolean isNeedCrop = false;
			// Both "1" and "1.0" are accepted because Gson turns a JSON number 1 into the Double
			// 1.0, whose string form is "1.0".
			isNeedCrop = "1".equals(needCropVal) || "1.0".equals(needCropVal);

			GetPicActivity.ConfigHelper helper = new GetPicActivity.ConfigHelper().setMaxSelectable(1)
					.setNeedCrop(isNeedCrop)
					.setZoomConfig(
							maxWidth,
							maxHeight,
							maxSize);
			intent.putExtra("picConfigHelper", helper);
		}
		intent.setClass(fragment.getActivity(), GetPicActivity.class);
		fragment.getActivity().startActivityForResult(intent, 1);
	}

	/**
	 * Passes the command map to H5OrderApi.getH5PaySign and returns its response; no JS callback
	 * is sent from here.
	 */
	public static BaseResponse postRequest(final Map<String, Object> extraPar) {
		return H5OrderApi.getH5PaySign(extraPar);
	}

	/**
	 * Always reports status 0 with the given data map as the payload.
	 */
	public static void sendResultWithData(final Context context, final WebView webView,
										  final Map<String, Object> extraPar, final Map<String, Object> data) {
		String commandId = extraPar.get("commandId") == null ? "" : extraPar.get("commandId").toString();
		String callback = extraPar.get("callback") == null ? "" : extraPar.get("callback").toString();
		String command = extraPar.get("command") == null ? "" : extraPar.get("command").toString();
		final String invocationStr = WebviewManager.buildJsCallback(callback, commandId, command, 0, "", data);
		WebviewManager.loadUrlOnUi(invocationStr, webView);
	}

	/**
	 * Runs callback.onFinish() when a listener is given; a null listener does nothing.
	 */
	public static void invokeFinishCallback(final CommonWebViewFragmentActivity activity, OnFinishListener callback) {
		activity.getIntent();
		if (callback != null) {
			callback.onFinish();
		}
	}

	/**
	 * extraPar.data must be a Map. A null map or a failed cast is caught and reported as status 1
	 * with the message "未知错误". An empty eventId posts no event but still reports status 0.
	 */
	public static void reportEvent(final Map<String, Object> extraPar, WebView webView) {
		int status = 0;
		String msg = "";
		try {
			Map map = (Map) extraPar.get("data");
			String eventId = FormatUtils.toSafeString(map.get("eventId"));
			Map msgObj = (Map) map.get("msgObj");
			if (!TextUtils.isEmpty(eventId)) {
				EventUtils.postEvent(new Event(eventId).setData(msgObj), false);
			}
		} catch (Exception e) {
			LogUtils.logErrorThrowable("", e);
			status = 1;
			msg = "未知错误";
		}
		sendResult(extraPar, status, msg, "", webView);
	}

	/**
	 * 从List中寻找url对应的title
	 * @param titleList  <title, url> 形式的list
	 * @param targetUrl  需要寻找的url
	 * @param isRelaxShearMatcher  是否允许松散匹配.例如对于 http://xxxClass.aspx 与 http://xxxClass.aspx?ID=xxxx 允许松散匹配
	 * @return matched title ,or "" if no title mateched.
	 */
	public static String findTitle(List<TitleUrl> titleList,
								   String targetUrl, boolean isRelaxShearMatcher) {
		boolean isTargetUrlMathed = false;
		String matchedTitle = "";
		for (TitleUrl ptItem : titleList) {
			String title = ptItem.getTitle();
			String url = ptItem.getUrl();
			if (targetUrl.equals(url)) {
				matchedTitle = title;
				isTargetUrlMathed = true;
				break;
			}
		}
		if (!isTargetUrlMathed) {
			if (isRelaxShearMatcher) {
				for (TitleUrl ptItem : titleList) {
					String title = ptItem.getTitle();
					String url = ptItem.getUrl();
					url = stripQueryString(url);
					// Stripping the target again on each iteration gives the same result, because
					// stripping is idempotent.
					targetUrl = stripQueryString(targetUrl);
					if (targetUrl.equals(url)) {
						matchedTitle = title;
						break;
					}
				}
			}
		}
		return matchedTitle;
	}

	/**
	 * Returns only the keys the page lists in data; values are ignored and only key presence
	 * counts. For example, {"name":1,"token":1} yields just name and token. Null data yields an
	 * empty map, and status is always 0.
	 */
	public static void sendUserInfo(Context context, WebView webView, final Map<String, Object> extraPar) {
		String commandId = extraPar.get("commandId") == null ? "" : extraPar.get("commandId").toString();
		String callback = extraPar.get("callback") == null ? "" : extraPar.get("callback").toString();
		String command = extraPar.get("command") == null ? "" : extraPar.get("command").toString();
		Map resultdMap = new HashMap();
		Object dataObj =  extraPar.get("data");
		if (dataObj != null) {
			try {
				Map dataMap = (Map) dataObj;
				if (dataMap.containsKey("userid")) {
					resultdMap.put("userid", UserManager.getUser().getDeviceId());
				}

				if (dataMap.containsKey("lng")) {
					resultdMap.put("lng", "" + (AmapLocationSource.lastPoint != null ? AmapLocationSource.lastPoint.getLongitude() : "null"));
				}

				if (dataMap.containsKey("lat")) {
					resultdMap.put("lat", "" + (AmapLocationSource.lastPoint != null ? AmapLocationSource.lastPoint.getLatitude() : "null"));
				}

				if (dataMap.containsKey("version")) {
					resultdMap.put("version", AppActionUtils.getVersionName(context));
				}

				if (dataMap.containsKey("channel")) {
					resultdMap.put("channel", AppActionUtils.getChannel());
				}

				if (dataMap.containsKey("cars")) {
					resultdMap.put("cars", CarManager.getCarNumbers());
				}

				if (dataMap.containsKey("name")) {
					resultdMap.put("name", UserManager.getUserName());
				}

				if (dataMap.containsKey("phone")) {
					resultdMap.put("phone", UserManager.getPhoneNumber());
				}

				if (dataMap.containsKey("businessIdForIM")) {
					resultdMap.put("businessIdForIM", EaseChatUtil.getCurrentShopImId());
				}
				if (dataMap.containsKey("userIdForIM")) {
					resultdMap.put("userIdForIM", EaseChatUtil.getCurrentUserName());
				}
				if (dataMap.containsKey("city")) {
					resultdMap.put("city", FormatUtils.toSafeString(LocationPrefs.getString2("userCityName", "北京")));
				}
				if (dataMap.containsKey("accountId")) {
					resultdMap.put("accountId",
							FormatUtils.toSafeString(UserManager.isLogined() ? UserManager.getUser().getAccountId() : ""));
				}
				if (dataMap.containsKey("accountIdX")) {
					String accountId = UserManager.getUser().getAccountId();

					resultdMap.put("accountIdX", TextUtils.isEmpty(accountId) ? "" : accountId);
				}

				// "token" is empty when logged out, while "tokenX" and "accountIdX" are read
				// whether or not the user is logged in.
				if (dataMap.containsKey("token")) {
					resultdMap.put("token",
							UserManager.isLogined() ? UserManager.getToken() : "");

				}
				if (dataMap.containsKey("tokenX")) {
					resultdMap.put("tokenX", UserManager.getToken());
				}
				if (dataMap.containsKey("userLevel")) {
					resultdMap.put("userLevel", String.valueOf(UserManager.getLevel()));
				}
				// 用于行为统计的参数
				if (dataMap.containsKey("productId")) {
					resultdMap.put("productId", BehaviorRecorder.currentProductId());
				}
				if (dataMap.containsKey("sessionId")) {
					resultdMap.put("sessionId", BehaviorRecorder.currentSessionId());
				}
				// carId and carNumber come from the command map itself, not from user data. A
				// non-String value there throws ClassCastException.
				if (dataMap.containsKey("carId")) {
					resultdMap.put("carId",
							FormatUtils.toSafeString(extraPar.containsKey("carId") ? (String)extraPar.get(("carId")) : ""));
				}
				if (dataMap.containsKey("carNumber")) {
					resultdMap.put("carNumber",
							FormatUtils.toSafeString(extraPar.containsKey("carNumber") ? (String)extraPar.get(("carNumber")) : ""));
				}
				if (dataMap.containsKey("headImage")) {
					resultdMap.put("headImage",
							FormatUtils.toSafeString(UserManager.getUser().getImage()));
				}
				if (dataMap.containsKey("nickName")) {
					resultdMap.put("nickName",
							FormatUtils.toSafeString(UserManager.getUser().getName()));
				}
			} catch (Exception e) {
				LogUtils.logErrorThrowable(logTag, e);
				resultdMap = new HashMap();
			}
		}
		final String invocationStr = WebviewManager.buildJsCallback(callback, commandId, command, 0, "", resultdMap);
		WebviewManager.loadUrlOnUi(invocationStr, webView);
	}

	public static void sendDimension(Context context, WebView webView, final Map<String, Object> extraPar, String dimensionContent) {
		String commandId = extraPar.get("commandId") == null ? "" : extraPar.get("commandId").toString();
		String callback = extraPar.get("callback") == null ? "" : extraPar.get("callback").toString();
		String command = extraPar.get("command") == null ? "" : extraPar.get("command").toString();
		Map dataMap = new HashMap<>();
		dataMap.put("dimensionContent", FormatUtils.toSafeString(dimensionContent));
		final String invocationStr = WebviewManager.buildJsCallback(callback, commandId, command, 0, "", dataMap);
		WebviewManager.loadUrlOnUi(invocationStr, webView);
	}

	/**
	 * Matches umengId against two string resources. A match opens the related native screen
	 * through JumpManager and reports status 0, and an unknown id reports -1 with an empty
	 * message. A data value that is not a Map throws on the cast, which is not caught.
	 */
	public static void handleUmengAction(Context context, WebView webView, final Map<String, Object> extraPar) {
		String commandId = extraPar.get("commandId") == null ? "" : extraPar.get("commandId").toString();
		String callback = extraPar.get("callback") == null ? "" : extraPar.get("callback").toString();
		String command = extraPar.get("command") == null ? "" : extraPar.get("command").toString();
		int status = 1; // 0:成功；-1:不支持的umengId；1:umengId为空;2:缺少data对象
		String msg = ""; // "" or 失败原因
		Object dataObj =  extraPar.get("data");
		if (dataObj == null) {
			status = 2;
			msg = "没有data对象";
		} else {
			Map dataMap = (Map)dataObj;
			if (!dataMap.containsKey("umengId")) {
				status = 1;
				msg = "umengId不能为空";
			} else {
				String umengId = FormatUtils.toSafeString(dataMap.get("umengId"));
				if (TextUtils.isEmpty(umengId)) {
					status = 1;
					msg = "umengId不能为空";
				} else {
					String DRIVING_LISCENSE_UMENG_ID =  MainApplication.loadString(R.string.umeng_config_cfw_jiazhaochafen);
					String VIOLATION_UMENG_ID =  MainApplication.loadString(R.string.umeng_config_sy_chabanweizhang);
					if (DRIVING_LISCENSE_UMENG_ID.equals(umengId)) {//驾驶证查分功能
						status = 0;
						msg = "";
						JumpManager.openDrivingLicence(context, null, false);
					} else if (VIOLATION_UMENG_ID.equals(umengId)) {//查办违章功能
						status = 0;
						msg = "";
						JumpManager.openViolationsHandle(context);

					} else {
						status = -1;
					}
				}
			}
		}

		final String invocationStr = WebviewManager.buildJsCallback(callback, commandId, command, status, msg, new HashMap<String, String>());
		WebviewManager.loadUrlOnUi(invocationStr, webView);
	}

	/**
	 * Always answers with status 2, a fixed notice message and an empty data map, whatever the
	 * page sent.
	 */
	public static void sendDeprecatedNotice(WebView webView, Map<String, Object> extraPar) {
		String commandId = FormatUtils.toSafeString(extraPar.get("commandId"));
		String callback = FormatUtils.toSafeString(extraPar.get("callback"));
		String action = FormatUtils.toSafeString(extraPar.get("command"));
		int status = 2;
		String msg = "App v6.3.3起已经废弃此接口";
		final String invocationStr = WebviewManager.buildJsCallback(callback, commandId, action, status, msg, new HashMap<String, String>());
		WebviewManager.loadUrlOnUi(invocationStr, webView);
	}

	/**
	 * JS "call": dials data.phoneNumber.
	 */
	public static void callPhone(Context context, Map<String, Object> extraPar) {
		// Null data dials with an empty number, and no result is sent back to the page.
		Map data = (Map) extraPar.get("data");
		AppActionUtils.callPhone2(context, data == null ? "" : FormatUtils.toSafeString(data.get("phoneNumber")));
	}

	/**
	 * JS "callback": hands the command's own data back to its callback.
	 */
	public static void sendCallbackData(Map<String, Object> extraPar, WebView webView) {
		// Echoes the command's own data back with status 0 and an empty message.
		sendResult(extraPar, 0, "", extraPar.get("data"), webView);
	}

	/**
	 * JS jump to a native screen (data as for {@link WebJumpHandler}); the result goes to the
	 * command's callback and the page closes when the jump asks for it.
	 */
	public static void handleJump(final Activity activity, final WebView webView, final Map<String, Object> extraPar) {
		// Null data is replaced with an empty map so WebJumpHandler always gets a non-null map.
		// Its errorCode becomes the callback status, and the result is posted before the activity
		// finishes.
		Map<String, Object> data = (Map<String, Object>) extraPar.get("data");
		WebJumpHandler.handleJump(activity, data == null ? new HashMap<String, Object>() : data, new WebJumpHandler.JumpCallback() {
			@Override
			public void onResult(int errorCode, String errorMsg, boolean closeWebView) {
				sendResult(extraPar, errorCode, errorMsg, "", webView);
				if (closeWebView) {
					activity.finish();
				}
			}
		});
	}
}
