/*
 * Hosts a web page as one of the main tabs: index 2, index 3, or any other index, which is treated
 * as tab 4. Its title bar is padded below the status bar, and a child WebViewFragment is placed by
 * tag through the activity's fragment manager. onCreate reads the URL and tab index; onViewCreated
 * inflates the web layout, sets the title, marks the tab loaded and calls loadPage. loadPage
 * builds the child on its first call and afterwards only loads the new URL into the child's web
 * view. Back presses and activity results are forwarded to the child found by this tab's tag.
 */
package com.talvalio.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.talvalio.R;
import com.talvalio.base.WebViewFragment;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.WebviewManager;

public class WebTabFragment extends BaseTabFragment {
    public static final String TAB2_TAG = "Tab2Fragment";
    public static final String TAB3_TAG = "Tab3Fragment";
    public static final String TAB4_TAG = "Tab4Fragment";

    /**
     * Empty by default and replaced by the "url" argument; onViewCreated passes it to the first
     * loadPage.
     */
    private String url;

    /**
     * Created by the first loadPage; later calls reuse its web view instead of building a new
     * child.
     */
    private WebViewFragment tabHelper;
    private FragmentManager fragmentManager;
    private int tabIndex;
    /**
     * Set in onViewCreated; loadPage ignores any call made before then.
     */
    private boolean loaded = false;

    public WebTabFragment() {
        url = "";
    }

    /**
     * The index is stored under the shared tab-index key and decides both the title and the child
     * fragment's tag.
     */
    public static WebTabFragment newInstance(String url, String pageKey, int tabIndex) {
        WebTabFragment fragment = new WebTabFragment();
        Bundle args = new Bundle(3);
        args.putString("url", url);
        args.putString("pageEventId", pageKey);
        args.putInt(Constants.ExtraKey.TAB_INDEX, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("url")) {
            url = arguments.getString("url");
        }
        if (arguments != null && arguments.containsKey(Constants.ExtraKey.TAB_INDEX)) {
            tabIndex = arguments.getInt(Constants.ExtraKey.TAB_INDEX);
        }
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    /**
     * Indexes 2 and 3 map to their own titles; any other value, including an unset index of 0,
     * gets the tab 4 title.
     */
    private String getTabTitle(int tabIndex) {
        switch (tabIndex) {
            case 2:
                String tab2Name = getResources().getString(R.string.fragment_tab2);
                return tab2Name;
            case 3:
                String tab3Name = getResources().getString(R.string.fragment_tab3);
                return tab3Name;
            default:
                String tab4Name = getResources().getString(R.string.fragment_tab4);
                return tab4Name;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflates into the base class's container field, not into view; with a non-null root, the
        // two-argument inflate attaches the layout to it.
        LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_page_webview, container);
        RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
        // From KitKat on, the title bar sits under the status bar, so its top padding is set to
        // the status-bar height: a 24px bar gives 24px top padding. Below KitKat the padding is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && titleLayout != null) {
            titleLayout.setFitsSystemWindows(false);
            int padding = DisplayUtils.getStatusBarHeight(getActivity());
            int leftPadding = 0;
            int topPadding = padding;
            int rightPadding = 0;
            int bottomPadding = 0;
            titleLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
        AppUtils.setLightStatusBar(getActivity(), false);
        ((TextView)view.findViewById(R.id.tv_title)).setText(getTabTitle(tabIndex));
        loaded = true;
        loadPage(url, pageKey);
    }

    /**
     * A non-empty pageKey replaces the current one. The first call builds the child with this URL,
     * a hidden title and a non-full-screen layout; later calls only hand the URL to WebviewManager
     * for the existing web view.
     */
    public void loadPage(String url, String pageKey){
        if(!isLoaded()){
            return;
        }

        if(!TextUtils.isEmpty(pageKey)){
            this.pageKey = pageKey;
        }

        if (tabHelper == null) {
            tabHelper = new WebViewFragment.WebViewFragmentBuilder()
                    .setActivity(fragmentManager)
                    .setTag(getTabTag(tabIndex))
                    .setContainerId(R.id.layout_fragmentContainerHomePageTab)
                    .setUrl(url)
                    .setHideTitle(true)
                    .setFullScreen(false)
                    .build();
        } else {
            WebviewManager.loadUrlOnUi(url, tabHelper.webView);
        }
    }

    public boolean isLoaded(){
        return loaded;
    }

    /**
     * Returns the child's answer, or true when no child with this tab's tag exists.
     */
    public boolean handleBack() {
        WebViewFragment appWebViewFragment = WebViewFragment.findByTag(fragmentManager, getTabTag(tabIndex));
        if(appWebViewFragment != null) {
            return appWebViewFragment.handleBack();
        }
        return true;
    }

    @Override
    public void refreshTab() {
        super.refreshTab();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the child only; super is not called.
        WebViewFragment appWebViewFragment = WebViewFragment.findByTag(fragmentManager, getTabTag(tabIndex));
        if(appWebViewFragment != null) {
            appWebViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the "pageEventId" argument on every call, so the pageKey value set by loadPage does
     * not affect this result.
     */
    @Override
    public String getPageKey() {
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("pageEventId")) {
            return arguments.getString("pageEventId");
        }
        return  getString(R.string.event_cxyapp_p_webViewv2_sub);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Repeats the status-bar call made in onViewCreated whenever the tab is refreshed.
        AppUtils.setLightStatusBar(getActivity(), false);
    }


    /**
     * Uses the same index mapping as getTabTitle, so every index other than 2 or 3 shares the tab
     * 4 tag and resolves to the same child fragment.
     */
    public static String getTabTag(int index) {
        switch (index){
            case 2:
                return TAB2_TAG;
            case 3:
                return TAB3_TAG;
            default:
                return TAB4_TAG;
        }
    }
}
