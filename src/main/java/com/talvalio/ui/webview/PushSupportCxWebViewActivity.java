/*
 * Web view activity for pages opened from outside the app, such as pushes. handleCreateLoad takes
 * over the create-time load, records whether this was a push launch and runs the load at once. For
 * push launches, a lifecycle listener makes the page's finish request run closeViews and finish
 * the activity. closeViews, which also runs from onDestroy and is guarded to run once, initialises
 * the app and starts the follow-up screens, or MainActivity when it is not running.
 */
package com.talvalio.ui.webview;

import android.content.Intent;
import android.os.Bundle;

import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.LoadingDialog;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.ui.webview.common.WebViewLifecycleListener;

/**
 * 支持从推送等外部途径进入的网页 Activity，关闭时跳转到后续页面或主页
 */
public class PushSupportCxWebViewActivity extends CommonCxWebViewActivity {
  private LoadingDialog loadingDialog;

  /**
   * Set from the "isPush" extra, which defaults to false.
   */
  private boolean isPushLaunch;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtils.d("-->", "PushSupportCxWebViewActivity  onCreate");
  }

  @Override
  protected void onResume() {
    super.onResume();
    LogUtils.d("-->", "PushSupportCxWebViewActivity  onResume");
  }

  @Override
  protected void onPause() {
    super.onPause();
    LogUtils.d("-->", "PushSupportCxWebViewActivity  onPause");
  }

  @Override
  protected boolean handleCreateLoad(Bundle savedInstanceState) {
    Intent intent = getIntent();
    isPushLaunch = intent.getBooleanExtra("isPush", false);
    // notifyFinish invokes the listener synchronously, so the page loads inside onCreate before
    // this method returns.
    notifyFinish(new OnFinishListener() {
      @Override
      public void onFinish() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
          loadingDialog.dismiss();
        }
        loadPageFromIntent();
        if(cxWebView != null) {
          cxWebView.onHostStarted();
        }
        // Only push launches get the listener that routes finishing through closeViews.
        if (isPushLaunch) {
          cxWebView.setLifecycleListener(new WebViewLifecycleListener() {
            @Override
            public boolean onFinish() {
              closeViews();
              PushSupportCxWebViewActivity.this.finish();
              return super.onFinish();
            }
          });
        }
      }
    });
    // True makes CommonCxWebViewActivity.onCreate skip its own loadPageFromIntent and
    // onHostStarted, which the block above has already done.
    return true;
  }

  /**
   * Guard for closeViews: it can run from the lifecycle listener and again from onDestroy, and
   * only the first call acts.
   */
  private boolean closing = false;
  private void closeViews() {
    if (!closing) {
      closing = true;
      AppInitializer.initialize(this, null);
      Intent[] nextIntents = BaseWebViewManager.buildNextIntents(this);
      LogUtils.d("-->", "closeViews "+nextIntents.length);
      // Several intents are started together as a back stack. A single intent is flagged to reuse
      // an existing instance and clear the activities above it. With none, MainActivity is opened
      // only if it is not already running.
      if (nextIntents.length > 1) {
        startActivities(nextIntents);
      } else if (nextIntents.length == 1) {
        Intent testIntent = nextIntents[0];
        testIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(testIntent);
      } else {
        if (!MainActivity.isRunning) {
          navigateToClass(MainActivity.class);
        }
      }
    }
  }

  private void notifyFinish(OnFinishListener listener) {
    Intent intent = getIntent();
    if (listener != null) {
        listener.onFinish();
    }
  }

  private void readUrlExtra() {
    Intent intent = getIntent();
    String oldUrl = intent.getStringExtra("url");
  }

  /**
   * Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. The activity then
   * finishes itself.
   */
  private void navigateToClass(Class targetClass) {
    Intent intent = new Intent();
    intent.setClass(getApplicationContext(), targetClass);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getApplicationContext().startActivity(intent);
    finish();
  }

  /**
   * Runs closeViews on every destroy, so non-push launches and back-outs also lead on to the next
   * screens.
   */
  @Override
  protected void onDestroy() {
    closeViews();
    super.onDestroy();
  }

}
