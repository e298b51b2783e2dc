/*
 * Shows a web page full-screen in a CxWebView hosted by an activity. onCreate inflates the layout
 * and finds the view, then loads the page from the launching intent, unless a subclass's
 * handleCreateLoad takes over. The lifecycle callbacks, key presses, activity results and
 * event-bus events are all passed on to the web view. The view is destroyed in finish and told
 * that its host has stopped in onDestroy. The activity registers on the event bus in onCreate and
 * unregisters in onDestroy.
 */
package com.talvalio.ui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.EventUtils;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.ui.webview.common.JsApiBridge;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommonCxWebViewActivity extends BaseActivity {
  protected CxWebView cxWebView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is inflated and cxWebView is assigned before super.onCreate, so the field is
    // already set while BaseActivity.onCreate runs.
    setContentView(R.layout.activity_fragment_common_cxwebview);
    cxWebView = (CxWebView) findViewById(R.id.cwv);
    super.onCreate(savedInstanceState);
    // A true result means the subclass has handled loading and onHostStarted itself. False runs
    // the default intent-based load.
    if(!handleCreateLoad(savedInstanceState)) {
      this.loadPageFromIntent();
      if(this.cxWebView != null) {
        this.cxWebView.onHostStarted();
      }
    }
    EventUtils.register(this);
  }

  /**
   * Hook for subclasses; returning false keeps the default load path.
   */
  protected boolean handleCreateLoad(Bundle savedInstanceState) {
    return false;
  }

  protected void loadPageFromIntent(){
    Intent intent = getIntent();
    // The intent's data URI and its "url" extra are read separately. The extra is loaded at once,
    // and the data string goes through BaseWebViewManager.
    String rawUrl = intent.getDataString();
    String oldUrl = intent.getStringExtra("url");
    
    if(intent.hasExtra("webPageConfig")) {
      CxWebView.PageConfig pageConfig = (CxWebView.PageConfig) intent.getSerializableExtra("webPageConfig");
      if(pageConfig != null) {
        cxWebView.setPageConfig(pageConfig);
      }
    }
    // The "url" extra is loaded first with the bridge from createWebViewHelper. If openWithAction
    // calls back, the resolved realUrl is then loaded into the same view.
    cxWebView.loadWithBridge(oldUrl, createWebViewHelper());
    BaseWebViewManager.openWithAction(this, rawUrl, new BaseWebViewManager.ResultCallback() {
      @Override
      public void onResult(String realUrl) {
        cxWebView.loadUrl(realUrl);
      }
    });
  }

  /**
   * Subclasses override this to supply a different JavaScript bridge.
   */
  protected JsApiBridge createWebViewHelper() {
    return new JsApiBridge(this, cxWebView);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if(cxWebView != null){
      cxWebView.onResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if(cxWebView != null){
      cxWebView.onPause();
    }
  }
  @Override
  protected void initStatusBar() {
    AppUtils.setStatusBarColorForce(this, ContextCompat.getColor(this, android.R.color.transparent));
  }

  @Override
  public String getTitleText() {
    return getString(R.string.event_cxyapp_p_global_webViewV3);
  }

	/**
	 * Any key event reaching here goes to the web view's back handling and is consumed whenever
	 * the view exists.
	 */
	@Override
  public boolean handleKeyEvent(KeyEvent event) {
    if (cxWebView != null) {
      cxWebView.onBackPressed();
      return true;
    }
		return super.handleKeyEvent(event);
  }

	/**
	 * The web view is destroyed before the activity finishes.
	 */
	@Override
	public void finish() {
    if (cxWebView != null) {
      cxWebView.destroyWebView();
    }
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (cxWebView != null) {
			cxWebView.onActivityResult2(requestCode, resultCode, data);
		}
	}

  /**
   * ASYNC delivery runs this on a background thread, not the main thread, so postEvent receives
   * events off the UI thread.
   */
  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvent(Event event) {
    if (cxWebView != null) {
      cxWebView.postEvent(event);
    }
  }

  /**
   * The web view is told the host stopped before the base teardown. Unregistering from the bus
   * comes last.
   */
  @Override
  protected void onDestroy() {
    if (cxWebView != null) {
      cxWebView.onHostStopped();
    }
    super.onDestroy();
    EventUtils.unregister(this);
  }
}
