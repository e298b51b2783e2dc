/*
 * Drives the home tab: a scroll view whose toolbar fades and restyles as it scrolls, a banner
 * carousel whose toolbar color comes from each banner image, big and small service rows, a pager
 * of car cards, an optional embedded web page, a goods list that pages in at the bottom, and a
 * floating ad button. onViewCreated binds the views, then setupScrollListeners and setupViews wire
 * them and start the first loads. Background work goes through task ids: runInBackground fetches
 * by id and onTaskResult applies each result to fields and views. EventBus events reach
 * onEventReceived and are replayed on FragmentHandler, which reloads cars, violations, banners and
 * services. A pull to refresh resets progress to 0, and each ProgressStep reported during the pull
 * adds its share until 100 stops the spinner.
 */
package com.talvalio.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.bumptech.glide.Glide;
import com.drarinor.applib.callback.Callback;
import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.dialog.TipManager.OnCloseListener;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.drarinor.applib.widget.thirdparty.convenientbanner.ConvenientBanner;
import com.drarinor.applib.widget.thirdparty.convenientbanner.holder.Holder;
import com.drarinor.applib.widget.thirdparty.convenientbanner.holder.HolderCreator;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.config.CarCountConfig;
import com.talvalio.common.manager.DeviceInfoManager;
import com.talvalio.common.manager.EmptyStateHelper;
import com.talvalio.common.manager.JumpDispatcher;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.common.task.LoadAppUiConfigTask;
import com.talvalio.common.task.UpdateBlocksTask;
import com.talvalio.common.task.UploadPositionTask;
import com.talvalio.common.task.UserActivateTask;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.http.network.CarNetManager;
import com.talvalio.model.Advert;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.CarLimitResult;
import com.talvalio.model.CarModel;
import com.talvalio.model.HomePageAd;
import com.talvalio.model.HomePageService;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.model.SnackAd;
import com.talvalio.model.UploadPosition;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.CityNormal;
import com.talvalio.model.manager.CarLimitManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.CarModelSelectManager;
import com.talvalio.model.manager.HomePageAdManager;
import com.talvalio.model.manager.HomePageServiceManager;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.usergrant.MessageCenterActivity;
import com.talvalio.ui.adapter.HomepageServiceListAdapter;
import com.talvalio.ui.adapter.Tab1CarListFragmentPagerAdapter;
import com.talvalio.ui.adapter.Tab1InnerWebAdapter;
import com.talvalio.ui.city.CityListActivity;
import com.talvalio.ui.city.CityListHelper;
import com.talvalio.ui.service.GetCarContentService;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.ui.adapter.Tab1BcListAdapter;
import com.talvalio.http.network.GoodsApi;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.CommonUtil;
import com.talvalio.util.ImageIntents;
import com.talvalio.widget.CheckViolationArcView;
import com.talvalio.widget.amap.AmapLocationSource;
import com.talvalio.widget.image.RoundImageView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 * 
 */
public class Tab1Fragment extends BaseTabFragment
{

  /**
   * Log tag used for map loading errors and background task exceptions.
   */
  public static final String TAG = Tab1Fragment.class.getSimpleName();

  /**
   * Ten minutes in milliseconds (1000 × 60 × 10 = 600000); requestLocationPermission skips a new
   * fix while the last one is younger than this.
   */
  private static final int LOCATION_REFRESH_INTERVAL = 1000 * 60 * 10;

  /**
   * Delay in milliseconds between automatic banner page turns; updateBannerLoop uses it only when
   * two or more pages are loaded.
   */
  private static final int BANNER_INTERVAL = 4000;

  /**
   * Result of applyTabTitle for one car: LIMIT when today's entry is "1", NO_LIMIT for any other
   * entry or a missing date, FREE when there is no entry for the car at all.
   */
  public enum LimitState {LIMIT, NO_LIMIT, FREE}

  /**
   * Value that progress is reset to when a pull starts; the ProgressStep shares then count up from
   * here towards 100.
   */
  private static final int PROGRESS_START = 0;

  // 汽车限行（本地数据）
  private static final int TASK_CAR_LIMIT = 10;

  //查看限行记录表

  private static final int TASK_CAR_LIMIT_QUERY = 11;

  //首页服务列表
  private static final int TASK_HOME_SERVICES = 12;

  //查看左侧加载车辆
  private static final int TASK_CARS = 13;

  //更新车辆信息
  private static final int TASK_UPDATE_CAR = 14;

  //超级广告配置
  private static final int TASK_SNACK_ADS = 31;

  /** A page of the goods list (车主特惠); its page number is the parameter. */
  private static final int TASK_GOODS = 32;

  /**
   * Null until showGoods builds the goods section; its being non-null is what stops a second build
   * and lets the scroll listener request further pages.
   */
  private Tab1BcListAdapter goodsAdapter;

  // 主线程的handler
  private static Handler mainHandler = new Handler();

  /**
   * Static, so every instance shares it; queryViolations sets it to its forceRefresh argument and
   * the violation result event sets it back to false.
   */
  public static boolean violationQuerying = false;

  /**
   * Its tag holds a Boolean that animateFab reads as the current shown state, so the appear and
   * disappear animations run only on an actual change.
   */
  private FloatingActionButton backToTopFab;

  //缓存当前的滚动位置
  private int savedScrollY;

  /**
   * Its tag records the current style, "Light" or "Tran"; the scroll listener restyles only when
   * the tag differs, and refresh reads it to choose the status bar style.
   */
  private ViewGroup toolbarGroup;

  private ImageView titleLogo;

  private View toolbarDivider;

  private ImageButton toolbarLeftButton;

  private TextView toolbarLeftText;

  private BadgeView badgeView;

  private ImageButton toolbarRightButton;

  private NestedScrollView scrollView;

  private SwipeRefreshLayout refreshLayout;

  private ImageButton flowSnackAdButton;

  /**
   * Pull-to-refresh progress in percent; onRefresh sets it to PROGRESS_START and advanceProgress
   * stops the spinner once it reaches 100.
   */
  private int progress = 100;

  /**
   * True while the floating ad button is animated out of view; toggleSnackAd checks it so each
   * hide or show animation plays once per change.
   */
  private boolean snackAdHidden = false;

  /**
   * True when no delayed showSnackRunnable is pending; the scroll view's touch listener removes
   * the pending one before posting another, so only the last finger lift counts.
   */
  private boolean hideIdle = true;

  /**
   * Brings the floating ad button back and records that no reshow is pending any more; it runs
   * 1500 ms after a touch ends.
   */
  private Runnable showSnackRunnable = new Runnable()
  {

    @Override
    public void run()
    {
      toggleSnackAd(false);
      hideIdle = true;
    }
  };

  private FrameLayout bannerRoot;

  private CheckViolationArcView arcView;

  private ConvenientBanner bannerView;

  /**
   * Pages of the banner carousel, each a HomePageAd, Advert or DefaultBanner; BannerHolder binds
   * them according to their type.
   */
  private List<Object> bannerItems = new ArrayList<Object>();;

  private HolderCreator bannerHolderCreator;

  /**
   * Toolbar color per banner position, filled by applyBannerColor and by failed image loads;
   * onPageSelected applies the selected page's entry when one exists.
   */
  private Map<Integer, Integer> bannerColors = new HashMap<Integer, Integer>();

  /**
   * Position last selected in the carousel; applyBannerColor applies a newly computed color right
   * away only while this is 0.
   */
  private int currentBannerPage;

  /**
   * Distance in pixels over which the toolbar fades in while scrolling; 0 makes the scroll
   * listener skip the fade entirely.
   */
  private int bannerHeight = 0;

  private String userCityName;

  private String userCityAreaCode;

  private LinearLayout serviceLayout;

  private RecyclerView bigServiceList;

  private RecyclerView smallServiceList;

  private SeekBar smallIndicator;

  private SeekBar bigIndicator;

  /**
   * Per car id, a map from a date string in DateUtils.DATE_FORMAT to a limit flag; replaced by
   * TASK_CAR_LIMIT and TASK_CAR_LIMIT_QUERY results and read by applyTabTitle.
   */
  private Map<String, Map<String, String>> carLimitMap;

  private int unusedCount = 0;//莫得用处好像

  /**
   * 获取配置并初始化超级魔片
   */
  private List<SnackAd> snackAds;

  /**
   * Set from MainActivity.showSnackAd's return value; once true, showSnackAdInActivity returns at
   * once for the rest of this instance's life.
   */
  private boolean snackAdShown = false;

  /**
   * The style "2" ad shown as the floating button; null when there is none, and the button's click
   * then does nothing.
   */
  private SnackAd flowSnackAd;

  private View divider;

  /**
   * Once the user picks a city, location fixes still update the GPS city preferences but no longer
   * overwrite the user city.
   */
  private boolean citySetByUser = false;// 用户是否手动设置城市,默认为否

  private HomepageServiceListAdapter bigAdapter;

  private List<HomePageService> bigServices;

  private List<HomePageService> smallServices;

  private HomepageServiceListAdapter smallAdapter;

  private ViewPager carViewPager;

  private LinearLayout carListRoot;

  private Tab1CarListFragmentPagerAdapter carPagerAdapter;

  /**
   * Pages of the car pager; updateCarFragments rebuilds the list under the fragment's lock and
   * hands it to carPagerAdapter.
   */
  private List<Fragment> carFragments = new ArrayList<Fragment>();

  private FrameLayout innerWebRoot;

  private Tab1InnerWebAdapter innerWebAdapter;

  /**
   * Comes from the newInstance arguments or the last non-null applySettingHolder call; the car,
   * service, web and goods sections read their switches and URLs from it.
   */
  private Tab1AppBaseSettingHolder settingHolder;

  /**
   * Time of the last full load in milliseconds; -1 until setupViews finishes, which keeps
   * refreshIfStale from acting before the first load.
   */
  private long lastLoadTime = -1;

  /**
   * Set while the service area's background image is loading; addBanners clears it, so only the
   * first qualifying ad of each load supplies the background.
   */
  private boolean iconLoading = false;

  /**
   * Created in onCreate; onEventReceived queues every event on it so FragmentHandler handles them
   * one at a time on the thread that created it.
   */
  private Handler messageHandler;

  /**
   * Feature switches and page URLs for the home tab; Serializable so newInstance can put it into
   * the argument Bundle.
   */
  public static class Tab1AppBaseSettingHolder implements Serializable
  {
    /**
     * 是否显示服务列表
     **/
    public boolean isSrvEnable = true;

    /**
     * When false the car pager is hidden and loadCarList credits both the car and violation
     * progress shares without starting the car service.
     */
    public boolean isCarCardEnable = false;

    /*中间内嵌的网页地址,不为空时展示*/
    public String innerWebUrl;

    /*添加车辆的地址*/
    public String addCarUrl;

    /*车型选择*/
    public String carModelSelectUrl;

    /*百川是否显示*/
    public boolean isBaiChuanEnable = false;

    public boolean isInmobiAdEnable = false;

    public String baiChuanTitle;

    public String baiChuanMoreUrl;

    public String violationListUrl;

    //车辆详情url
    public String carDtlUrl;

