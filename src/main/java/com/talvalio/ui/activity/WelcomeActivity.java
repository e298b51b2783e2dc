/*
 * Shows the first-launch guide that SplashActivity opens when the recorded guide version differs
 * from the current one. setupPager fills a ViewPager with one WelcomeFragment per image resource
 * plus a matching dot row. It then reads the pager's private right-edge effect by reflection so
 * that dragging past the last page ends the guide. finishWelcome stores the version code that
 * SplashActivity compares, optionally opens a web page, posts App_LaunchFinish and closes.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.R;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.ui.fragment.WelcomeFragment;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.util.AppActionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseFragmentActivity {

    /**
     * Image resources in page order; pages, dots and the last-page checks are all sized from this
     * list.
     */
    private List<Integer> imageResIds = new ArrayList<>();
    private ViewPager viewPager;
    private RadioGroup dotGroup;
    /**
     * The pager's right overscroll effect, read by reflection; null when it could not be read.
     */
    private EdgeEffectCompat rightEdgeEffect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActionUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));

        setPageInfo(this, getResources().getString(R.string.activity_welcome));
        setContentView(R.layout.activity_welcome);

        findViews();

        setupPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppActionUtils.setLightStatusBar(this, true);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.event_cxyapp_p_global_welcome);
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_welcome);
        dotGroup = (RadioGroup) findViewById(R.id.rg_dot_welcome);
    }

    private void setupPager() {
        // With the single resource added here there is one page, and the dot row stays hidden.
        imageResIds.add(R.drawable.img_welcome_activity_img);
        addIndicatorDots();
        final List<WelcomeFragment> fragments = buildFragments();

        final GuidePagerAdapter pagerAdapter;
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        try {
            // If the field is missing or of another type, the exception is logged and
            // rightEdgeEffect stays null, so overscrolling cannot end the guide.
            Field declaredField = viewPager.getClass().getDeclaredField("mRightEdge");
            if (declaredField != null) {
                declaredField.setAccessible(true);
                Object o = declaredField.get(viewPager);
                rightEdgeEffect = (EdgeEffectCompat) o;
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(WelcomeActivity.class.getName(), e);
        }
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            private boolean scrollHandled = false;

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Dot ids equal page indexes, so the position selects the matching dot.
                dotGroup.check(position);
                // Dots hide on the last page and reappear on earlier pages when there is more than
                // one.
                if (position >= imageResIds.size() - 1) {
                    dotGroup.setVisibility(View.GONE);
                } else if (imageResIds.size() > 1 && dotGroup.getVisibility() != View.VISIBLE) {
                    dotGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // An unfinished right edge effect means the user dragged past the last page;
                // scrollHandled makes this fire only once.
                if (!scrollHandled && rightEdgeEffect != null && !rightEdgeEffect.isFinished()) {
                    scrollHandled = true;
                    finishWelcome(false);
                }
            }
        });
    }

    /**
     * 设置指示小圆点
     */
    private void addIndicatorDots() {
        // dp2 holds the pixel size of 1 dp; each dot is 10 by 3 dp with 4 dp side margins.
        final int dp2 = DisplayUtils.dpToPx(this, 1.0F);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10 * dp2, 3 * dp2);

        params.setMargins(4 * dp2, 0, 4 * dp2, 0);
        for (int i = 0; i < imageResIds.size(); i++) {
            RadioButton radioButton = new RadioButton(WelcomeActivity.this);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setBackgroundResource(R.drawable.common_selector_dot_gray_white);
            // Each dot's id is its page index, which onPageSelected relies on.
            radioButton.setId(i);
            radioButton.setLayoutParams(params);
            radioButton.setClickable(false);
            dotGroup.addView(radioButton);
        }

        dotGroup.check(0);
        if (imageResIds.size() <= 1) {
            dotGroup.setVisibility(View.GONE);
        } else {
            dotGroup.setVisibility(View.VISIBLE);
        }
    }

    private List<WelcomeFragment> buildFragments() {
        final List<WelcomeFragment> fragments = new ArrayList<>();
        for (int i = 0; i < imageResIds.size(); i++) {
            // Only the last page's fragment gets true as its second argument.
            if (i < imageResIds.size() - 1) {
                fragments.add(WelcomeFragment.newInstance(imageResIds.get(i), false));
            } else {
                fragments.add(WelcomeFragment.newInstance(imageResIds.get(i), true));
            }
        }
        return fragments;
    }

    /**
     * 显示欢迎页完成后的页面跳转。
     *
     * @param ifOpenWebPage 是否打开网页。true，打开网页；false，则是正常的程序启动流程。
     */
    public void finishWelcome(boolean ifOpenWebPage) {
        // Recording the current version makes SplashActivity skip the guide on later launches of
        // the same version; a negative version code is not stored.
        final int versionCode = AppUtils.getVersionCode(this);
        if (versionCode >= 0) {
            SPManager.putIntValue("function_scroller_played_version", versionCode);
        }

        if (ifOpenWebPage) {
            // Looks up the add-car page URL asynchronously, using the Constants.H5Url value when
            // the setting is missing or empty, then opens it in CommonCxWebViewActivity before
            // announcing the launch finished.
            AppBaseSettingManager.getAppBaseSettingByNameInAsyncTask(AppBaseSettingManager.H5_INDEX_ADD_CAR,
                    new AppBaseSettingManager.AppBaseSettingGotCallback() {

                        @Override
                        public void onAppBaseSettingGot(@Nullable AppBaseSetting appBaseSetting) {
                            String addCarUrl = appBaseSetting != null ? appBaseSetting.getModelValue() : null;
                            if (TextUtils.isEmpty(addCarUrl)) {
                                addCarUrl = ((Constants.H5Url) null).getAddCarUrl();
                            }
                            final Intent intent = new Intent(WelcomeActivity.this, CommonCxWebViewActivity.class);
                            intent.putExtra("url", addCarUrl);
                            startActivity(intent);
                            EventUtils.postEvent(new Event("App_LaunchFinish"), false);
                            finish();
                        }
                    });
        } else {
            EventUtils.postEvent(new Event("App_LaunchFinish"), false);
            finish();
        }
    }

    /**
     * 类描述：引导页适配器
     **/
    class GuidePagerAdapter extends FragmentPagerAdapter {

        /**
         * Prebuilt fragments; adapter positions map directly to list indexes.
         */
        private List<WelcomeFragment> fragments;

        public GuidePagerAdapter(FragmentManager fm, List<WelcomeFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
