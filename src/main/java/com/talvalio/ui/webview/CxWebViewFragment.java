/*
 * Shows a web page in a CxWebView inside a fragment. newInstance stores the URL and an optional
 * page config in the arguments, and onCreate reads them back. onViewCreated sets up the view and
 * force-loads the URL. Later calls to loadUrl skip a URL that is already loaded. Lifecycle calls,
 * back presses, activity results and bus events are passed on to the view. onDestroyView destroys
 * the web view, while onDestroy reports the host stopped and unregisters from the bus.
 */
package com.talvalio.ui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseFragment;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.ui.webview.common.JsApiBridge;
import com.talvalio.ui.webview.common.WebViewLifecycleListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CxWebViewFragment extends BaseFragment {
  /**
   * The last URL handed to the web view, which loadUrlIfChanged compares against to skip duplicate
   * loads.
   */
  private String url;
  /**
   * May be null. loadUrlIfChanged overwrites its eventId with a non-empty page key.
   */
  private CxWebView.PageConfig pageConfig;
  private CxWebView webView;

  public static CxWebViewFragment newInstance(String url, @Nullable CxWebView.PageConfig webPageConfig) {
    CxWebViewFragment fragment = new CxWebViewFragment();
    Bundle args = new Bundle(2);
    args.putString("url", url);
    // The config key is omitted when null, so onCreate leaves pageConfig null.
    if(webPageConfig != null) {
      args.putSerializable("webPageConfig", webPageConfig);
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    // Both fields are read only when a "url" key exists; a config without a URL is ignored.
    if(bundle != null && bundle.containsKey("url")) {
      url = bundle.getString("url");
      if(bundle.containsKey("webPageConfig")) {
        pageConfig = (CxWebView.PageConfig) bundle.getSerializable("webPageConfig");
      }
    }
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(getLayoutId(), container, false);
  }

  protected int getLayoutId() {
    return R.layout.activity_fragment_common_cxwebview;
  }

  /**
   * Created lazily on the first load and reused afterwards, so every load in this fragment shares
   * one bridge.
   */
  private JsApiBridge helper;
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    webView = (CxWebView)view.findViewById(R.id.cwv);
    webView.setInFragment(true);
    webView.setPageConfig(pageConfig);
    // When hosted by MainActivity, a finish request from the page is handed to DialogHelper and
    // reported as handled. Other hosts get the default behaviour.
    webView.setLifecycleListener(new WebViewLifecycleListener() {
      @Override
      public boolean onFinish() {
        if(getActivity() instanceof MainActivity) {
          DialogHelper.handleFinish(getActivity());
          return true;
        }else {
          return super.onFinish();
        }
      }
    });
    // force is true because url already equals the argument value, and without it the first load
    // would be skipped.
    loadUrlIfChanged(url, null, true);
    if(webView != null) {
      webView.onHostStarted();
    }
    EventUtils.register(this);
  }

  public void loadUrl(String url, String pageKey) {
    loadUrlIfChanged(url, pageKey, false);
  }

  /**
   * Does nothing before onViewCreated has set webView. Example: after "a" is loaded, loadUrl("a",
   * k) returns early, while loadUrl("b", k) loads. An empty newUrl never counts as unchanged.
   */
  public void loadUrlIfChanged(String newUrl, String pageKey, boolean force) {
    if (webView == null) {
      return;
    }
    if (!force && !TextUtils.isEmpty(newUrl) && newUrl.equals(url)) {
      return;
    }
    if (helper == null) {
      helper = new JsApiBridge(getActivity(), webView);
    }
    // A non-empty pageKey is written into the config's eventId, so getPageKey returns it from then
    // on. It is dropped when there is no config.
    if(!TextUtils.isEmpty(pageKey) && pageConfig != null) {
      pageConfig.eventId = pageKey;
      getPageKey();
    }
    // url is updated before loading, so the next comparison uses the new URL.
    url = newUrl;
    webView.loadWithBridge(newUrl, helper);
  }

  public CxWebView getWebView() {
    return webView;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (webView != null) {
      webView.onResume();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  /**
   * Ignored while hidden, so a hidden fragment does not act on back presses.
   */
  @Override
  public void onBackKeyPressed() {
    if (webView != null && !isHidden()) {
      webView.onBackPressed();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (webView != null) {
      webView.onPause();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (webView != null) {
      webView.onActivityResult2(requestCode, resultCode, data);
    }
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvent(Event event) {
    if (webView != null) {
      webView.postEvent(event);
    }
  }

  /**
   * Returns the config's eventId, caching it in the inherited pageKey field, and otherwise falls
   * back to a string resource.
   */
  @Override
  public String getPageKey() {
    if(pageConfig != null && !TextUtils.isEmpty(pageConfig.eventId)) {
      pageKey = pageConfig.eventId;
      return pageKey;
    }
    return MainApplication.loadString(R.string.event_cxyapp_p_webViewv3_sub);
  }

  /**
   * The web view is destroyed with the fragment's view, and onHostStopped follows later in
   * onDestroy.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if(webView != null) {
      webView.destroyWebView();
    }
  }

  @Override
  public void onDestroy() {
    if(webView != null) {
      webView.onHostStopped();
    }
    super.onDestroy();
    EventUtils.unregister(this);
  }
}
