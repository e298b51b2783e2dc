/*
 * Home-tab variant of the web view fragment. It uses its own layout, turns on the loading page
 * once the base fragment has set up the view, and reapplies the light status bar setting on
 * refresh.
 */
package com.talvalio.ui.webview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.drarinor.applib.utils.AppUtils;
import com.talvalio.R;
import com.talvalio.base.Refreshable;
import com.talvalio.ui.webview.common.CxWebView;

public class HomeCxWebViewFragment extends CxWebViewFragment implements Refreshable{
  /**
   * Stays false, since nothing in this class changes it, so both setLightStatusBar calls pass
   * false.
   */
  private boolean loadingShown = false;
  /**
   * Uses the same argument keys as CxWebViewFragment.newInstance, so the inherited onCreate reads
   * them.
   */
  public static HomeCxWebViewFragment newHomeInstance(String url, @Nullable CxWebView.PageConfig webPageConfig) {
    HomeCxWebViewFragment fragment = new HomeCxWebViewFragment();
    Bundle args = new Bundle(2);
    args.putString("url", url);
    if(webPageConfig != null) {
      args.putSerializable("webPageConfig", webPageConfig);
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    AppUtils.setLightStatusBar(getActivity(), loadingShown);
    // Runs after super.onViewCreated, which has already started the initial load.
    if(getWebView() != null) {
      getWebView().setShowLoadingPage(true);
    }
  }

  @Override
  public void refresh() {
    AppUtils.setLightStatusBar(getActivity(), loadingShown);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_fragment_home_cxwebview;
  }
}
