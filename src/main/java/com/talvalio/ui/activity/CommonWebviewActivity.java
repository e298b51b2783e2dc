/*
 * Hosts a WebView page and connects it to native screens, payment, sharing, shake detection and
 * pickers. Page scripts reach jsBridge, and CarJsListenerImpl routes each named command to a
 * handler, which mostly posts its UI work to the main thread. Native events such as page load,
 * back, shake, resume and pause go back to the page as calls to named page functions through
 * WebviewManager. Activities started for a result are told apart by request code in
 * onActivityResult, which answers the page using the command saved in a field before the start. A
 * load error swaps in a retry view.
 */
package com.talvalio.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.common.manager.JumpDispatcher;
import com.talvalio.model.HtmlSwapCommand;
import com.talvalio.util.StreamUtils;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.utils.LogUtils;
import com.umeng.socialize.UMShareAPI;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.config.AppConfig;
import com.talvalio.common.manager.CarJavaScript;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.task.LoadCarListTask;
import com.talvalio.common.task.UserInfoRefreshTask;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;
import com.talvalio.pay.PayOrder;
import com.talvalio.pay.PayManager.PayType;
import com.talvalio.ui.adapter.WebViewTitleListPopWindowAdapter;
import com.talvalio.ui.city.CityListActivity;
import com.talvalio.ui.listener.ShakeDetector;
import com.drarinor.applib.utils.CastUtils;
import com.talvalio.share.ShareHelper;
import com.talvalio.share.ShareManager;
import com.talvalio.widget.tracker.PageTracker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonWebviewActivity extends BaseActivity implements View.OnClickListener {

	static final String TAG = CommonWebviewActivity.class.getSimpleName();

	/**
	 * The name under which jsBridge is exposed to page scripts; injectJsPolyfill defines
	 * window.myjavascript under the same name on older systems, so the two must stay equal.
	 */
	private static final String JS_INTERFACE_NAME = "myjavascript";

    /**
     * Paused and resumed together with this screen in notifyPagePause and notifyPageResume.
     */
    private net.tsz.afinal.FinalBitmap afinalHttp = MainApplication.getFinalBitmap();

    TextView titleView;
	TextView titleRightView;
	TextView backView;

	View loadingView;
	View emptyView;
    View titleLayout;

    ImageButton titleRightButton;
    private LinearLayout webContainer;

    /**
     * Read from the "isPush" extra; when a back press is not taken by the page or by history, it
     * makes the screen open SplashActivity before closing.
     */
    boolean fromPush = false;
	/**
	 * Default page; initTitleAndPopup passes it through WebviewManager.resolveUrl before onCreate
	 * loads it.
	 */
	String url = AppConfig.getBaseUrl() + "/source/item1.jsp";
	ProgressDialog progressDialog = null;

	String cameraImagePath = null;

    CommonWebviewActivity activity = this;

    /**
     * Set by showEmptyLayout and cleared by the retry button; while true, the back key closes the
     * whole screen.
     */
    boolean showingEmptyView = false;

    /**
     * Set by JsEventListenerImpl when the page reports a cxyClickBack handler; the next handleBack
     * consumes it, clearing it and stepping back once.
     */
    boolean pendingBack = false;
	/**
	 * Recomputed from the URL at every page start; while true, the back key is swallowed and
	 * ib_back is hidden.
	 */
	private boolean banAppBack = false;

    String pageKey = "";
    /**
     * When true, handleBack closes the screen instead of stepping back in history.
     */
    boolean finishOnBack = false;

	/**
	 * orderNo and payType are kept only while a payment started by handlePayResult is running, so
	 * a later pay_result in onActivityResult can be reported with them.
	 */
	private String orderNo = "";
	private String payType = "";

	/**
	 * The payOrder command itself, kept as the reply key for a payment result that arrives through
	 * onActivityResult.
	 */
	private Map<String ,Object> payParams = new HashMap<String ,Object>();

	/**
	 * The command waiting for CityListActivity (request 105); it is replaced on each call and
	 * answered in onActivityResult.
	 */
	private Map<String ,Object> callbackParams = new HashMap<String ,Object>();



	// 标题列表弹出框
	WebViewTitleListPopWindowAdapter titleListAdapter = null;
	/**
	 * The same list instance is held by titleListAdapter; SetListTask refills it in place so the
	 * adapter sees the new items.
	 */
	List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> titleListItems = null;
	private ListPopupWindow titleListPopup = null;


	/**
	 * Created on the thread that builds the activity and used to delay re-arming the shake
	 * detector.
	 */
	Handler handler = new Handler();

	CarJavaScript jsBridge = null;

	CarJavaScript.CommandCallback jsListener = new CarJsListenerImpl(this);
	
	/**
	 * The scanTwoDimension command, kept until the scanner returns under request 100; a newer
	 * command replaces it.
	 */
	private Map jsData = null;
	ShareManager.ShareCallback shareListener = new ShareListenerImpl(this);

	/**
	 * Non-null only while the page reports a cxyShakeAndShake handler; started and stopped with
	 * resume and pause.
	 */
	ShakeDetector dialogHelper = null;

	private CarJavaScript.FunctionNoExistedCallback jsEventListener = new JsEventListenerImpl(this);
	
	/**
	 * Pending file chooser callback; request 3 answers it once and clears it.
	 */
	ValueCallback<Uri> fileUploadCallback;
	private View customEmptyView;
	private View backLayout;

	public WebView webView;
	private PageTracker pageTracker;

	private void openActivity(Context activity, Class<?> cls) {
		WebviewManager.openActivity(activity, cls);
	}
	
	/**
	 * The order of checks matters: a banned back is swallowed first, then the error view case,
	 * then history. With the error view, the container is emptied and handleBack runs while
	 * history remains before the screen closes. The last branch is reached by back with no history
	 * and also by every other key; with fromPush it opens the splash screen and closes, otherwise
	 * the superclass decides. Branches handled here return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && banAppBack) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && showingEmptyView) {
			removeAllEmptyViews();
            while (webView.canGoBack()) {
                handleBack();
            }
            finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            handleBack();
        } else {
			if (fromPush) {
				openActivity(activity, SplashActivity.class);
				finish();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageInfo(this, getResources().getString(R.string.activity_webview));
		// The progress window feature must be requested before setContentView, or the platform
		// throws.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.activity_common_webview);


		// Overwritten by each new instance; onActivityResult reads it to forward results to
		// UMShareAPI.
		sActivityRef = new WeakReference<CommonWebviewActivity>(this);

        pageTracker = new PageTracker(UserManager.getUser().getDeviceId(), this);
        pageTracker.init();

		// The order is needed: findViews fills the view fields the later steps use,
		// initTitleAndPopup resolves url before it is checked and loaded, and the bridge is added
		// before the first load so page scripts can see it.
		findViews();
        initTitleAndPopup();
        updateBackVisibility(url);
		initJsBridge();
		setWebListeners();

		// For local pages an empty url loads the asset named by the "url" extra; otherwise "file:"
		// is prefixed, so "/sdcard/p.html" becomes "file:/sdcard/p.html".
		if(getIntent().getBooleanExtra("isLocalHtml5", false)){
			if("".equals(url)) {
				String filePath = "file:///android_asset/" + getIntent().getStringExtra("url");
				webView.loadUrl(filePath);
			} else {
				url = "file:" + url;
				webView.loadUrl(url);
			}
		}else{
			webView.loadUrl(url);
		}
	}

	/**
	 * Resets per-page state, resolves the URL and builds the title menu popup anchored on
	 * titleRightButton; the right button's own click listener is only set later by SetListTask.
	 */
	private void initTitleAndPopup() {
		pageKey = "";
		finishOnBack = false;
		fromPush = getIntent().getBooleanExtra("isPush", false);
		titleView.setText("");

		url = WebviewManager.resolveUrl(this, url);
		pageKey = WebviewManager.stripQueryString(url);

		titleListPopup = new ListPopupWindow(activity);
		titleListItems = new ArrayList<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem>();

		titleListAdapter = new WebViewTitleListPopWindowAdapter(null, titleListItems, titleListPopup);
		titleListPopup.setAdapter(titleListAdapter);
		titleListPopup.setAnchorView(titleRightButton);
		titleListPopup.setBackgroundDrawable(MainApplication.getDrawableById(R.drawable.bg_shape_activity_common_webview_title_list_pop_window));
		titleListPopup.setModal(true);
		titleListPopup.setOnItemClickListener(new TitleItemClickListener(this));


		titleView.setOnClickListener(this);

		backView.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		findViewById(R.id.ib_back).setOnClickListener(this);
	}

	/* 处理点击Title item事件 */
	private void handleTitleItem(int position) {
		String callbackName = titleListItems.get(position).callbackMethodName;
		if ("defaultClose".equals(callbackName)) {
			//关闭本页
			if (active) {
				activity.finish();
			}
		} else if ("defaultFresh".equals(callbackName)) {
			//刷新本页
			if (active && webView != null) {
				webView.reload();
			}
		} else if ("defaultShare".equals(callbackName)) {
			//分享
			if (active && webView != null) {
				new ShareHelper(activity)
						.setContent("")
						.setUrl(webView.getUrl())
						.setTitle(webView.getTitle()).share();
			}
		} else if (!TextUtils.isEmpty(callbackName)) {
			WebviewManager.callJsFunction(webView, callbackName);
		}
		titleListPopup.dismiss();
	}

	private void configWebSettings() {
		WebSettings webSettings = webView.getSettings();

		/**
		 * 设置适应屏幕
		 */
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		/**
		 * 设置允许访问地理位置
		 */
		webSettings.setGeolocationEnabled(true);

		/**
		 * 允许脚本自动打开窗口
		 */
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		/**
		 * Dom存储
		 */
		webSettings.setDomStorageEnabled(true);


		// The app-specific agent part is added to the WebView's current default string, so pages
		// can detect they run inside this app.
		webSettings.setUserAgentString(WebviewManager.appendPrivateAgent(this, webSettings.getUserAgentString()));
	}

	/**
	 * Must run before any other step that touches the view fields.
	 */
	private void findViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView)findViewById(R.id.tv_back);
		titleRightView = (TextView) findViewById(R.id.tv_titleRight);

        backLayout = findViewById(R.id.layout_back);
		loadingView = findViewById(R.id.view_loading);
		emptyView = findViewById(R.id.view_empty);
		titleLayout = findViewById(R.id.layout_title);

        titleRightButton = (ImageButton) findViewById(R.id.ib_titleRight);

		webContainer = (LinearLayout) findViewById(R.id.common_web);
		webView = (WebView) findViewById(R.id.wb_body);
	}

	/**
	 * configWebSettings runs before the clients are attached and before any URL is loaded.
	 */
	private void setWebListeners() {
        configWebSettings();

		webView.setDownloadListener(new DownloadListenerImpl(this));
        webView.setWebChromeClient(new ChromeClientImpl(this, this));
		webView.setWebViewClient(new ViewClientImpl(this));
	}

	/**
	 * Runs after each page finishes. Each call asks the page for its own handling;
	 * JsEventListenerImpl receives the function name back and applies the native default when the
	 * reported content is not "true", for example taking the title from the WebView. The WebView
	 * field is used for the calls and the view argument only for the polyfill.
	 */
	private void initJsBridgeDefaults(WebView view) {
		WebviewManager.callJsFunction(webView, "cxyCustomizeTitleText");
		WebviewManager.callJsFunction(webView, "cxyControlTitleLayout");
		WebviewManager.callJsFunction(webView, "cxyCustomizeTopRightButton");
		WebviewManager.callJsFunction(webView, "cxyCustomizeBackText");
		WebviewManager.callJsFunction(webView, "cxyShakeAndShake", "false", "true");
		injectJsPolyfill(view);
 	}

	private void updateBackVisibility(String url) {
		banAppBack = url.contains("banAppBack");
		if (banAppBack)
			findViewById(R.id.ib_back).setVisibility(View.GONE);
		else
			findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
    }

	/**
	 * 4.2版本以下注入Js代理
	 *
	 * @param view
	 */
	public void injectJsPolyfill(WebView view) {
		if (Build.VERSION.SDK_INT < 17) {
			view.loadUrl("javascript:" +
					"if(window.myjavascript == undefined){" +
					"window.myjavascript={" +
					"sendEventFromHTML:function(arg0,arg1){" +
					"prompt('{\"data\":' + arg0 + ',\"callback\":' + arg1 + '}')" +
					"}" +
					"}" +
					"};");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * From API 17 the bridge object is exposed; on API 11 to 16 no object is added and only the
	 * built-in searchBoxJavaBridge_ interface is removed, leaving those pages to the prompt shim.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initJsBridge() {
		webView.getSettings().setJavaScriptEnabled(true);
		jsBridge = new CarJavaScript(this, jsListener, jsEventListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(jsBridge, JS_INTERFACE_NAME);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
	}


	/**
	 * tv_back and ib_back forward to layout_back, so every back control ends in cxyClickBack. For
	 * the right button, one menu item calls its function directly, several open the popup, and
	 * none does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title: {
			WebviewManager.callJsFunction(webView, "cxyClickTitleText");
		} break;
		case R.id.ib_back:
		case R.id.tv_back: {
            backLayout.performClick();
		} break;
		case R.id.ib_titleRight:{
			if (titleListItems.size() == 1) {
				WebviewManager.callJsFunction(webView, titleListItems.get(0).callbackMethodName);
			} else if (titleListItems.size() > 1) {
				titleListAdapter.notifyDataSetChanged();
				titleListPopup.show();
			}
		} break;
		case R.id.layout_back: {
			WebviewManager.callJsFunction(webView, "cxyClickBack");
		} break;
		}
	}

	static WeakReference<CommonWebviewActivity> sActivityRef = null;

    /**
     * Both the pendingBack branch and the default branch step back once; only finishOnBack closes
     * the screen.
     */
    final void handleBack() {
        if (pendingBack) {
            resetPendingBack();
        } else if (finishOnBack) {
            finish();
        } else {
            webView.goBack();
        }
    }

	/**
	 * A progress dialog already showing is reused, not stacked; ImagePickTask dismisses it when
	 * done.
	 */
	private void handlePickedImage(Intent data) {
		ImagePickTask imagePickTask = new ImagePickTask(this, data);

		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = DialogUtils.showProgressDialog(this, "", "\u6b63\u5728\u5904\u7406\u56fe\u7247");
		}

		imagePickTask.execute();
	}

	/**
	 * Expects {"data":{"backText":"..."}}. A data value that is not a Map or a backText that is
	 * not a String throws ClassCastException, which is logged; an empty text leaves the label
	 * unchanged.
	 */
	final void handleSetBackText(Map data) {
		Object dataObj = data.get("data");
		try {
			data = (Map) dataObj;

			String backText = data.get("backText") == null ? "" : ((String) data.get("backText")).toString();
			if (!TextUtils.isEmpty(backText))
				runOnUiThread(new SetBackTextTask(this, backText));

		} catch (Exception e) {
			LogUtils.logErrorThrowable("", e);
		}
	}

	/**
	 * The untyped list is turned into items by a Gson round trip: written back to JSON and parsed
	 * as the item type, so JSON keys must match the item's field names, such as
	 * callbackMethodName. A missing "list" leaves the menu as it was; an empty list hides the
	 * right button.
	 */
	final void handleSetList(Map data) {
		Object dataObj = data.get("data");
		try {
			Object listObj = ((Map) dataObj).get("list");

			if (listObj != null) {

				com.google.gson.Gson gson = new com.google.gson.Gson();
				String listJson = gson.toJson(listObj);
				
				List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> list = gson
						.fromJson(listJson, new com.google.gson.reflect.TypeToken<List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem>>() {}.getType());
				runOnUiThread(new SetListTask(this, list));
			}
		} catch (Exception e) {
			LogUtils.logErrorThrowable("", e);
		}
	}
	
	/**
	 * Keeps the whole command so callJsResult can answer it when the scanner returns.
	 */
	final void handleSetData(Map data) {
		this.jsData = data;
		runOnUiThread(new SetDataTask(this));
	}
	
	/**
	 * Sends status 0 with the scanned text; without a stored scan command nothing is sent.
	 */
	private void callJsResult(String result){
		if (jsData != null) {
			WebviewManager.sendResult(jsData, 0, "", result, webView);
		}
	}

	/**
	 * Expects {"data":{"url":"..."}}; an empty or missing url opens nothing.
	 */
	final void handleOpenUrl(Map data) {
		Object dataObj = data.get("data");
		try {
			data = (Map) dataObj;

			String url = data.get("url") == null ? "" : ((String) data.get("url")).toString();
			if(!TextUtils.isEmpty(url))
				runOnUiThread(new OpenUrlTask(this, url));

		} catch (Exception e) {
			LogUtils.logErrorThrowable("", e);
		}
	}

	/**
	 * A missing showStatus becomes "", which ShowStatusTask treats as hide.
	 */
	final void handleSetShowStatus(Map data) {
		Object dataObj = data.get("data");
		try {
			data = (Map) dataObj;

			String showStatus = data.get("showStatus") == null ? "" : ((String) data.get("showStatus")).toString();
			if(titleLayout!=null)
				titleLayout.post(new ShowStatusTask(this, showStatus));
			
		} catch (Exception e) {
			LogUtils.logErrorThrowable("", e);
		}
	}

	/**
	 * Posted through titleView, so the title changes on the main thread; an empty title is
	 * ignored.
	 */
	final void handleSetTitleText(Map data) {
		Object dataObj = data.get("data");
		try {
			data = (Map) dataObj;

			String titleText = data.get("titleText") == null ? "" : ((String) data.get("titleText")).toString();
			if (!TextUtils.isEmpty(titleText) && titleView != null)
				titleView.post(new SetTitleTask(this, titleText));
			
		} catch (Exception e) {
			LogUtils.logErrorThrowable("", e);
		}
	}


    /**
     * Called after every page finishes, so each load in history is reported again.
     */
    final void reportPageShown() {
        pageTracker.report();
    }

	final void handleJsCall(Map<String, Object> map) {
		WebviewManager.callPhone(activity, map);
	}

	/**
	 * Every command name the dispatcher does not recognise ends up here.
	 */
	final void handleJsCallback(Map<String, Object> map) {
		WebviewManager.sendCallbackData(map, webView);
	}

	/**
	 * Previous payment state is cleared first. The request runs only for a non-empty data map, so
	 * an empty one gets no reply. A "4001" code replies tradeStatus "4" with the returned order;
	 * any other code except "1000" replies "3". For "1000", payType is parsed as an int (0 if it
	 * cannot be) and matched against the three PayType codes; a match starts PayOrder and saves
	 * payParams, orderNo and payType, and no match replies "3". Any exception, including a null
	 * data map, replies "3" with blank fields.
	 */
	protected void handlePayResult(Map<String, Object> map) {
		payParams.clear();
		orderNo = "";
		payType = "";
		try {
			Map<String, Object> data = (Map<String, Object>) map.get("data");

			if (1 <= data.size()) {
				BaseResponse commitOrderResponse = WebviewManager.postRequest(data);

				if ("4001".equals(commitOrderResponse.getCode())) {

					data = (Map<String, Object>) commitOrderResponse.getData();

					// These locals shadow the fields; the fields change only in the branch where a
					// payment is started.
					String payType = data.get("payType") == null ? "" : data.get("payType").toString();
					String orderNo = data.get("orderId") == null ? "" : data.get("orderId").toString();
					finishPayWithStatus(orderNo, "4", payType, map);

				} else if (!"1000".equals(commitOrderResponse.getCode())) {

					finishPayWithStatus("", "3", "", map);

				} else {
					data = (Map<String, Object>) commitOrderResponse.getData();

					String payType = data.get("payType") == null ? "" : data.get("payType").toString();
					String orderNo = data.get("orderId") == null ? "" : data.get("orderId").toString();
					Object paySign = data.get("paySign") == null ? "" : data.get("paySign");

					// payChannel only records whether payType matched one of the known channels.
					int payChannel = 0;
					final PayType chan;

					WecharCallback wecharCallback = new WecharCallback(this, orderNo, payType, map);
					
					int typeInt = CastUtils.castToInt(payType, 0);

					if (PayType.UNION.code() == typeInt) {

						payChannel = 1;
						chan = PayType.UNION;
					} else if (PayType.ALIPAY.code() == typeInt) {

						payChannel = 1;
						chan = PayType.ALIPAY;
					} else if (PayType.WXPAY.code()  == typeInt) {

						payChannel = 1;
						chan = PayType.WXPAY;
					} else{
						payChannel = 0;
						chan = null;
					}

					if (0 == payChannel) {
						finishPayWithStatus(orderNo, "3", payType, map);
					} else {
						// The result comes through wecharCallback or, for flows that return to
						// this screen, through pay_result in onActivityResult, which needs the
						// fields saved just below.
						new PayOrder(activity, chan,
								paySign, orderNo, "",
								wecharCallback).start2();
						payParams.putAll(map);
						this.orderNo = orderNo;
						this.payType = payType;
					}
				}
			}
		} catch (Exception e) {
			LogUtils.logErrorThrowable(TAG, e);
			finishPayWithStatus("", "3", "", map);
		}
	}

	/**
	 * Builds {orderNo, tradeStatus, payType} and answers the page using the original command as
	 * the key.
	 */
	final void finishPayWithStatus(String orderNo, String status, String payType, Map<String ,Object> callbackDataKey) {
		Map<String ,Object> tempParams = new HashMap<String ,Object>();
		tempParams.put("orderNo", orderNo);
		tempParams.put("tradeStatus", status);
		tempParams.put("payType", payType);

		runJsWithParams(callbackDataKey, tempParams);
	}

	/**
	 * Saves the command, then opens the city list under request 105; onActivityResult answers it.
	 */
	protected void handleSetCallbackData(Map<String, Object> map) {
		callbackParams.clear();
		callbackParams.putAll(map);
		startActivityForResult(new Intent(this, CityListActivity.class), 105);
	}

	protected void handleJsInvoke(Map<String, Object> map) {
		WebviewManager.handleJump(activity, webView, map);
	}

	protected void runJsWithParams(Map<String, Object> callbackDataKey, Map<String ,Object> params){
		WebviewManager.sendResultWithData(activity, webView, callbackDataKey, params);
	}

	protected void handleJsNotify(Map<String, Object> map) {
		WebviewManager.reportEvent(map, webView);
	}

	protected void handleJsRefresh(Map<String, Object> map) {
        webView.reload();
    }

    /**
     * Both share commands share the current page's URL and title with empty content; nothing else
     * in the command is read.
     */
    protected void handleJsShare(Map<String, Object> map) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ShareHelper(activity).setContent("").setUrl(webView.getUrl()).setTitle(webView.getTitle()).share();
            }
        });
    }

	/**
	 * Posted on the WebView so sendResult runs on the main thread from any calling thread.
	 */
	public void postJsResult(Map map, boolean flag) {
		webView.post(new PostJsResultTask(this, map, flag));
	}


    private void resetPendingBack() {
        pendingBack = false;
        webView.goBack();
    }

	final ShakeDetector createDialogHelper() {
		return new ShakeDetector<>(activity, new DialogCallback(this));
	}

	/**
	 * MediaPlayer.create returns null when the sound cannot be prepared; each shake builds its own
	 * player, which is released when playback ends.
	 */
	final void playShakeSound() {
		MediaPlayer mp = MediaPlayer.create(MainApplication.getAppContext(), R.raw.shake_music);
		if (mp != null) {
			mp.setLooping(false);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}
	}


	/**
	 * Every result is first forwarded to UMShareAPI while the latest instance is alive. A
	 * pay_result extra is checked before any request code, so it wins whatever the code is;
	 * success sends "1" and refreshes the car list, unless a load is already running, and the user
	 * info, and any other value sends "2".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (sActivityRef != null) {
			final CommonWebviewActivity netParent = sActivityRef.get();
			if (netParent != null && !netParent.isFinishing()) {
				UMShareAPI.get(netParent).onActivityResult(requestCode, resultCode, data);
			}
		}

		if (null != data && null != data.getExtras() && !TextUtils.isEmpty(data.getExtras().getString("pay_result"))) {
			String orderStatus = "";
			if ("success".equals(data.getExtras().getString("pay_result"))) {
				orderStatus = "1";
				if (!LoadCarListTask.running) {
					new LoadCarListTask().execute("App_OnLocalCarChanged");
				}

				new UserInfoRefreshTask().execute();
			} else {
				orderStatus = "2";
			}

			Map<String, Object> finishParams = new HashMap<String, Object>();
			finishParams.put("orderNo", orderNo);
			finishParams.put("tradeStatus", orderStatus);
			finishParams.put("payType", payType);

			runJsWithParams(payParams, finishParams);

		} else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			handlePickedImage(data);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			if ("true".equals(data.getStringExtra("isPaySuccessed")) && active) {
				this.finish();
			}
		} else if (requestCode == 3) {
			if (null == this.fileUploadCallback) {
				return;
			}
			Uri result = null;
			if (data != null && resultCode == RESULT_OK) {
				result = data.getData();
			}
			if (result == null && data == null && resultCode == RESULT_OK) {
				File cameraFile = new File(cameraImagePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					// 通知图库更新
					Intent scanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
					sendBroadcast(scanIntent);
				}
			}
			fileUploadCallback.onReceiveValue(result);
			fileUploadCallback = null;
		} else if (requestCode == 105) {
			boolean isResultOk = (resultCode == 1004);
			
			runJsWithFlag(callbackParams, isResultOk);
		} else if (requestCode == 203) {
			// 不做处理
		} else if (requestCode == 100 && data != null && data.getExtras() != null) {
			this.callJsResult(data.getExtras().getString("result"));
		}
	}

	/**
	 * Status 0 on success, 1 otherwise, with empty message and result.
	 */
	private void runJsWithFlag(Map<String ,Object> params, boolean isResultOk){
		WebviewManager.sendResult(params, isResultOk ? 0 : 1, "", "", webView);
	}


    /**
     * Puts the error view at index 0 of the WebView's parent, sized like the parent. A view can
     * have only one parent, so it is detached from any earlier one first; a repeated error
     * therefore still leaves a single copy.
     */
    protected void showEmptyLayout() {
        LinearLayout parentView = (LinearLayout) webView.getParent();
        if (null != parentView) {
            createEmptyView();

            showingEmptyView = true;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(parentView
                    .getLayoutParams().width, parentView.getLayoutParams().height);

			if (customEmptyView.getParent() != null)
				((ViewGroup)customEmptyView.getParent()).removeView(customEmptyView);
            parentView.addView(customEmptyView, 0, params);
        }
    }

    /**
     * Relies on the error view being at index 0, where showEmptyLayout puts it; with only one
     * child there is nothing to remove.
     */
    protected void removeEmptyLayout() {
        LinearLayout parentView = (LinearLayout) webView.getParent();
        if (null != parentView && parentView.getChildCount() > 1) {
            parentView.removeViewAt(0);
        }
    }

	/**
	 * Removes every child of the parent, the WebView included, before the back key walks history
	 * and closes the screen.
	 */
	protected void removeAllEmptyViews() {
		LinearLayout parentView = (LinearLayout) webView.getParent();
		if (null != parentView) {
			parentView.removeAllViewsInLayout();
		}
	}

    /**
     * Inflated once and reused for later errors; its back button closes the screen and its action
     * button retries.
     */
    protected void createEmptyView() {
        if (null == customEmptyView) {
            customEmptyView = View.inflate(this, R.layout.vg_webview_empty_view, null);
			ImageButton backButton = (ImageButton) customEmptyView.findViewById(R.id.ib_back);
			backButton.setOnClickListener(new EmptyBackClickListener(this));
            TextView	emptyText1 = (TextView) customEmptyView.findViewById(R.id.tv_emptyText1);
            Button		btnAction  = (Button) customEmptyView.findViewById(R.id.btn_emptyAction);
			ImageView	emptyIcon = (ImageView) customEmptyView.findViewById(R.id.iv_emptyIcon);

			emptyText1.setText(MainApplication.getStringById(R.string.net_error));
			btnAction.setText(MainApplication.getStringById(R.string.net_refresh));
			emptyIcon.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
			emptyText1.setVisibility(View.VISIBLE);
			btnAction.setVisibility(View.VISIBLE);
			btnAction.setOnClickListener(new EmptyRetryClickListener(this));



        }
    }

    /**
     * pageTracker.start is paired with stop in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        pageTracker.start();
    }

	@Override
	protected void onResume() {
		super.onResume();
     	notifyPageResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		notifyPagePause();
	}

	/**
	 * The shake detector is restarted only if the page enabled it; the page is then told through
	 * cxyPageResume.
	 */
	private void notifyPageResume() {
		afinalHttp.onResume();
		if (dialogHelper != null) {
			dialogHelper.start();
		}
		WebviewManager.callJsFunction(webView, "cxyPageResume");
	}

	private void notifyPagePause() {
		afinalHttp.onPause();
		if (dialogHelper != null) {
			dialogHelper.stop();
		}
		WebviewManager.callJsFunction(webView, "cxyPagePause");
	}

	@Override
	public void onStop() {
		super.onStop();
		pageTracker.stop();
    }

	/**
	 * The WebView is taken out of the view tree before destroy, which the WebView requires, and
	 * all of it happens before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		if (null != webView) {
			webContainer.removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
		com.drarinor.applib.utils.AppUtils.removeActivity(this);

		super.onDestroy();
	}



	/** The getPicture command that waits for the picked image (request 1). */
	Map<String, Object> pictureParams;

	/**
	 * Runs the commands the page sends through {@link CarJavaScript} that need this screen.
	 */
	static class CarJsListenerImpl implements CarJavaScript.CommandCallback {
		private final CommonWebviewActivity activity;

		CarJsListenerImpl(CommonWebviewActivity activity) {
			this.activity = activity;
		}

		/**
		 * The command name is trimmed before matching, so surrounding spaces do not change the
		 * route. getPicture keeps the command in pictureParams before starting the picker under
		 * request 1, so the reply can find it.
		 */
		@Override
		public void onCommand(Map<String, Object> command) {
			switch (FormatUtils.toSafeString(command.get("command")).trim()) {
				case HtmlSwapCommand.getPicture:
					activity.pictureParams = command;
					activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 1);
					break;
				case HtmlSwapCommand.payOrder:
					activity.handlePayResult(command);
					break;
				case HtmlSwapCommand.share:
				case HtmlSwapCommand.SHARE_WITH_ONE_CHANEL:
					activity.handleJsShare(command);
					break;
				case HtmlSwapCommand.jumpView:
					activity.handleJsInvoke(command);
					break;
				case "customizeBackText":
					activity.handleSetBackText(command);
					break;
				case "customizeTopRightButton":
					activity.handleSetList(command);
					break;
				case "scanTwoDimension":
					activity.handleSetData(command);
					break;
				case "openToExternalBrowser":
					activity.handleOpenUrl(command);
					break;
				case "controlTitleLayout":
					activity.handleSetShowStatus(command);
					break;
				case "customizeTitleText":
					activity.handleSetTitleText(command);
					break;
				case "call":
					activity.handleJsCall(command);
					break;
				case "sendBroadcast":
					activity.handleJsNotify(command);
					break;
				default:
					activity.handleJsCallback(command);
					break;
			}
		}
	}

	/**
	 * Shows the message as a toast only while the screen is active and the message is non-empty;
	 * status and media are ignored.
	 */
	static class ShareListenerImpl implements ShareManager.ShareCallback {
		private final CommonWebviewActivity activity;

		ShareListenerImpl(CommonWebviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(int status, String message, SHARE_MEDIA media) {
			if (activity.active && !TextUtils.isEmpty(message)) {
				ToastUtils.showShort(activity, message);
			}
		}
	}

	/**
	 * Default behaviour when the page has no handler for a page event: back navigates the web
	 * view; a page that handles shake gets the shake detector.
	 */
	static class JsEventListenerImpl implements CarJavaScript.FunctionNoExistedCallback {
		private final CommonWebviewActivity activity;

		JsEventListenerImpl(CommonWebviewActivity activity) {
			this.activity = activity;
		}

		/**
		 * content is read before posting, and the work runs on the main thread only while the
		 * screen is active. For cxyClickBack, a page handler makes this wait with pendingBack set,
		 * otherwise back runs now. For cxyShakeAndShake, the detector is created and started or
		 * stopped and dropped, each only when the state actually changes. A missing title handler
		 * falls back to the WebView's title.
		 */
		@Override
		public void onFunctionNotExisted(final String fun, final String content) {
			final boolean exists = "true".equals(content);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.active) {
						return;
					}
					if ("cxyClickBack".equals(fun)) {
						activity.pendingBack = exists;
						if (!exists) {
							activity.handleBack();
						}
					} else if ("cxyShakeAndShake".equals(fun)) {
						if (exists && activity.dialogHelper == null) {
							activity.dialogHelper = activity.createDialogHelper();
							activity.dialogHelper.start();
						} else if (!exists && activity.dialogHelper != null) {
							activity.dialogHelper.stop();
							activity.dialogHelper = null;
						}
					} else if ("cxyCustomizeTitleText".equals(fun) && !exists) {
						activity.titleView.setText(activity.webView.getTitle());
					}
				}
			});
		}
	}

	static class TitleItemClickListener implements AdapterView.OnItemClickListener {
		private final CommonWebviewActivity activity;

		TitleItemClickListener(CommonWebviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.handleTitleItem(position);
		}
	}

	/** Downloads are handed to another app. */
	static class DownloadListenerImpl implements DownloadListener {
		private final CommonWebviewActivity activity;

		DownloadListenerImpl(CommonWebviewActivity activity) {
			this.activity = activity;
		}

		/**
		 * Only the URL is used; agent, disposition, type and length are ignored.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			JumpDispatcher.openUrlInBrowser(activity, url);
		}
	}

	/**
	 * Page title, load progress, location prompts and the file chooser (request 3).
	 */
	static class ChromeClientImpl extends WebChromeClient {
		private final CommonWebviewActivity activity;
		private final Context context;

		ChromeClientImpl(CommonWebviewActivity activity, Context context) {
			this.activity = activity;
			this.context = context;
		}

		/**
		 * The title can later be replaced by the page through customizeTitleText; the shim is also
		 * injected here so it exists before the page finishes.
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			activity.titleView.setText(title);
			activity.injectJsPolyfill(view);
		}

		/**
		 * The loading view stays visible until progress reaches 100.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			activity.loadingView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}

		/**
		 * A closing screen denies at once without remembering the choice, so no prompt appears
		 * over it.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (activity.isFinishing()) {
				callback.invoke(origin, false, false);
				return;
			}
			CxWebView.askGeolocation(activity, origin, callback);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			activity.fileUploadCallback = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
			activity.startActivityForResult(Intent.createChooser(intent, context.getString(R.string.common_choose_photo_please)), 3);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
				}
			}, "", "");
			return true;
		}
	}

	/**
	 * Loading and error states, page events once loaded, and links: tel: dials, other schemes
	 * open their app.
	 */
	static class ViewClientImpl extends WebViewClient {
		private final CommonWebviewActivity activity;

		ViewClientImpl(CommonWebviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			activity.loadingView.setVisibility(View.VISIBLE);
			activity.updateBackVisibility(url);
		}

		/**
		 * The loading view is hidden first, then the page is asked for its customizations, then
		 * the view is reported.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			activity.loadingView.setVisibility(View.GONE);
			activity.initJsBridgeDefaults(view);
			activity.reportPageShown();
		}

		/**
		 * Any load error, including one for a sub-resource this signature reports, shows the retry
		 * view.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			activity.loadingView.setVisibility(View.GONE);
			activity.showEmptyLayout();
		}

		/**
		 * http, https and file stay in the WebView. Any other scheme leaves it: "tel:123" opens
		 * the dialer and "sms:123" opens a viewer app. If no app can open the link, the error is
		 * logged and true is still returned, so the WebView does not try to load it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
				return false;
			}
			try {
				activity.startActivity(new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				LogUtils.logErrorThrowable(TAG, e);
			}
			return true;
		}
	}

	/**
	 * Copies the picked image into the cache and hands it to the page (compressed as the page
	 * asked) through the getPicture callback.
	 */
	static class ImagePickTask extends AsyncTask<Void, Void, String> {
		private final CommonWebviewActivity activity;
		private final Intent data;

		ImagePickTask(CommonWebviewActivity activity, Intent data) {
			this.activity = activity;
			this.data = data;
		}

		/**
		 * The whole image is read into memory and written to one fixed cache file, so each pick
		 * overwrites the last. Any failure returns null, which onPostExecute passes on as the
		 * path.
		 */
		@Override
		protected String doInBackground(Void... params) {
			try {
				File file = new File(activity.getCacheDir(), "web_picked_image.jpg");
				InputStream in = null;
				FileOutputStream out = null;
				try {
					in = activity.getContentResolver().openInputStream(data.getData());
					out = new FileOutputStream(file);
					out.write(StreamUtils.readStreamBytes(in));
					// Closing here lets a failing close surface as an error and a null path; the
					// finally then matters only when an earlier step threw.
					out.close();
					in.close();
				} finally {
					closeQuietly(out);
					closeQuietly(in);
				}
				return file.getAbsolutePath();
			} catch (Exception e) {
				LogUtils.logErrorThrowable(TAG, e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String path) {
			DialogUtils.dismissDialog(activity.progressDialog);
			WebviewManager.handleStartCamera(activity, path, activity.pictureParams, activity.webView);
		}

		private static void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	static class SetBackTextTask implements Runnable {
		private final CommonWebviewActivity activity;
		private final String text;

		SetBackTextTask(CommonWebviewActivity activity, String text) {
			this.activity = activity;
			this.text = text;
		}

		@Override
		public void run() {
			activity.backView.setText(text);
		}
	}

	/**
	 * Replaces the title menu; one item shows as the right button, several open the menu.
	 */
	static class SetListTask implements Runnable {
		private final CommonWebviewActivity activity;
		private final List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> list;

		SetListTask(CommonWebviewActivity activity, List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> list) {
			this.activity = activity;
			this.list = list;
		}

		/**
		 * Clearing and refilling keeps the list instance the adapter holds; the click listener is
		 * set each time, so the button works from the first list on.
		 */
		@Override
		public void run() {
			activity.titleListItems.clear();
			activity.titleListItems.addAll(list);
			activity.titleListAdapter.notifyDataSetChanged();
			activity.titleRightButton.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
			activity.titleRightButton.setOnClickListener(activity);
		}
	}

	/** Opens the QR scanner for the scanTwoDimension command; the result comes back as 100. */
	static class SetDataTask implements Runnable {
		private final CommonWebviewActivity activity;

		SetDataTask(CommonWebviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The scan result arrives in onActivityResult under request 100 and is sent back by
			// callJsResult.
			activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 100);
		}
	}

	static class OpenUrlTask implements Runnable {
		private final CommonWebviewActivity activity;
		private final String url;

		OpenUrlTask(CommonWebviewActivity activity, String url) {
			this.activity = activity;
			this.url = url;
		}

		@Override
		public void run() {
			JumpDispatcher.openUrlInBrowser(activity, url);
		}
	}

	/** "show" shows the title bar, anything else hides it. */
	static class ShowStatusTask implements Runnable {
		private final CommonWebviewActivity activity;
		private final String status;

		ShowStatusTask(CommonWebviewActivity activity, String status) {
			this.activity = activity;
			this.status = status;
		}

		@Override
		public void run() {
			activity.titleLayout.setVisibility("show".equals(status) ? View.VISIBLE : View.GONE);
		}
	}

	static class SetTitleTask implements Runnable {
		private final CommonWebviewActivity activity;
		private final String title;

		SetTitleTask(CommonWebviewActivity activity, String title) {
			this.activity = activity;
			this.title = title;
		}

		@Override
		public void run() {
			activity.titleView.setText(title);
		}
	}

	/** Reports the payment to the page: tradeStatus 1 paid, 2 not paid. */
	static class WecharCallback extends PayOrder.PayCallback {
		private final CommonWebviewActivity activity;
		private final String orderNo;
		private final String payType;
		private final Map<String, Object> params;

		WecharCallback(CommonWebviewActivity activity, String orderNo, String payType, Map<String, Object> params) {
			this.activity = activity;
			this.orderNo = orderNo;
			this.payType = payType;
			this.params = params;
		}

		@Override
		public void onResult(boolean result) {
			// The inherited finished flag is set before the page is answered.
			finished = true;
			activity.finishPayWithStatus(orderNo, result ? "1" : "2", payType, params);
		}
	}

	/** Answers a command: status 0 when flag is set, else 1, with the command's data. */
	static class PostJsResultTask implements Runnable {
		private final CommonWebviewActivity activity;
		private final Map map;
		private final boolean flag;

		PostJsResultTask(CommonWebviewActivity activity, Map map, boolean flag) {
			this.activity = activity;
			this.map = map;
			this.flag = flag;
		}

		@Override
		public void run() {
			WebviewManager.sendResult(map, flag ? 0 : 1, "", map.get("data"), activity.webView);
		}
	}

	/**
	 * A shake plays the sound and tells the page; the detector pauses two seconds between shakes.
	 */
	static class DialogCallback implements ShakeDetector.OnShakeListener<CommonWebviewActivity> {
		private final CommonWebviewActivity activity;

		DialogCallback(CommonWebviewActivity activity) {
			this.activity = activity;
		}

		/**
		 * A shake at time t plays the sound and stops the detector; at t+2000 ms, if the screen is
		 * still active and shake is still enabled, the page gets cxyShakeAndShake("true", show)
		 * and detection resumes. If the page disabled shake in between, nothing is sent.
		 */
		@Override
		public void onShake(CommonWebviewActivity context, final boolean show) {
			if (!activity.active || activity.dialogHelper == null) {
				return;
			}
			activity.playShakeSound();
			activity.dialogHelper.stop();
			activity.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (activity.active && activity.dialogHelper != null) {
						WebviewManager.callJsFunction(activity.webView, "cxyShakeAndShake", "true", show ? "true" : "false");
						activity.dialogHelper.start();
					}
				}
			}, 2000);
		}
	}

	static class EmptyBackClickListener implements View.OnClickListener {
		private final CommonWebviewActivity activity;

		EmptyBackClickListener(CommonWebviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Closes the screen directly, without asking the page or walking history.
			activity.finish();
		}
	}

	static class EmptyRetryClickListener implements View.OnClickListener {
		private final CommonWebviewActivity activity;

		EmptyRetryClickListener(CommonWebviewActivity activity) {
			this.activity = activity;
		}

		/**
		 * If the reload fails again, onReceivedError shows the error view once more.
		 */
		@Override
		public void onClick(View v) {
			activity.removeEmptyLayout();
			activity.showingEmptyView = false;
			activity.webView.reload();
		}
	}
}