    public String editCarUrl;

    public String annualVerificationUrl;
  }

  /**
   * Stores the holder under the "tab1SettingHolder" argument key; with a null holder the key is
   * left out and settingHolder starts as null.
   */
  public static Tab1Fragment newInstance(Tab1AppBaseSettingHolder set)
  {
    Tab1Fragment frag = new Tab1Fragment();
    Bundle bundle = new Bundle(1);
    if (set != null)
    {
      bundle.putSerializable("tab1SettingHolder", set);
    }
    frag.setArguments(bundle);

    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Fragment arguments are kept when the fragment is recreated, so the holder is restored from
    // them rather than from savedInstanceState.
    Bundle bundle = getArguments();
    if (bundle != null && bundle.containsKey("tab1SettingHolder"))
    {
      settingHolder = (Tab1AppBaseSettingHolder) bundle.getSerializable("tab1SettingHolder");
    }
    // The handler reaches this fragment only through a WeakReference.
    messageHandler = new FragmentHandler(this);

    created = false;
  }

  /**
   * Reapplies the status bar style that matches the toolbar's current tag, a "Light" tag giving a
   * light status bar.
   */
  @Override
  public void refresh()
  {
    // 更新状态栏颜色
    if (toolbarGroup != null)
    {
      AppUtils.setLightStatusBar(this.getActivity(), "Light".equals(toolbarGroup.getTag()));
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    // The layout is inflated here into the container field rather than taken from the view
    // argument, and this new root is what the superclass receives.
    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
    View root = layoutInflater.inflate(R.layout.fragment_tab1, container);
    // Order matters: views are bound before the listeners and setup that use them, and
    // isViewCreated must be true before setupViews calls applySettingHolder, which otherwise
    // returns early.
    bindViews(root);
    isViewCreated = true;
    LogUtils.logErrorNamed("isViewCreated--onViewCreated()",
        String.valueOf(isViewCreated) + "  "+this);
    setupScrollListeners();
    setupViews();
    super.onViewCreated(root, savedInstanceState);
  }

  @Override
  public void onInvisible()
  {
    super.onInvisible();
  }

  @Override
  public void refreshTab()
  {
    super.refreshTab();

  }

  @Override
  public void onPause()
  {
    if (innerWebAdapter != null)
    {
      innerWebAdapter.onPause();
    }

    super.onPause();
    // Automatic page turning stops while paused; onResume restarts it through updateBannerLoop
    // when there are enough pages.
    bannerView.stopTurning();

  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Each resume may start a location fix, subject to the in-progress and ten-minute checks, and
    // refreshIfStale may reload everything.
    requestLocationPermission();
    if (innerWebAdapter!=null)
    {
      innerWebAdapter.onResume();
    }
    updateBannerLoop();
    refreshIfStale();

  }

  /*允许滚动到指定的坐标*/
  public void scrollToY(final int y)
  {
    if (scrollView != null)
    {
      // Posted to the scroll view so the scroll runs after pending layout, which matters when
      // restoring a position just after the tab is shown again.
      scrollView.post(new Runnable()
      {
        @Override
        public void run()
        {
          scrollView.scrollTo(0,y);
        }
      });
    }

  }

  @Override
  public void onHiddenChanged(boolean hidden)
  {
    super.onHiddenChanged(hidden);
    // Hiding and showing reuse the pause and resume paths, so banners stop and restart, and the
    // scroll position is saved on hide and restored on show.
    if (hidden)
    {
      onPause();
      savedScrollY = scrollView.getScrollY();

    }
    else
    {
      onResume();
      scrollToY(savedScrollY);

    }
  }

  /**
   * Reloads everything when the last full load is at least 43200000 ms (12 hours) old, then
   * restarts the clock; a load 11 hours ago does nothing, one 12 hours ago reloads.
   */
  private void refreshIfStale()
  {
    // lastLoadTime is still -1 before setupViews finishes, so nothing is reloaded then.
    if (lastLoadTime <= 0)
    {
      return;
    }
    long now = System.currentTimeMillis();
    if (now - lastLoadTime < 43200000)
    {
      return;
    }
    refreshAfterActivation();
    lastLoadTime = System.currentTimeMillis();
  }

  @Override
  public String getPageKey()
  {
    return MainApplication.loadString(R.string.event_cxyapp_p_main_home);
  }

  /**
   * Looks up every view of the layout and wires the toolbar's left and right areas to onClick with
   * a press-scale effect; no data is loaded here.
   */
  private void bindViews(View view)
  {
    toolbarGroup = (ViewGroup) view.findViewById(R.id.vg_toolbar);
    titleLogo = (ImageView) view.findViewById(R.id.iv_title);
    toolbarDivider = view.findViewById(R.id.v_toolbar_div);
    toolbarLeftButton = (ImageButton) view.findViewById(R.id.ib_toolbar_left);
    toolbarLeftText = (TextView) view.findViewById(R.id.tv_toolbar_left);
    toolbarRightButton = (ImageButton) view.findViewById(R.id.ib_toolbar_right);

    View toolbarLeftLayout = view.findViewById(R.id.ll_toolbar_left);
    toolbarLeftLayout.setOnClickListener(this);
    toolbarLeftLayout.setOnTouchListener(AppActionUtils.createScaleTouchListener(0.8f));

    ViewGroup toolbarRightGroup = (ViewGroup) view.findViewById(R.id.fl_toolbar_right);
    toolbarRightGroup.setOnClickListener(this);
    toolbarRightGroup.setOnTouchListener(AppActionUtils.createScaleTouchListener(0.8f));
    toolbarRightGroup.setVisibility(View.VISIBLE);

    // Starts in the transparent style, matching the divider alpha of 0 that setupScrollListeners
    // sets.
    applyToolbarStyle(false);

    backToTopFab = (FloatingActionButton) view.findViewById(R.id.fab_tab1_up);
    backToTopFab.setTag(false);
    flowSnackAdButton = (ImageButton) view.findViewById(R.id.ib_tab1_flow_snack_ad);

    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.vg_refresh_root);
    scrollView = (NestedScrollView) view.findViewById(R.id.sv_tab1);
    bannerRoot = (FrameLayout) view.findViewById(R.id.fl_banner_root);
    arcView = (CheckViolationArcView) view.findViewById(R.id.cvav_arc);
    bannerView = (ConvenientBanner) view.findViewById(R.id.banner_ad);

    serviceLayout = (LinearLayout) view.findViewById(R.id.ll_service_list);
    bigServiceList = (RecyclerView) view.findViewById(R.id.rv_service_list_big);
    bigIndicator = (SeekBar) view.findViewById(R.id.slide_indicator_big_point);
    smallServiceList = (RecyclerView) view.findViewById(R.id.rv_service_list_small);
    smallIndicator = (SeekBar) view.findViewById(R.id.slide_indicator_small_point);
    innerWebRoot = (FrameLayout) view.findViewById(R.id.fl_inner_web);

    carListRoot = (LinearLayout) view.findViewById(R.id.ll_carList_root);
    carViewPager = (ViewPager) view.findViewById(R.id.vp_carList);
    divider = view.findViewById(R.id.v_div);
  }

  /**
   * light selects dark icons, the dark logo and primary-colored city text for a filled toolbar;
   * otherwise light icons, the light logo and white text for the toolbar over the banner. The
   * status bar style follows the same flag.
   */
  private void applyToolbarStyle(boolean light)
  {
    if (light)
    {
      Glide.with(this).load(Integer.valueOf(R.drawable.icon_toolbar_location_dark_v2)).into(
          toolbarLeftButton);
      Glide.with(this).load(Integer.valueOf(R.drawable.icon_toolbar_msg_dark_v2)).into(
          toolbarRightButton);
      titleLogo.setImageResource(R.drawable.img_toolbar_logo_dark_v2);
      toolbarLeftText.setTextColor(
          ContextCompat.getColor(getActivity(), R.color.color_primary));
    }
    else
    {
      Glide.with(this).load(Integer.valueOf(R.drawable.icon_toolbar_location_light_v2)).into(
          toolbarLeftButton);
      Glide.with(this).load(Integer.valueOf(R.drawable.icon_toolbar_msg_light_v2)).into(
          toolbarRightButton);
      titleLogo.setImageResource(R.drawable.img_toolbar_logo_light_v2);
      toolbarLeftText
          .setTextColor(ContextCompat.getColor(getActivity(), R.color.text_white));
    }
    AppUtils.setLightStatusBar(this.getActivity(), light);
  }

