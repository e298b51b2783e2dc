package com.talvalio.ui.activity;

import android.annotation.SuppressLint;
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
import com.talvalio.common.manager.ActivityStack;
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

	private static final String JS_INTERFACE_NAME = "myjavascript";

    private net.tsz.afinal.FinalBitmap afinalHttp = MainApplication.getFinalBitmap();

    TextView titleView;
	TextView titleRightView;
	TextView backView;

	View loadingView;
	View emptyView;
    View titleLayout;

    ImageButton titleRightButton;
    private LinearLayout webContainer;

    boolean fromPush = false;
	String url = AppConfig.getBaseUrl() + "/source/item1.jsp";
	ProgressDialog progressDialog = null;

	String cameraImagePath = null;

    CommonWebviewActivity activity = this;

    boolean showingEmptyView = false;

    boolean pendingBack = false;
	private boolean banAppBack = false;

    String pageKey = "";
    boolean finishOnBack = false;

	private String orderNo = "";
	private String payType = "";

	private Map<String ,Object> payParams = new HashMap<String ,Object>();

	private Map<String ,Object> callbackParams = new HashMap<String ,Object>();



	// 标题列表弹出框
	WebViewTitleListPopWindowAdapter titleListAdapter = null;
	List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> titleListItems = null;
	private ListPopupWindow titleListPopup = null;


	Handler handler = new Handler();

	CarJavaScript jsBridge = null;

	CarJavaScript.CommandCallback jsListener = new CarJsListenerImpl(this);
	
	private Map jsData = null;
	ShareManager.ShareCallback shareListener = new ShareListenerImpl(this);

	ShakeDetector dialogHelper = null;

	private CarJavaScript.FunctionNoExistedCallback jsEventListener = new JsEventListenerImpl(this);
	
	ValueCallback<Uri> fileUploadCallback;
	private View customEmptyView;
	private View backLayout;

	public WebView webView;
	private PageTracker pageTracker;

	private void openActivity(Context activity, Class<?> cls) {
		WebviewManager.openActivity(activity, cls);
	}
	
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
		setPageName(this, getResources().getString(R.string.activity_webview));
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.activity_common_webview);


		sActivityRef = new WeakReference<CommonWebviewActivity>(this);

        pageTracker = new PageTracker(UserManager.getUser().getDeviceId(), this);
        pageTracker.init();

		findViews();
        initTitleAndPopup();
        updateBackVisibility(url);
		initJsBridge();
		setWebListeners();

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

	private void initTitleAndPopup() {
		pageKey = "";
		finishOnBack = false;
		fromPush = getIntent().getBooleanExtra("isPush", false);
		titleView.setText("");

		url = WebviewManager.resolveUrl(this, url);
		pageKey = WebviewManager.stripQueryString(url);

		titleListPopup = new ListPopupWindow(activity);
		titleListItems = new ArrayList<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem>();

		titleListAdapter = new WebViewTitleListPopWindowAdapter(titleListItems, titleListPopup, afinalHttp);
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


		webSettings.setUserAgentString(WebviewManager.appendPrivateAgent(this, webSettings.getUserAgentString()));
	}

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

	private void setWebListeners() {
        configWebSettings();

		webView.setDownloadListener(new DownloadListenerImpl(this));
        webView.setWebChromeClient(new ChromeClientImpl(this, this));
		webView.setWebViewClient(new ViewClientImpl(this));
	}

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

    final void handleBack() {
        if (pendingBack) {
            resetPendingBack();
        } else if (finishOnBack) {
            finish();
        } else {
            webView.goBack();
        }
    }

	private void handlePickedImage(Intent data) {
		ImagePickTask imagePickTask = new ImagePickTask(this, data);

		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = DialogUtils.showProgressDialog(this, "", "\u6b63\u5728\u5904\u7406\u56fe\u7247");
		}

		imagePickTask.execute();
	}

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

	final void handleSetList(Map data) {
		Object dataObj = data.get("data");
		try {
			Object listObj = ((Map) dataObj).get("list");

			if (listObj != null) {

				com.google.gson.Gson gson = new com.google.gson.Gson();
				String listJson = gson.toJson(listObj);
				
				List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> list = gson
						.fromJson(listJson, new ListTypeToken(this).getType());
				runOnUiThread(new SetListTask(this, list));
			}
		} catch (Exception e) {
			LogUtils.logErrorThrowable("", e);
		}
	}
	
	final void handleSetData(Map data) {
		this.jsData = data;
		runOnUiThread(new SetDataTask(this));
	}
	
	private void callJsResult(String result){
		if (jsData != null) {
			WebviewManager.sendResult(jsData, 0, "", result, webView);
		}
	}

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


    final void reportPageShown() {
        pageTracker.report();
    }

	final void handleJsCall(Map<String, Object> map) {
		WebviewManager.callPhone(activity, map);
	}

	final void handleJsCallback(Map<String, Object> map) {
		WebviewManager.sendCallbackData(map, webView);
	}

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
		}
	}

	final void finishPayWithStatus(String orderNo, String status, String payType, Map<String ,Object> callbackDataKey) {
		Map<String ,Object> tempParams = new HashMap<String ,Object>();
		tempParams.put("orderNo", orderNo);
		tempParams.put("tradeStatus", status);
		tempParams.put("payType", payType);

		runJsWithParams(callbackDataKey, tempParams);
	}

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

    protected void handleJsShare(Map<String, Object> map) {
        new ShareHelper(activity).setContent("").setUrl(webView.getUrl()).setTitle(webView.getTitle()).share();
    }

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

	final void playShakeSound() {
		MediaPlayer mp = MediaPlayer.create(MainApplication.getAppContext(), R.raw.shake_music);
		if (mp != null) {
			mp.setLooping(false);
			mp.start();
		}
	}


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

	private void runJsWithFlag(Map<String ,Object> params, boolean isResultOk){
		WebviewManager.sendResult(params, isResultOk ? 0 : 1, "", "", webView);
	}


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

    protected void removeEmptyLayout() {
        LinearLayout parentView = (LinearLayout) webView.getParent();
        if (null != parentView && parentView.getChildCount() > 1) {
            parentView.removeViewAt(0);
        }
    }

	protected void removeAllEmptyViews() {
		LinearLayout parentView = (LinearLayout) webView.getParent();
		if (null != parentView) {
			parentView.removeAllViewsInLayout();
		}
	}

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

	@Override
	protected void onDestroy() {
		if (null != webView) {
			webContainer.removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
		ActivityStack.remove(this);

		super.onDestroy();
	}


}