  /**
   * Registers for EventBus events delivered to onEventReceived (onDestroy unregisters), then sets
   * up the refresh gesture, banner carousel, service rows and car pager, and starts the first
   * loads of ads, services, cars, limits, city data and location.
   */
  private void setupViews()
  {
    // setup event listener
    EventUtils.register(this);
    refreshLayout.setColorSchemeResources(R.color.color_primary);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        // A pull restarts the progress count; the work started by refreshAfterActivation reports
        // its ProgressStep shares until 100 stops the spinner.
        progress = PROGRESS_START;

        refreshAfterActivation();
        EventUtils.postEvent(new Event("App_OnHomePullDown"), false);
      }
    });

    // Only the double click does anything: it reuses the back-to-top button's click, which scrolls
    // the page to the top.
    AppUtils.setOnDoubleClickListener(titleLogo, new AppUtils.OnDoubleClickListener()
    {
      @Override
      public void onDoubleClick(View v)
      {
        backToTopFab.performClick();
      }

      @Override
      public void onClick(View v)
      { // Do nothing.
      }
    });
    backToTopFab.setOnClickListener(this);
    flowSnackAdButton.setOnClickListener(this);
    executeTask(TASK_SNACK_ADS);

    // Banner height is 32% of the screen width in dp minus 30; e.g. a 360dp-wide screen gives (360
    // − 30) × 0.32 = 105.6, truncated to 105dp, then converted back to pixels.
    int bannerWidth = DisplayUtils.getScreenWidth(getActivity());
    double bannerHei =
        DisplayUtils.px2dip(getActivity(), bannerWidth) - 30;
    int bannerHeight = (int) (bannerHei * 0.32);
    ViewGroup.LayoutParams bannerParams = bannerRoot.getLayoutParams();
    bannerParams.height = DisplayUtils.dpToPx(getActivity(), bannerHeight);
    bannerRoot.setLayoutParams(bannerParams);

    bannerHolderCreator = new HolderCreator()
    {
      public Object createHolder()
      {
        return new BannerHolder();
      }
    };
    // Cached banners and colors are dropped, so the carousel starts empty until HomeAdLoadTask
    // delivers.
    bannerItems.clear(); // 清空首页广告条缓存
    bannerColors.clear();

    bannerView.setPages(bannerHolderCreator, bannerItems);

    bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageSelected(int position)
      {
        currentBannerPage = position;
        if (bannerColors.containsKey(new Integer(position)))
        {
          // The selected page's cached color becomes the toolbar and arc color.
          int color = (int) bannerColors.get(new Integer(position));
          toolbarGroup.setBackgroundColor(color);
          arcView.setmBgColor(color);
          int appearRange = (int) (toolbarDivider.getAlpha() * 255);
          // The alpha is reapplied after the color change so the toolbar keeps the transparency
          // that matches the current scroll position, taken from the divider's alpha.
          toolbarGroup.getBackground().setAlpha(255 - appearRange);
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
      }

      @Override
      public void onPageScrollStateChanged(int state)
      {
      }
    });
    // false: an empty first result leaves the carousel empty instead of adding a default banner.
    loadBanners(false);

    bigServices = new ArrayList<HomePageService>();
    smallServices = new ArrayList<HomePageService>();
    bigServiceList.setLayoutManager(new LinearLayoutManager(getActivity(),
        LinearLayoutManager.HORIZONTAL, false));
    bigAdapter = new HomepageServiceListAdapter(getActivity(), bigServices, true);
    bigServiceList.setAdapter(bigAdapter);
    bigAdapter.setmCheckViolationItemClickListener(new HomepageServiceListAdapter
        .CheckViolationItemClickListener()
    {
      @Override
      public void itemClick(View view, int position)
      {
        // Rapid repeat taps are dropped before the tapped service is dispatched with the row's
        // event name and its position.
        if (CommonUtil.isFastClick())
        {
          return;
        }
        JumpDispatcher.dispatchHomeService(getActivity(), bigServices.get(position),
            getString(R.string.dynamics_event_homepage_nine_lattice_quick_enter_big),
            position);
      }
    });
    smallServiceList.setLayoutManager(new LinearLayoutManager(getActivity(),
        LinearLayoutManager.HORIZONTAL, false));
    smallAdapter = new HomepageServiceListAdapter(getActivity(), smallServices, false);
    smallServiceList.setAdapter(smallAdapter);
    smallAdapter.setmCheckViolationItemClickListener(new HomepageServiceListAdapter
        .CheckViolationItemClickListener()
    {
      @Override
      public void itemClick(View view, int position)
      {
        if (CommonUtil.isFastClick())
        {
          return;
        }
        JumpDispatcher.dispatchHomeService(getActivity(), smallServices.get(position),
            getString(R.string.dynamics_event_homepage_nine_lattice_quick_enter_small),
            position);
      }
    });
    reloadServices();

    //左侧车辆
    carPagerAdapter = new Tab1CarListFragmentPagerAdapter(
        getActivity(),
        getChildFragmentManager(),
        carFragments);
    carViewPager.setAdapter(carPagerAdapter);
    // Keeps up to three pages on each side of the current car card alive, so swiping among a few
    // cars doesn't rebuild their fragments.
    carViewPager.setOffscreenPageLimit(3);
    // Touches on the layout around the pager are forwarded to it, so swipes that start beside the
    // visible card still move it.
    carListRoot.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        return carViewPager.dispatchTouchEvent(event);
      }
    });

    // Reads the local limit data first; onCityChanged below queues TASK_CAR_LIMIT_QUERY, which may
    // fetch remote data and replace carLimitMap.
    executeTask(TASK_CAR_LIMIT);

    // true returns the pager to the first card once the car list arrives.
    reloadCars(true);
    refreshCarList();

    // null reapplies the holder already stored, now that the views exist.
    applySettingHolder(null);
    onCityChanged(false);
    requestLocationPermission();
    // Marks the first full load, so refreshIfStale counts its 12 hours from here.
    lastLoadTime = System.currentTimeMillis();
  }

  /**
   * Shares of a pull to refresh: 30 + 15 + 35 + 20 = 100, so the spinner stops after all four
   * steps report, in any order; desc is a label for each step.
   */
  private enum ProgressStep
  {
    BANNER_AND_SRV(30, "BANNER_AND_SRV"),
    CAR_LIST(15, "CAR_LIST"),
    VIOLATIONS(35, "VIOLATIONS"),
    SNACK_AD(20, "SNACK_AD");

    private final int pStep;

    private final String desc;

    ProgressStep(int pStep, String desc)
    {
      this.pStep = pStep;
      this.desc = desc;
    }
  }

  //advanceProgress
  private void advanceProgress(ProgressStep step)
  {
    // A step reported twice adds its share twice; e.g. BANNER_AND_SRV then SNACK_AD give 50, and
    // CAR_LIST plus VIOLATIONS bring it to 100, which stops the spinner.
    progress += step.pStep;
    if (progress >= 100)
    {
      refreshLayout.setRefreshing(false);
    }
  }

  /**
   * A step counts only while refreshLayout.isRefreshing() is true, so results arriving outside a pull do not
   * move progress.
   */
  private void advanceProgressIfRefreshing(ProgressStep step)
  {
    if (refreshLayout.isRefreshing())
    {
      advanceProgress(step);
    }
  }

  /**
   * A null holder keeps the current one. Shows or hides the service and car sections, creates or
   * retargets the embedded web page, and builds the goods section when the settings switch it on.
   */
  public void applySettingHolder(Tab1AppBaseSettingHolder holder)
  {
    if (holder != null)
    {
      this.settingHolder = holder;
    }
    // Before the view exists only the holder is stored; the next call after onViewCreated, such as
    // the one in setupViews, applies it.
    if (!isViewReady())
    {
      return;
    }
    serviceLayout.setVisibility(settingHolder.isSrvEnable ? View.VISIBLE : View.GONE);
    if (settingHolder.isCarCardEnable)
    {
      carListRoot.setVisibility(View.VISIBLE);
    }
    else
    {
      carListRoot.setVisibility(View.GONE);
    }
    if (TextUtils.isEmpty(this.settingHolder.innerWebUrl))
    {
      innerWebRoot.setVisibility(View.GONE);
    }
    else
    {
      // The web adapter is built once; later calls only change its URL, so one embedded page stays
      // for the fragment's life.
      if (innerWebAdapter == null)
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
          // Nested scrolling is turned off on the web container so it doesn't take part in the
          // outer scroll view's nested scroll handling.
          innerWebRoot.setNestedScrollingEnabled(false);
        }
        innerWebAdapter = new Tab1InnerWebAdapter(getActivity(), innerWebRoot,
            this.settingHolder.innerWebUrl);

      }
      else
      {
        innerWebAdapter.setUrl(this.settingHolder.innerWebUrl);
      }
    }
    // showGoods returns at once when the goods section is off or already built.
    showGoods();
  }

  /** The goods section at the page's end, when the settings switch it on; its first page loads. */
  private void showGoods()
  {
    if (!settingHolder.isBaiChuanEnable || goodsAdapter != null)
    {
      return;
    }
    // The section is appended to the scroll view's content child, so it sits below every other
    // section.
    ViewGroup content = (ViewGroup) scrollView.getChildAt(0);
    View goods = LayoutInflater.from(getActivity()).inflate(R.layout.vg_tab1_goods, content, false);
    content.addView(goods);
    ((TextView) goods.findViewById(R.id.tv_goods_group_title)).setText(settingHolder.baiChuanTitle);
    View more = goods.findViewById(R.id.tv_goods_more);
    more.setVisibility(TextUtils.isEmpty(settingHolder.baiChuanMoreUrl) ? View.GONE : View.VISIBLE);
    more.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        BaseWebViewManager.openPage(getActivity(), settingHolder.baiChuanMoreUrl);
      }
    });
    RecyclerView list = (RecyclerView) goods.findViewById(R.id.rv_goods);
    list.setLayoutManager(new LinearLayoutManager(getActivity()));
    list.setNestedScrollingEnabled(false);
    goodsAdapter = new Tab1BcListAdapter(this);
    list.setAdapter(goodsAdapter);
    // Page 1 passes loadGoods' no-more check, which applies only to later pages.
    loadGoods(1);
  }

  /** Loads a page of goods, unless one is loading or the last page is in. */
  private void loadGoods(int page)
  {
    // For a page above 1 the request is also dropped when no page has arrived yet or the last one
    // had isNoMore set; e.g. after page 3 without isNoMore, reaching the bottom asks for page 4.
    Tab1BcListAdapter.GoodsDataHelper shown = goodsAdapter.getCurGoodsDataHelper();
    if (goodsAdapter.isLoading() || (page > 1 && (shown == null || shown.isNoMore)))
    {
      return;
    }
    // The adapter is marked loading before the task starts, so scroll events during the request
    // don't queue the same page again; onTaskResult or onTaskError clears it.
    goodsAdapter.setLoading(true, true);
    executeTask(TASK_GOODS, page);
  }

  //toolbarGroup 里面的数据设置滚动事件

  private void setupScrollListeners()
  {
    /**NestedScrollView 做成 头部效果*/
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      // These children don't take part in nested scrolling, so drags on them scroll the outer
      // NestedScrollView.
      bannerRoot.setNestedScrollingEnabled(false);
      bannerView.setNestedScrollingEnabled(false);
      serviceLayout.setNestedScrollingEnabled(false);
      carViewPager.setNestedScrollingEnabled(false);
    }

    // The badge attaches to the right toolbar button, which bindViews must already have found.
    setupBadge();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      if (toolbarGroup != null)
      {
        // The toolbar gets top padding equal to the status bar height so its content sits below
        // the status bar.
        toolbarGroup.setFitsSystemWindows(false);
        toolbarGroup.setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, 0);
      }
    }

    // mutate gives the toolbar its own copy of the background drawable, so the alpha changes below
    // don't reach other views sharing that drawable.
    toolbarGroup.getBackground().mutate();

    titleLogo.setImageResource(R.drawable.img_toolbar_logo_light_v2);
    toolbarDivider.setAlpha(0);
    // Measuring with UNSPECIFIED specs yields a width before layout; half of it serves as the fade
    // distance until the posted runnable reads the real height.
    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    bannerRoot.measure(w, h);
    bannerHeight = bannerRoot.getMeasuredWidth() / 2; // 先取宽度的一半作为初始高度，布局完成后再取实际高度
    bannerRoot.post(new Runnable()
    {
      @Override
      public void run()
      {
        bannerHeight = bannerRoot.getHeight();
      }
    });
    titleLogo.setOnTouchListener(new View.OnTouchListener()
    {
      // Logo 较透明时将事件传给NestedScrollView
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if (titleLogo.getAlpha() < 0.8f)
        {
          return scrollView.dispatchTouchEvent(event);
        }
        // Returning false when the logo is opaque leaves the touch to the logo's own listeners,
        // such as the double-click handler.
        return false;
      }
    });

    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
    {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
          int oldScrollY)
      {
        // at the end of the page the next page of goods loads
        if (goodsAdapter != null && goodsAdapter.getCurGoodsDataHelper() != null && !v.canScrollVertically(1))
        {
          // canScrollVertically(1) being false means the bottom is reached; loadGoods drops the
          // call while a page is still loading.
          loadGoods(goodsAdapter.getCurGoodsDataHelper().curPage + 1);
        }
        // Before bannerHeight is known the fade is skipped, which avoids dividing by zero below.
        if (bannerHeight == 0)
        {
          return;
        }

        // Fade fraction: with bannerHeight 400 and scrollY 100, bannerDepth 300 gives
        // scrolledRange 0.75 and appearRange 0.25, so a is 63 and the background alpha becomes
        // 192; past the banner appearRange is 1.
        float bannerDepth = bannerHeight - scrollY;
        if (bannerDepth < 0)
        {
          bannerDepth = 0;
        }
        float scrolledRange = bannerDepth / bannerHeight;
        if (scrolledRange > 1)
        {
          scrolledRange = 1;
        }
        float appearRange = 1.0f - scrolledRange;
        int a = (int) (appearRange * 255);
        // Before KitKat the alpha is set on every scroll event; from KitKat on only when it
        // changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
            || (255 - a) != toolbarGroup.getBackground().getAlpha())
        {
          toolbarGroup.getBackground().setAlpha(255 - a);
        }
        // The style switches at the midpoint of the fade and the tag keeps it from being reapplied
        // each event: with bannerHeight 400, scrollY 300 gives appearRange 0.75 and the Light
        // style, scrollY 100 gives 0.25 and Tran.
        if (appearRange != toolbarDivider.getAlpha())
        {
          toolbarDivider.setAlpha(appearRange);
          if (appearRange >= 0.5f)
          {
            if (!"Light".equals(toolbarGroup.getTag()))
            {
              applyToolbarStyle(true);
              toolbarGroup.setTag("Light");
            }
          }
          else if (appearRange < 0.5f)
          {
            if (!"Tran".equals(toolbarGroup.getTag()))
            {
              applyToolbarStyle(false);
              toolbarGroup.setTag("Tran");
            }
          }
        }
      }
    });

    scrollView.setOnTouchListener(new View.OnTouchListener()
    {

      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // Down and move hide the floating ad; any other action schedules its return 1500 ms later,
        // cancelling a reshow still pending. Returning false leaves normal scrolling untouched.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_HOVER_MOVE
            || action == MotionEvent.ACTION_DOWN)
        {
          toggleSnackAd(true);
        }
        else
        {
          if (scrollView.getHandler() != null)
          {
            if (!hideIdle)
            {
              scrollView.getHandler().removeCallbacks(showSnackRunnable);
            }
            scrollView.getHandler().postDelayed(showSnackRunnable, 1500);
            hideIdle = false;
          }
        }
        return false;
      }
    });
  }

  /**
   * Styles the badge on the message button and seeds it from the stored unread counts.
   */
  private void setupBadge()
  {
    badgeView = new BadgeView(getActivity());
    badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
    badgeView.setBadgeMargin(0, 0, 2, 0);
    badgeView.setTargetView(toolbarRightButton);
    badgeView.setText("");
    badgeView.setHideOnNull(true);
    badgeView.setGravity(Gravity.RIGHT);
    badgeView.setBadgeBackground(9, ContextCompat.getColor(getActivity(), R.color.color_accent));
    badgeView.setMaxNumDisp(99);

    // The message and IM counts are added and clamped at 0; the message center count only sets the
    // unread flag.
    int messageUnread = SPManager.getIntValue("msg_total_unread_count", 0);
    int msgCenterUnread = SPManager.getNormalUnreadCount();
    int imMessageUnread = SPManager.getIntValue("message_im_unread", 0);
    messageUnread += imMessageUnread;
    if (messageUnread < 0)
    {
      messageUnread = 0;
    }
    updateBadgeCount(messageUnread, msgCenterUnread > 0);
  }

  /**
   * The fab's Boolean tag makes repeated show or hide requests no-ops, so each animation plays
   * once per change.
   */
  private void animateFab(boolean visible)
  {
    if (visible)
    {
      if (!(boolean) backToTopFab.getTag())
      {
        backToTopFab.setTag(true);
        backToTopFab.show();
        backToTopFab.startAnimation(
            AnimationUtils.loadAnimation(getActivity(), R.anim.appear_bottom));
      }
    }
    else
    {
      if ((boolean) backToTopFab.getTag())
      {
        backToTopFab.setTag(false);
        backToTopFab.startAnimation(
            AnimationUtils.loadAnimation(getActivity(), R.anim.disappear_bottom));
        backToTopFab.hide();
      }
    }
  }

  /**
   * toggle SnackAd (悬浮挂件) with animation.
   *
   * @param hide
   *         true to hide false to show
   */
  private void toggleSnackAd(boolean hide)
  {
    // Nothing happens unless the button is visible, so a hidden button is never animated.
    if (flowSnackAdButton.getVisibility() != View.VISIBLE)
    {
      return;
    }
    if (hide)
    {
      if (!snackAdHidden)
      {
        flowSnackAdButton.startAnimation(
            AnimationUtils.loadAnimation(getActivity(), R.anim.flow_snack_ad_hide));
        snackAdHidden = true;
      }
    }
    else
    {
      if (snackAdHidden)
      {
        flowSnackAdButton.startAnimation(
            AnimationUtils.loadAnimation(getActivity(), R.anim.flow_snack_ad_show));
        snackAdHidden = false;
      }
    }
  }

  /**
   * 刷新服务
   */
  private void updateServices(List<HomePageService> services)
  {
    // Splits services by getServiceListType: "1" goes to the big row, "2" to the small row, other
    // values are dropped. Both rows are made visible for any non-empty input, even when one of
    // them ends up empty.
    bigServices.clear();
    smallServices.clear();
    // The small row's scrolling is stopped before its backing list changes.
    smallServiceList.stopScroll();
    if (services != null && services.size() > 0)
    {
      bigServiceList.setVisibility(View.VISIBLE);
      smallServiceList.setVisibility(View.VISIBLE);
    }
    else
    {
      bigServiceList.setVisibility(View.GONE);
      smallServiceList.setVisibility(View.GONE);
    }

    for (int i = 0; services != null && i < services.size(); i++)
    {
      HomePageService service = services.get(i);
      String serviceListType = service.getServiceListType();
      if ("1".equals(serviceListType))
      {
        bigServices.add(service);
      }
      else if ("2".equals(serviceListType))
      {
        smallServices.add(service);
      }
    }

    updateBigServiceList();
    updateSmallServiceList();
  }

  /**
   * With more than five services a SeekBar tracks the row's scroll: max is range minus extent,
   * progress is the offset. e.g. range 1000px and extent 600px give max 400, and offset 200 puts
   * the thumb halfway; a dx of 0 resets progress to 0.
   */
  private void updateSmallServiceList()
  {
    smallAdapter.notifyDataSetChanged();
    if (smallServices.size() > 5)
    {
      smallIndicator.setVisibility(View.VISIBLE);
      smallIndicator.setPadding(0, 0, 0, 0);
      smallIndicator.setThumbOffset(0);
      smallServiceList.setOnScrollListener(new RecyclerView.OnScrollListener()
      {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
          super.onScrolled(recyclerView, dx, dy);
          // 指示条跟随列表的横向滚动位置
          int mcomputeHorizontalScrollExtent = smallServiceList.computeHorizontalScrollExtent();
          int mcomputeHorizontalScrollRange = smallServiceList.computeHorizontalScrollRange();
          int mcomputeHorizontalScrollOffset = smallServiceList.computeHorizontalScrollOffset();

          smallIndicator.setMax(mcomputeHorizontalScrollRange - mcomputeHorizontalScrollExtent);
          if (dx == 0)
          {
            smallIndicator.setProgress(0);
          }
          else if (dx > 0)
          {
            smallIndicator.setProgress(mcomputeHorizontalScrollOffset);
          }
          else if (dx < 0)
          {
            smallIndicator.setProgress(mcomputeHorizontalScrollOffset);
          }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
          super.onScrollStateChanged(recyclerView, newState);
        }
      });
    }
    else
    {
      smallIndicator.setVisibility(View.GONE);
    }
  }


  /**
   * Same as updateSmallServiceList, applied to the big row and its indicator.
   */
  private void updateBigServiceList()
  {
    bigAdapter.notifyDataSetChanged();
    if (bigServices.size() > 5)
    {
      bigIndicator.setVisibility(View.VISIBLE);
      bigIndicator.setPadding(0, 0, 0, 0);
      bigIndicator.setThumbOffset(0);
      bigServiceList.setOnScrollListener(new RecyclerView.OnScrollListener()
      {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
          super.onScrolled(recyclerView, dx, dy);
          // 指示条跟随列表的横向滚动位置
          int mcomputeHorizontalScrollExtent = bigServiceList.computeHorizontalScrollExtent();
          int mcomputeHorizontalScrollRange = bigServiceList.computeHorizontalScrollRange();
          int mcomputeHorizontalScrollOffset = bigServiceList.computeHorizontalScrollOffset();

          bigIndicator.setMax(mcomputeHorizontalScrollRange - mcomputeHorizontalScrollExtent);
          if (dx == 0)
          {
            bigIndicator.setProgress(0);
          }
          else if (dx > 0)
          {
            bigIndicator.setProgress(mcomputeHorizontalScrollOffset);
          }
          else if (dx < 0)
          {
            bigIndicator.setProgress(mcomputeHorizontalScrollOffset);
          }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
          super.onScrollStateChanged(recyclerView, newState);
        }
      });
    }
    else
    {
      bigIndicator.setVisibility(View.GONE);
    }
  }

  /**
   * Returns to the first car card, but only once the pager has child views.
   */
  public void resetCarPager()
  {
    if (carViewPager != null && carViewPager.getChildCount() > 0)
    {
      carViewPager.setCurrentItem(0);
    }
  }

  // 请求定位权限
  private void requestLocationPermission()
  {
    // Skips while a fix is in progress, while the last fix is under ten minutes old, or when the
    // hosting MainActivity is gone or finishing.
    if (locating)
    {
      return;
    }
    if (lastLocationTime > 0 && System.currentTimeMillis()
        - lastLocationTime < LOCATION_REFRESH_INTERVAL)
    {
      return;
    }
    MainActivity activity = (MainActivity) getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }
    // loadLocation runs once the permission request finishes, whatever grantResults hold.
    activity.requestPermissions2(new OnPermissionCheckCallback()
    {
      @Override
      public void onFinish(boolean allPermissionGranted, String[] permissions,
          int[] grantResults)
      {
        loadLocation();
      }
    }, "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION");
  }

  // 定位
  private long lastLocationTime = 0;

  /**
   * Set once a map is ready and cleared by the location callback; while true,
   * requestLocationPermission returns at once.
   */
  private boolean locating = false;

  /**
   * Map view kept only to drive location updates; released before each new fix and in onDestroy.
   */
  private MapView locationMapView;

  /**
   * Turns off the my-location layer before destroying the map view so the old location source
   * stops delivering.
   */
  private void releaseLocationMap()
  {
    if (locationMapView != null)
    {
      AMap oldMap = locationMapView.getMap();
      if (oldMap != null)
      {
        oldMap.setMyLocationEnabled(false);
      }
      locationMapView.onDestroy();
      locationMapView = null;
    }
  }

  private void loadLocation()
  {
    releaseLocationMap();
    // A 1×1 map view is created and never added to the layout; it exists only so AMap can run its
    // location source.
    MapView mapView = new MapView(getActivity());
    mapView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
    AMap map = null;
    // Both exceptions and linkage errors from getMap are caught, so a map library that can't load
    // ends the attempt with a log entry.
    try
    {
      map = mapView.getMap();
    }
    catch (Exception | LinkageError e)
    {
      LogUtils.logErrorTagged(TAG, "地图加载失败", e);
    }
    if (map == null)
    {
      return;
    }
    // locating is set only after a map exists, so a failed getMap leaves later requests free to
    // try again.
    locating = true;
    locationMapView = mapView;
    map.setLocationSource(new AmapLocationSource(getActivity(),
        map,
        mainHandler,
        new AmapLocationSource.LocationCallback()
        {
          @Override
          public void onLocated(final AMapLocation location)
          {
            // The flag and timestamp update before the activity check, so a fix that arrives while
            // the activity is finishing still ends the in-progress state.
            locating = false;
            lastLocationTime = System.currentTimeMillis();
            if (getActivity() == null || getActivity().isFinishing())
            {
              return;
            }
            if (location != null)
            {
              final String areaCode = location.getCityCode(); /**城市编码 (如北京为“010”)*/
              // The city comes from the local city list when the area code matches, otherwise from
              // AMap's own city name and ad code; if either value is empty nothing is stored.
              CityListHelper.findCityByAreaCode(areaCode, new Callback<CityNormal>()
              {
                @Override
                public void onResult(@Nullable CityNormal cityNormal)
                {
                  String gpsCityName;
                  String gpsCodeCode;
                  if (cityNormal == null)
                  {
                    // 本地没有城市数据（或者查找不到）时，采用高德返回数据
                    gpsCityName = location.getCity();
                    gpsCodeCode = location.getAdCode();
                  }
                  else
                  {
                    gpsCityName = cityNormal.getCityName();
                    gpsCodeCode = String.valueOf(cityNormal.getCityId());
                  }
                  //定位城市
                  if (TextUtils.isEmpty(gpsCityName) || TextUtils.isEmpty(gpsCodeCode))
                  {
                    return;
                  }
                  // GPS values are stored on every successful lookup; the user city changes only
                  // when it differs and was not chosen by the user.
                  LocationPrefs.putString2("gpsCityName", gpsCityName);
                  LocationPrefs.putString2("gpsCityCode", gpsCodeCode);
                  LocationPrefs.putString2("gpsCityAreaCode", areaCode);
                  LocationPrefs.putDouble("gpsLng", location.getLongitude());
                  LocationPrefs.putDouble("gpsLat", location.getLatitude());
                  // Whether or not the city differs, the position is uploaded; only a different
                  // city also goes through the user-city update.
                  if (!userCityName.equals(gpsCityName))
                  {
                    LogUtils.logDebugTagged("-->", "MyAMapLocationListener " + "isCitySetByUser=" + citySetByUser);
                    if (!citySetByUser)
                    {
                      LocationPrefs
                          .putString2("userCityName", gpsCityName);
                      LocationPrefs
                          .putString2("userCityCode", gpsCodeCode);
                      LocationPrefs
                          .putString2("userCityAreaCode", areaCode);

                      onCityChanged(false);
                    }
                    uploadPosition(gpsCityName);
                  }
                  else
                  {
                    uploadPosition(null);
                  }
                }

                // Starts UploadPositionTask with an empty parameter array.
                private void uploadPosition(String city)
                {
                  new UploadPositionTask().execute(new UploadPosition[0]);
                }
              });
            }
          }
        }));
    map.setMyLocationEnabled(true);
  }

  private boolean isViewCreated=false;
  /**
   * True between onViewCreated and onDestroyView; applySettingHolder uses it to avoid touching
   * unbound views.
   */
  public boolean isViewReady()
  {
    LogUtils.logErrorNamed("isViewCreated--isViewCreated()",
        String.valueOf(isViewCreated)+"  "+this);
    return isViewCreated;
  }

  /**
   * Reads the user city from LocationPrefs with the defaults shown, puts it in the toolbar,
   * requeries car limits, reloads the ad and snack ad configuration, and posts App_UserCityChanged
   * with name, code and area code. Only a true argument sets citySetByUser; nothing here clears
   * it.
   */
  public void onCityChanged(boolean isUserSetCity)
  {
    if (isUserSetCity)
    {
      citySetByUser = true;
    }
    userCityName = LocationPrefs.getString2("userCityName", "北京");
    userCityAreaCode = LocationPrefs.getString2("userCityAreaCode", "010");
    toolbarLeftText.setText(userCityName);
    executeTask(TASK_CAR_LIMIT_QUERY);
    new LoadAppUiConfigTask(null, "App_Tab1Advertisement").execute();
    new SnackAdManager.LoadSnackAdConfigTask().execute();
    Map<String, Object> map = new HashMap<String, Object>(3);
    map.put("cityName", userCityName);
    map.put("cityCode", LocationPrefs.getString2("userCityCode", "11"));
    map.put("cityAreaCode", userCityAreaCode);
    EventUtils.postEvent(new Event("App_UserCityChanged").setData(map), false);
    LogUtils.logDebugTagged("-->","onCityChanged isSetByUser=" + isUserSetCity);
    // UpdateBlocksTask runs only when the change didn't come from the user, as on setup or after a
    // location fix.
    if (!isUserSetCity)
    {
      UpdateBlocksTask blocksTask = new UpdateBlocksTask();
      blocksTask.execute("mine");
    }

  }

  //load首页顶部的banner
  public void loadBanners(boolean showDefault)
  {
    // The static loading flag blocks a second HomeAdLoadTask while one runs; a call made during a
    // load is dropped together with its showDefault value.
    if (!HomeAdLoadTask.loading)
    {
      new HomeAdLoadTask(this)
          .setShowDefault(showDefault)
          .executeOnExecutor(Constants.TASK_EXECUTOR);
    }
  }

  /**
   * Called from HomeAdLoadTask.onPreExecute so the carousel is empty before new ads are added.
   */
  private void clearBanners()
  {
    bannerItems.clear();
    bannerColors.clear();
    bannerView.notifyDataSetChanged();
  }

  /**
   * Resets the service area to white and clears iconLoading so this load may set a new background,
   * then keeps only ads whose status is "1"; with showDefault and nothing kept, one DefaultBanner
   * is added.
   */
  private void addBanners(List<HomePageAd> ads, boolean showDefault)
  {
    if (getContext() != null)
    {
      serviceLayout.setBackgroundColor(
          ContextCompat.getColor(getContext(), R.color.white));
      iconLoading = false;
    }
    for (HomePageAd ad : ads)
    {
      if (!"1".equals(ad.getStatus()))
      {
        continue;
      }
      bannerItems.add(ad);
      loadBannerBackground(ad);
    }

    // Only with showDefault does an empty result get a placeholder page; otherwise refreshBanners
    // shows the empty state.
    if (showDefault && bannerItems.size() <= 0)
    {
      bannerItems.add(new DefaultBanner());
    }
  }

  // 加载中间背景
  private void loadBannerBackground(HomePageAd ad)
  {
    // The first ad whose icon carries an extendImg parameter starts a bitmap load; iconLoading
    // then blocks the rest, and the loaded image becomes the service area's background on Jelly
    // Bean and later.
    if (iconLoading)
    {
      return;
    }
    String backUrl = getExtendImage(ad.getIcon());
    if (TextUtils.isEmpty(backUrl) || getContext() == null)
    {
      return;
    }
    iconLoading = true;
    Glide.with(getContext())
        .load(backUrl)
        .asBitmap()
        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>()
        {
          @Override
          public void onResourceReady(Bitmap resource,
              com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation)
          {
            Drawable drawable = new BitmapDrawable(resource);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
              serviceLayout.setBackground(drawable);
            }
          }
        });
  }

  /**
   * Returns the extendImg query parameter of the icon URI, or an empty string when it is absent or
   * empty; e.g. an icon whose query contains extendImg=X yields X.
   */
  private String getExtendImage(String uri)
  {
    Uri u = Uri.parse(uri);
    String url = u.getQueryParameter("extendImg");
    if (TextUtils.isEmpty(url))
    {
      url = "";
    }
    return url;
  }

  /**
   * Records the click first, then acts only while MainActivity is running: action "6" opens a mini
   * program with the URL; otherwise a URL containing "http" opens in the in-app web view for
   * action "1" or in an external app for action "2". Other actions do nothing.
   */
  private void onBannerClick(HomePageAd ad, int currentPosition)
  {
    String eventId = ad.getUmengEventId();
    recordEventWithValue(getString(R.string.dynamics_event_homepage_top_big_picture),
        currentPosition,
        eventId);
    if (!MainActivity.isRunning)
    {
      return;
    }
    String url = ad.getUrl();
    if (getContext() != null && "6".equals(ad.getAction()))
    {
      JumpManager.openMiniProgram(getContext(), url);
      return;
    }
    if (!TextUtils.isEmpty(url) && url.contains("http"))
    {
      if ("1".equals(ad.getAction()))
      {
        WebviewManager.openUrl(getActivity(), url);
      }
      else if ("2".equals(ad.getAction()))
      {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The external view opens only when some activity can handle the intent.
        if (ImageIntents.isIntentAvailable(getActivity(), intent))
        {
          startActivity(intent);
        }
      }

    }
  }

  // 刷新Banner广告
  private void refreshBanners()
  {
    // load header data.
    if (bannerItems.size() == 0)
    {
      // An empty carousel shows the empty state, whose close action triggers a full reload through
      // refreshAfterActivation.
      showEmptyBanner();
    }
    else
    {
      EmptyStateHelper.hide(bannerRoot);
    }
    // With one page or none the indicator dots are transparent, since there is nothing to page
    // through.
    int[] indicators = bannerItems.size() <= 1
        ? new int[]{R.color.transparent, R.color.transparent}
        : new int[]{R.drawable.rb_shape_common_dot_white,
            R.drawable.rb_shape_common_dot_color_primary};
    bannerView
        .setPages(bannerHolderCreator, bannerItems)
        .setPageIndicator(indicators);

    updateBannerLoop();
  }

  /**
   * Turning and looping are on only with two or more pages; e.g. a single ad stops the carousel,
   * two ads turn it every 4000 ms.
   */
  private void updateBannerLoop()
  {
    if (bannerItems.size() <= 1)
    {
      bannerView.stopTurning();
      bannerView.setCanLoop(false);
    }
    else
    {
      bannerView.startTurning(BANNER_INTERVAL);
      bannerView.setCanLoop(true);
    }
  }

  /**
   * Shows the empty state over the banner area with a transparent background.
   */
  private void showEmptyBanner()
  {
    EmptyStateHelper.show(getActivity(), bannerRoot, R.color.transparent,
        null, null, null, new OnCloseListener()
        {
          @Override
          public void onClose()
          {
            refreshAfterActivation();
          }
        });
  }

  /**
   * A user who isn't activated is activated first with force refresh; refreshAll runs after the
   * activation result, successful or not, so a pull still reaches its steps.
   */
  private void refreshAfterActivation()
  {
    if (!UserManager.isActivated())
    {
      new UserActivateTask(getActivity())
          .setForceRefresh(true)
          .setListener(new UserActivateTask.ActivateCallback()
          {
            @Override
            public void onResult(boolean result, String message)
            {
              refreshAll();
            }
          })
          .execute();
    }
    else
    {
      refreshAll();
    }
  }

  /**
   * 刷新运营城市配置,首页广告位,下拉刷新的时候会调用,然后是
   * {@link #requestLocationPermission()} 【该方法一定会执行】
   */
  private void refreshAll()
  {
    // AppSettingsTask is skipped while one runs. Here the UI config callback reports
    // BANNER_AND_SRV and the snack ad callback reports SNACK_AD; the car steps come from events
    // handled in FragmentHandler.
    if (!AppSettingsTask.running)
    {
      new AppSettingsTask(null).execute();
    }
    new LoadAppUiConfigTask(new LoadAppUiConfigTask.Callback()
    {
      @Override
      public void onResult(boolean result)
      {
        advanceProgressIfRefreshing(ProgressStep.BANNER_AND_SRV);
      }
    }, "App_Tab1Advertisement").execute();

    /**刷新自己的车辆*/
    refreshCarList();

    /**定位并上传位置*/
    requestLocationPermission();

    //刷新超级广告
    new SnackAdManager.LoadSnackAdConfigTask()
        .setCallBack(new OnFinishListener()
        {
          @Override
          public void onFinish()
          {
            advanceProgressIfRefreshing(ProgressStep.SNACK_AD);
          }
        })
        .execute();
  }

  // 重新加载服务
  public void reloadServices()
  {
    // Services are read in the background; onTaskResult passes them to updateServices.
    executeTask(TASK_HOME_SERVICES);
  }

  // 重新加载爱车列表
  public synchronized void reloadCars(boolean reset)
  {
    // Queues TASK_CARS with reset as its parameter; onTaskResult passes it to updateCarFragments,
    // where true returns the pager to the first card.
    startTaskOnExecutor(Constants.TASK_EXECUTOR, true, TASK_CARS, reset);
  }

  /**
   * Sets the model found by modelId on the car found by localId and queues TASK_UPDATE_CAR; an
   * unknown localId does nothing.
   */
  public void setCarModel(String localId, String modelId)
  {
    CarModel model = CarModelSelectManager.getCarModelByModelId(modelId);
    Car car = CarManager.getCar(localId);
    if (car != null)
    {
      car.setCarModel(model);
      executeTask(TASK_UPDATE_CAR, car);
    }
  }

  /**
   * Today's flag for the car: e.g. an entry mapping today's formatted date to "1" gives LIMIT, "0"
   * gives NO_LIMIT, and a car id with no entry, or no map at all, gives FREE.
   */
  public LimitState applyTabTitle(String carId)
  {
    LimitState limitState = LimitState.FREE;
    if (carLimitMap != null && carLimitMap.size() > 0)
    {
      Map<String, String> carLimitItem = carLimitMap.get(carId);
      if (carLimitItem != null && carLimitItem.size() > 0)
      {

        String currentResult = carLimitItem
            .get(DateUtils.formatDate(DateUtils.addDays(new Date(), 0),
                DateUtils.DATE_FORMAT));
        limitState = "1".equals(currentResult) ? LimitState.LIMIT : LimitState.NO_LIMIT;
      }
    }
    return limitState;
  }

  public boolean isViolationQuerying()
  {
    return violationQuerying;
  }

  public void setViolationQuerying(boolean isViolationQuerying)
  {
    violationQuerying = isViolationQuerying;
  }

  /**
   * 刷新首页用户的车辆信息,这个是提供给外部调用的
   */
  public void refreshCarList()
  {
    // The started intent names App_OnLocalCarChanged as its event, the same id FragmentHandler
    // handles by reloading cars and querying violations.
    loadCarList();
  }

  /**
   * 开启服务去获取爱车列表
   */
  private void loadCarList()
  {
    if (getActivity() == null || getActivity().isFinishing())
    {
      return;
    }
    // With car cards switched off the car service isn't started, so both the CAR_LIST and
    // VIOLATIONS shares (15 + 35) are credited here instead.
    if (settingHolder != null && !settingHolder.isCarCardEnable)
    {
      advanceProgressIfRefreshing(ProgressStep.CAR_LIST);
      advanceProgressIfRefreshing(ProgressStep.VIOLATIONS);
      return;
    }
    Intent intent = new Intent(getActivity(), GetCarContentService.class);
    intent.putExtra("event", "App_OnLocalCarChanged");
    intent.putExtra("command", "getCarList");
    getActivity().startService(intent);
  }

  // 查询最新车辆违章概况
  private void queryViolations(String carId, boolean forceRefresh)
  {
    // The static querying flag takes forceRefresh even when there is no activity to start the
    // service.
    setViolationQuerying(forceRefresh);
    if (getActivity() == null)
    {
      return;
    }
    Intent violationIntent = new Intent(getActivity(), GetCarContentService.class);
    violationIntent.putExtra("event", "App_InvestigateViolationListActivityViolation");
    // A null or empty carId leaves the carId extra out of the intent.
    if (!TextUtils.isEmpty(carId))
    {
      violationIntent.putExtra("carId", carId);
    }
    violationIntent.putExtra("command", "getCarsViolationOutline");
    getActivity().startService(violationIntent);
  }

  @Override
  public void onClick(final View view)
  {
    // Taps in quick succession are dropped before anything else, including the superclass
    // handling.
    if (CommonUtil.isFastClick())
    {
      return;
    }

    super.onClick(view);

    // Ids not listed here are left to the superclass call above.
    switch (view.getId())
    {


      case R.id.fl_toolbar_right:
        // 点击消息按钮
        recordEvent(R.string.umeng_event_me_message_center);
        // The message center opens only when the login check returns true.
        if (UserManager.checkIfLoginAndGoToLoginActivityIfNot(getActivity()))
        {
          MessageCenterActivity.start(getActivity());
        }
        break;
      case R.id.fab_tab1_up:
        // 回到顶部
        scrollView.fullScroll(View.FOCUS_UP);
        break;
      case R.id.ib_tab1_flow_snack_ad:
        // 悬浮广告

        if (this.flowSnackAd != null)
        {
          recordEventWithValue(getString(R.string.dynamics_event_homepage_float_windown),
              0, flowSnackAd.getEventId());
          // The floating ad opens its online URL for logged-in users and its offline URL
          // otherwise.
          String adUrl = UserManager.isLogined()
              ? flowSnackAd.getAdUrlOnLine()
              : flowSnackAd.getAdUrlOffLine();
          BaseWebViewManager.openPage(getActivity(), adUrl);
        }
        break;
      case R.id.ll_toolbar_left:
        //选择城市
        recordEvent(MainApplication.loadString(R.string.umeng_event_tab_cwz_top_select_city));
        Intent intent = new Intent();
        intent.setClass(getActivity(), CityListActivity.class);
        intent.putExtra("city", toolbarLeftText.getText().toString().trim());
        // Started from the activity with request code 106, so the chosen city is delivered to the
        // activity rather than to this fragment.
        getActivity().startActivityForResult(intent, 106);
        break;

    }
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // After this, isViewReady is false and applySettingHolder only stores its holder.
    isViewCreated=false;
  }

  @Override
  public void onDestroy()
  {
    // Unregisters from EventBus, releases the location map and destroys the embedded web page.
    EventUtils.unregister(this);
    releaseLocationMap();
    super.onDestroy();
    if (innerWebAdapter != null)
    {
      innerWebAdapter.onDestory();
    }
  }

  /**
   * Does the work for each task id off the main thread; the value returned here is handed to
   * onTaskResult with the same id and parameters.
   */
  @Override
  protected Object runInBackground(int clazz, Object[] parameters)
      throws NormalException
  {
    Object result = null;
    switch (clazz)
    {
      case TASK_CAR_LIMIT_QUERY:
        // Starts as an empty map, which stays the result when the remote fetch returns no limit
        // content or the conversion throws.
        result = new HashMap<String, Map<String, String>>();
        Date current = new Date();
        // needQuery receives the city, the current date and the current carLimitMap; when it says
        // no, the city's stored limits are used instead of a remote fetch.
        boolean needQuery = CarLimitManager.needQuery(userCityName, current, carLimitMap);
        if (needQuery)
        {
          CarLimitResult carLimitQueryResult =
              AppApiClient.fetchCarLimitInfo(userCityName);
          if (carLimitQueryResult != null && carLimitQueryResult.limitContent != null)
          {
            try
            {
              result = CarLimitManager.getDaliyLimts(CarLimitManager.resetCarLimts(
                  carLimitQueryResult, DateUtils.formatDate(current, DateUtils.DATE_FORMAT)));
            }
            catch (Exception e)
            {
              LogUtils.logException(TAG, e);
            }
          }
        }
        else
        {
          List<com.talvalio.model.entity.CarLimit> daliyLimits = CarLimitManager.getLimtByCity(userCityName);
          result = CarLimitManager.getDaliyLimts(daliyLimits);
        }
        break;
      case TASK_CAR_LIMIT:
        result = CarLimitManager.getDaliyLimts(CarLimitManager.getLimtByCity(userCityName));
        break;
      case TASK_HOME_SERVICES:
        result = HomePageServiceManager.getHomePageServices();
        break;
      case TASK_CARS:
        result = CarManager.getCars();
        break;
      case TASK_UPDATE_CAR:
        Car car = (Car) parameters[0];
        BaseResponse response = CarNetManager.updateCarInfo(car);
        // Code "1000": copies carId and isCorrect from the response data into the car, saves it,
        // posts H5_updateCar and returns true. Code "4001": calls goToLoginActivityByTokenTimeOut
        // on the UI thread and returns null. Any other response throws NormalException with its
        // message and code; a null response returns false.
        if (response != null && "1000".equals(response.getCode()))
        {
          Map<String, Object> data = response.getData();
          car.setCarId(FormatUtils.toSafeString(data.get("carId")));
          car.setCarCorrect("1".equals(data.get("isCorrect")));
          CarManager.updateCar(car);
          EventUtils.postEvent(new Event("H5_updateCar").addData("carId", car.getCarId()), false);
          result = true;
        }
        else if (response != null && "4001".equals(response.getCode()))
        {
          final Activity activity = getActivity();
          if (activity != null && !activity.isFinishing())
          {
            activity.runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                UserManager.goToLoginActivityByTokenTimeOut(activity);
              }
            });
          }
          result = null;
        }
        else
        {
          result = false;
          if (response != null)
          {
            throw new NormalException(response.getMsg(), response.getCode());
          }

        }
        break;
      case TASK_SNACK_ADS:
        //超级广告
        List<SnackAd> snackAdList = new ArrayList<SnackAd>();
        // Ads from the first key come first, so when both keys hold a style "2" or style "1" ad,
        // onTaskResult takes the one from the first key.
        snackAdList.addAll(SnackAdManager.get("activity_app_shouye_xfc_ad"));
        snackAdList.addAll(SnackAdManager.get("activity_tab1"));
        result = snackAdList;
        break;
      case TASK_GOODS:
        // The page number is the parameter that loadGoods passed to executeTask.
        result = GoodsApi.getGoodsPage((Integer) parameters[0]);
        break;
      default:
        result = super.runInBackground(clazz, parameters);
        break;
    }
    return result;

  }

  /**
   * Applies each task's result on the main thread after the superclass has seen it.
   */
  @Override
  protected void onTaskResult(int clazz, Object[] parameters, Object data)
      throws NormalException
  {

    super.onTaskResult(clazz, parameters, data);
    switch (clazz)
    {
      case TASK_CAR_LIMIT:
      case TASK_CAR_LIMIT_QUERY:
        // Both limit tasks replace the same map, so whichever finishes last decides what
        // applyTabTitle reads.
        carLimitMap = (Map<String, Map<String, String>>) data;
        break;
      case TASK_GOODS:
        // Loading is cleared before the new page data is set.
        goodsAdapter.setLoading(false, false);
        goodsAdapter.setData((Tab1BcListAdapter.GoodsDataHelper) data);
        break;
      case TASK_HOME_SERVICES:
        List<HomePageService> homePageServiceList = (List<HomePageService>) data;
        updateServices(homePageServiceList);
        break;
      case TASK_CARS:
        // parameters[0] is the reset flag passed to reloadCars.
        updateCarFragments((List<Car>) data, (Boolean) parameters[0]);
        break;
      case TASK_UPDATE_CAR:
        // Only a confirmed update (true) reloads the car list; null from the login branch and
        // false leave it alone.
        if (Boolean.TRUE.equals(data))
        {
          reloadCars(false);
        }
        break;
      case TASK_SNACK_ADS:
        // snackAds is reused across loads; the loop keeps only the first style "2" ad as the
        // floating button and passes only the first style "1" ad to showSnackAdInActivity.
        if (snackAds == null)
        {
          snackAds = new ArrayList<SnackAd>();
        }
        else
        {
          snackAds.clear();
        }
        snackAds.addAll((List<SnackAd>) data);

        boolean hasFlowSnackAd = false; // 只显示第一个悬浮窗
        boolean hasActivitySnackAd = false; // 只显示第一个主页SnackAd
        Context context = getContext();
        for (SnackAd snackAd : snackAds)
        {
          if (!hasFlowSnackAd && "2".equals(snackAd.getStyle()))
          { // 确实有悬浮窗
            flowSnackAd = snackAd;
            // The button is shown only when a context exists to load its icon; without one,
            // flowSnackAd is set but the button keeps its state.
            if (context != null)
            {
              Glide.with(context)
                  .load(snackAd.getAdIconUrl())
                  .placeholder(R.drawable.icon_tab1_flow_snack_ad_default)
                  .thumbnail(0.1f)
                  .into(flowSnackAdButton);
              flowSnackAdButton.setVisibility(View.VISIBLE);
              toggleSnackAd(false);
            }
            hasFlowSnackAd = true;
          }
          else if (!hasActivitySnackAd && "1".equals(snackAd.getStyle()))
          {
            showSnackAdInActivity(snackAd);
            hasActivitySnackAd = true;
          }
        }

        // With no style "2" ad the button is hidden and its animation cleared, and flowSnackAd
        // becomes null so a click does nothing.
        if (!hasFlowSnackAd)
        { // 不显示悬浮窗
          flowSnackAd = null;
          flowSnackAdButton.clearAnimation();
          flowSnackAdButton.setVisibility(View.GONE);
        }

        break;

    }
  }

  //更新车辆
  private void updateCarFragments(List<Car> cars, boolean resetPager)
  {
    // Locks on the fragment, the same monitor as the synchronized reloadCars. One card per car,
    // then an add card while there are fewer cars than CarCountConfig.getMaxCarCount(); e.g. with
    // a maximum of 3, two cars give three pages and three cars give three pages without the add
    // card.
    synchronized (this)
    {
      carFragments.clear();
      for (Car car : cars)
      {
        carFragments.add(CarItemFragment.newInstance(car,settingHolder));
      }
      if (cars.size() < CarCountConfig.getMaxCarCount())
      {
        carFragments.add(AddCarFragment.newInstance(settingHolder.addCarUrl));
      }
      carPagerAdapter.setFragments(carFragments);
      if (resetPager && carViewPager != null && carViewPager.getChildCount() > 0)
      {
        carViewPager.setCurrentItem(0);
      }
    }
  }

  /**
   * Returns when the tab is hidden or an ad was already shown; a null argument is replaced by the
   * first style "1" ad in snackAds. The ad goes to MainActivity only while it is running, and its
   * return value decides whether later calls still try.
   */
  private void showSnackAdInActivity(SnackAd snackAd)
  {
    if (isHidden() || snackAdShown)
    {
      return;
    }
    // 寻找任意一个在主页显示的SNACK
    if (snackAd == null && snackAds != null)
    {
      for (SnackAd sad : snackAds)
      {
        if ("1".equals(sad.getStyle()))
        {
          snackAd = sad;
          break;
        }
      }
    }
    MainActivity mainActivity = (MainActivity) getActivity();
    if (mainActivity != null && MainActivity.isRunning)
    {
      snackAdShown = mainActivity.showSnackAd(snackAd);
    }
  }

  @Override
  protected void onTaskError(int clazz, Object[] parameters, Exception exception)
  {
    super.onTaskError(clazz, parameters, exception);
    // A failed goods page clears the loading state so the next bottom scroll can retry.
    if (clazz == TASK_GOODS)
    {
      goodsAdapter.setLoading(false, true);
    }
  }

  /**
   * Either a positive count or the unread flag turns the badge on by clearing its hide-on-null
   * flag; the count itself is not written into the badge text.
   */
  public void updateBadgeCount(int count, boolean unRead)
  {
    boolean show = count > 0 || unRead;
    badgeView.setHideOnNull(!show);
    badgeView.setBadgeMargin(0, 12, 16, 4);
    badgeView.setText("");
  }

  /**
   * Handles replayed events on its looper, reaching the fragment through a WeakReference; each
   * event id below maps to reloads of banners, services, cars, violations or ads.
   */
  private static class FragmentHandler extends Handler
  {
    WeakReference<Tab1Fragment> fragmentRef;

    /**
     * Whether the last car event outside a pull was App_OnLocalCarChanged; passed to reloadCars as
     * the pager-reset flag and cleared right after.
     */
    private boolean localCarChanged = false;

    public FragmentHandler(Tab1Fragment fragment)
    {
      fragmentRef = new WeakReference<Tab1Fragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);

      final Tab1Fragment baseFragment = fragmentRef.get();

      Event event;
      // A message without an event becomes an empty Event, which matches none of the ids below.
      if (msg.obj == null)
      {
        event = new Event();
      }
      else
      {
        event = (Event) msg.obj;
      }
      if ("App_Tab1Advertisement".equals(event.getEventId()))
      {
        // 广告栏数据更新
        Map<String, Object> dataMap = event.getData();
        if (dataMap != null && dataMap.size() > 0)
        {
          // A failed fetch shows the empty state only when no banners are on screen; a successful
          // fetch reloads banners, with a default banner if none qualify, and services only when
          // it reports an update.
          boolean result = "1".equals(dataMap.get("isGetSuccess"));
          boolean isHasUpdate = "1".equals(dataMap.get("isHasUpdate"));
          if (!result)
          {
            if (baseFragment.bannerItems == null || baseFragment.bannerItems.size() == 0)
            {
              baseFragment.showEmptyBanner();
            }
          }
          else if (isHasUpdate)
          {
            baseFragment.loadBanners(true);
            baseFragment.reloadServices();
          }
        }
      }
      else if ("H5_updateCar".equals(event.getEventId()))
      {
        baseFragment.loadCarList(); //用户编辑车辆信息
      }
      else if ("App_SuccessToModifyCar".equals(event.getEventId())
          || "App_OnLocalCarChanged".equals(event.getEventId()))
      {
        LogUtils.logInfoTagged("--->","收到车辆更新通知");
        baseFragment.executeTask(TASK_CAR_LIMIT_QUERY);
        // During a pull only violations are requeried, without forcing; otherwise cars reload,
        // resetting the pager only for App_OnLocalCarChanged, and violations are requeried with
        // forcing. Either way CAR_LIST is reported.
        boolean isRefresh = baseFragment.refreshLayout.isRefreshing();
        localCarChanged =
            !isRefresh && "App_OnLocalCarChanged".equals(event.getEventId());
        if (isRefresh)
        {
          baseFragment.queryViolations(null, false);
        }
        else
        {
          baseFragment.reloadCars(localCarChanged);
          clearLocalCarFlag();
          baseFragment.queryViolations(null, true);
        }
        baseFragment.advanceProgressIfRefreshing(ProgressStep.CAR_LIST);
      }
      else if ("App_DeleteCar".equals(event.getEventId()))
      {
        //删除车辆跟新首页
        baseFragment.reloadServices();
        LogUtils.logInfoTagged("--->","收到车辆清除通知");
        // true puts the pager back on the first card after a car is deleted.
        baseFragment.reloadCars(true);
      }
      else if ("H5_updateViolation".equals(event.getEventId()))
      {
        //开始查询违章
        String carId = null;
        // The car to query comes from the event's carId entry; without data, queryViolations gets
        // null and the intent carries no carId.
        Map<String, Object> dataMap = event.getData();
        if (dataMap != null && dataMap.size() > 0)
        {
          carId = FormatUtils.toSafeString(dataMap.get("carId"));
        }
        baseFragment.queryViolations(carId, true);
      }
      else if ("App_InvestigateViolationListActivityViolation".equals(event.getEventId()))
      {
        //查询违章成功
        baseFragment.setViolationQuerying(false);
        baseFragment.reloadCars(localCarChanged);
        clearLocalCarFlag();
        baseFragment.reloadServices();
        baseFragment.advanceProgressIfRefreshing(ProgressStep.VIOLATIONS);
      }
      else if ("App_SnackAdUpdated".equals(event.getEventId()))
      {
        // Snack ads are reread from their configuration in the background and reapplied in
        // onTaskResult.
        baseFragment.executeTask(TASK_SNACK_ADS);
      }
      else if ("App_LoginStateChanged".equals(event.getEventId()))
      {
        // A login change reloads the tab's UI config under App_Tab1Advertisement, the id this
        // handler reacts to by reloading banners.
        new LoadAppUiConfigTask(null, "App_Tab1Advertisement").execute();
      }
    }

    /**
     * Called after each reloadCars that used the flag, so a later violation result doesn't reset
     * the pager again.
     */
    private void clearLocalCarFlag()
    {
      if (localCarChanged)
      {
        localCarChanged = false;
      }
    }
  }

  /*handler代码**/
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventReceived(Event event)
  {
    // The event is queued on messageHandler so FragmentHandler handles it in a later pass of the
    // main loop; the embedded web page also receives every event.
    Message msg = messageHandler.obtainMessage();
    msg.obj = event;
    messageHandler.sendMessage(msg);
    if (innerWebAdapter != null)
    {
      innerWebAdapter.eventReceived(event);
    }
  }

  /**
   * Loads home page ads off the main thread: onPreExecute clears the carousel, doInBackground
   * fetches, and onPostExecute adds the ads and refreshes the carousel.
   */
  private static class HomeAdLoadTask
      extends AsyncTask<Void, Void, List<HomePageAd>>
  {

    /**
     * Shared by all instances; set in onPreExecute and cleared after results are applied, it makes
     * loadBanners drop calls while a load runs.
     */
    public static boolean loading = false;

    /**
     * Held weakly so a running load doesn't keep a destroyed fragment in memory; each callback
     * checks that the fragment and its activity are still usable.
     */
    WeakReference<Tab1Fragment> fragmentRef = null;

    private boolean mShowDefaultBanner = true;

    public HomeAdLoadTask(Tab1Fragment fragment)
    {
      this.fragmentRef = new WeakReference<Tab1Fragment>(fragment);
    }

    public HomeAdLoadTask setShowDefault(boolean show)
    {
      this.mShowDefaultBanner = show;
      return this;
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      // The flag is set on the main thread before the background work starts, so a loadBanners
      // call made right after already sees it.
      loading = true;
      Tab1Fragment fragment = fragmentRef.get();
      if (fragment != null)
      {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
        {
          fragment.clearBanners();
        }
      }
    }

    @Override
    protected List<HomePageAd> doInBackground(Void... params)
    {
      return loadAds();
    }

    @Override
    protected void onPostExecute(List<HomePageAd> result)
    {
      onAdsLoaded(result);
    }

    protected List<HomePageAd> loadAds()
    {
      return HomePageAdManager.getHomePageAds();
    }

    /**
     * Results are applied only while the fragment and a non-finishing activity remain; loading is
     * reset in every case.
     */
    protected void onAdsLoaded(List<HomePageAd> result)
    {
      super.onPostExecute(result);
      Tab1Fragment fragment = fragmentRef.get();
      if (fragment != null)
      {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
        {
          fragment.addBanners(result, mShowDefaultBanner);
          fragment.refreshBanners();
        }
      }
      loading = false;
    }
  }

  /**
   * One holder per carousel page: createView builds a rounded image view, and bindView loads the
   * item's image and passes it on for color extraction.
   */
  private class BannerHolder implements Holder<Object>
  {

    private View itemView = null;

    @Override
    public View createView(Context context, final int position, final Object item)
    {
      RoundImageView view = new RoundImageView(getActivity());
      view.setCornerRadius(DisplayUtils.dpToPx(getActivity(), 3));// 设置广告栏图片圆角弧度
      view.setScaleType(ImageView.ScaleType.FIT_XY);
      int padding = DisplayUtils.dpToPx(getActivity(), 15);
      view.setPadding(padding, 0, padding, 0);
      // The holder keeps the one view it created; bindView returns early if createView hasn't run.
      itemView = view;
      return itemView;
    }

    @Override
    public void bindView(Context context, final int position, final Object item)
    {
      if (itemView == null)
      {
        return;
      }
      if (item instanceof HomePageAd)
      {
        bannerView.setBackgroundColor(
            getResources().getColor(R.color.transparent));
        final ImageView imageView = (ImageView) itemView;
        imageView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            onBannerClick((HomePageAd) item, position);
          }
        });
        String url = ((HomePageAd) item).getIcon();
        // The position tag lets the Glide callbacks and applyBannerColor key bannerColors by page.
        imageView.setTag(Integer.valueOf(position));
        Glide.with(Tab1Fragment.this).load(url).asBitmap()
            .placeholder(R.drawable.img_common_banner_loading_default)
            .thumbnail(0.1f)
            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>()
            {
              @Override
              public void onResourceReady(Bitmap resource,
                  com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation)
              {
                imageView.getTag();
                if (getActivity() == null)
                {
                  return;
                }
                // A null bitmap is replaced with the default banner image before color extraction.
                if (resource == null)
                {
                  resource = BitmapFactory.decodeResource(getResources(),
                      R.drawable.bg_iv_home_banner_default);
                }
                imageView.setImageBitmap(resource);
                applyBannerColor(resource, imageView, true);
              }

              @Override
              public void onLoadFailed(Exception e, Drawable errorDrawable)
              {
                super.onLoadFailed(e, errorDrawable);
                imageView.setImageResource(R.drawable.bg_iv_home_banner_default);
                // A failed load shows the default image and, unless the position already has a
                // color, stores the primary color so the toolbar has one.
                int position = (Integer) imageView.getTag();
                if (bannerColors.containsKey(new Integer(position)))
                {
                  return;
                }
                bannerColors.put(new Integer(position),
                    new Integer(getResources().getColor(R.color.color_primary)));
              }
            });
      }
      else if (item instanceof Advert)
      {
        bannerView.setBackgroundColor(
            getResources().getColor(R.color.transparent));
        final ImageView imageView = (ImageView) itemView;
        imageView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // Advert clicks are reported through DeviceInfoManager and recorded as an event,
            // without going through onBannerClick.
            DeviceInfoManager.reportAdClick(getActivity(), (Advert) item, 131);
            recordEvent(R.string.event_cxyapp_e_inmobiad_mainBannerClick);
          }
        });
        String url = ((Advert) item).getImgUrl();
        imageView.setTag(Integer.valueOf(position));
        Glide.with(Tab1Fragment.this).load(url).asBitmap()
            .placeholder(R.drawable.img_iv_tab1_imgad_defalut)
            .thumbnail(0.1f)
            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>()
            {
              @Override
              public void onResourceReady(Bitmap resource,
                  com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation)
              {
                if (getActivity() == null)
                {
                  return;
                }
                if (resource == null)
                {
                  resource = BitmapFactory.decodeResource(getResources(),
                      R.drawable.bg_iv_home_banner_default);
                }
                imageView.setImageBitmap(resource);
                applyBannerColor(resource, imageView, false);
              }

              @Override
              public void onLoadFailed(Exception e, Drawable errorDrawable)
              {
                super.onLoadFailed(e, errorDrawable);
                imageView.setImageResource(R.drawable.bg_iv_home_banner_default);
                int position = (Integer) imageView.getTag();
                if (bannerColors.containsKey(new Integer(position)))
                {
                  return;
                }
                bannerColors.put(new Integer(position),
                    new Integer(getResources().getColor(R.color.color_primary)));
              }
            });
      }
      else if (item instanceof DefaultBanner)
      {
        bannerView.setBackgroundColor(
            getResources().getColor(R.color.transparent));
        final ImageView imageView = (ImageView) itemView;
        imageView.setTag(Integer.valueOf(position));
        Glide.with(Tab1Fragment.this).load(Integer.valueOf(R.drawable.bg_iv_home_banner_default))
            .asBitmap()
            .thumbnail(0.1f)
            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>()
            {
              @Override
              public void onResourceReady(Bitmap resource,
                  com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation)
              {
                // The default banner loads a local drawable, and its color falls back to the
                // primary color because isLocalBanner is false.
                if (resource == null || getActivity() == null)
                {
                  return;
                }
                imageView.setImageBitmap(resource);
                applyBannerColor(resource, imageView, false);
              }
            });
      }
    }
  }

  /**
   * Default banner item.
   */
  private class DefaultBanner implements Serializable
  {
  }

  // 从banner图片中取色，设置标题栏的颜色
  private void applyBannerColor(Bitmap bitmap, final ImageView view,
      final boolean isLocalBanner)
  {
    // The position comes from the tag set in bindView, and a cached color skips palette work; for
    // a HomePageAd whose cached color is the primary fallback, the loading placeholder replaces
    // the bitmap.
    final int position = (Integer) view.getTag();
    if (bannerColors.containsKey(new Integer(position)))
    {
      if (isLocalBanner && bannerColors.get(new Integer(position)).intValue() == getResources()
          .getColor(R.color.color_primary))
      {
        view.setImageResource(R.drawable.img_common_banner_loading_default);
      }
      return;
    }
    // Palette works asynchronously; the callback stores its color under the tag position read when
    // it runs.
    android.support.v7.graphics.Palette.from(bitmap).generate(new android.support.v7.graphics.Palette.PaletteAsyncListener()
    {
      @Override
      public void onGenerated(@Nullable android.support.v7.graphics.Palette palette)
      {
        // Of the six swatches the one with the largest getPopulation() value wins. On a tie the earlier one in
        // this order stays. If every swatch is null, color stays 0.
        int temp = 0;
        int color = 0;
        android.support.v7.graphics.Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
        android.support.v7.graphics.Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
        android.support.v7.graphics.Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
        android.support.v7.graphics.Palette.Swatch mutedSwatch = palette.getMutedSwatch();
        android.support.v7.graphics.Palette.Swatch lightMuted = palette.getLightMutedSwatch();
        android.support.v7.graphics.Palette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
        // 取占比最大的色调
        if (vibrantSwatch != null)
        {
          temp = vibrantSwatch.getPopulation();
          color = vibrantSwatch.getRgb();
        }
        if (lightVibrantSwatch != null)
        {
          if (lightVibrantSwatch.getPopulation() > temp)
          {
            temp = lightVibrantSwatch.getPopulation();
            color = lightVibrantSwatch.getRgb();
          }
        }
        if (darkVibrantSwatch != null)
        {
          if (darkVibrantSwatch.getPopulation() > temp)
          {
            temp = darkVibrantSwatch.getPopulation();
            color = darkVibrantSwatch.getRgb();
          }
        }
        if (mutedSwatch != null)
        {
          if (mutedSwatch.getPopulation() > temp)
          {
            temp = mutedSwatch.getPopulation();
            color = mutedSwatch.getRgb();
          }
        }
        if (lightMuted != null)
        {
          if (lightMuted.getPopulation() > temp)
          {
            temp = lightMuted.getPopulation();
            color = lightMuted.getRgb();
          }
        }
        if (darkMutedSwatch != null)
        {
          if (darkMutedSwatch.getPopulation() > temp)
          {
            temp = darkMutedSwatch.getPopulation();
            color = darkMutedSwatch.getRgb();
          }
        }
        //加载banner背景，根据banner背景切换状态栏颜色
        int tagPos = (Integer) view.getTag();
        // Only HomePageAd images keep their extracted color; Advert and default banners, and any
        // image with no swatch, get the primary color, e.g. a HomePageAd with a dominant muted
        // swatch stores that swatch's RGB.
        if (color == 0 && isLocalBanner)
        {
          view.setImageResource(R.drawable.img_common_banner_loading_default);
        }
        // 当获取不到颜色和非默认banner时使用应用自身配色
        Integer colorInteger = new Integer((color != 0 && isLocalBanner) ? color
            : getResources().getColor(R.color.color_primary));
        bannerColors.put(new Integer(tagPos), colorInteger);
        // onPageSelected doesn't fire for the page shown first, so while the carousel is still on
        // page 0 the toolbar and arc view take the color as soon as it is known.
        if (currentBannerPage == 0)
        {
          if (getActivity() == null)
          {
            return;
          }
          if (bannerColors.containsKey(new Integer(currentBannerPage)))
          {
            int color3 = (Integer) bannerColors.get(new Integer(currentBannerPage));
            toolbarGroup.setBackgroundColor(color3);
            arcView.setmBgColor(color3);
            int appearRange = (int) (toolbarDivider.getAlpha() * 255);
            toolbarGroup.getBackground().setAlpha(255 - appearRange);
          }
        }
      }
    });
  }


}
