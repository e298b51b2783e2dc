/*
 * Shows an AMap map that, depending on the page type passed in the intent, searches the area under
 * the camera either for violation hot points fetched by a background task or for keyword POIs
 * found by the map's POI search, and draws them as markers. Startup runs initViews, then setupMap
 * and setupListeners; setupMap starts locating, and when the fix animation ends (or no fix
 * arrives) a search runs one second later at the camera position, while later camera moves trigger
 * more searches after a 500 ms debounce. The searching flag, set in showLoading and cleared in
 * hideLoading, keeps one search in flight and disables the filter tabs meanwhile. Tapping a marker
 * opens an info panel; a hot-point marker first loads its latest comment in a task, and that
 * result is shown only if the loading overlay still holds the same marker. Camera target and zoom
 * are written to LocationPrefs in finish.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.manager.EmptyStateHelper;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.http.network.HotPointApi;
import com.talvalio.model.entity.ViolationHotPointComment;
import com.talvalio.util.CommonUtil;
import com.talvalio.widget.amap.AmapLocationSource;
import com.talvalio.widget.amap.LbsManager;
import com.talvalio.widget.amap.LbsManager.PageType;
import com.talvalio.widget.amap.MyMarker;
import com.talvalio.widget.amap.MyMarker.MarkerType;
import com.talvalio.widget.amap.ViolationPoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own view-click, marker-click and POI-search listener, so all three kinds of
 * callback run on this instance and share its fields.
 */
public class LbsMapActivity extends TaskActivity implements View.OnClickListener,
        AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener {

    /**
     * Task codes passed to executeTask and switched on in doTaskInBackground, onTaskResult and
     * onTaskError; the two values must stay distinct.
     */
    public static final int TASK_LOAD_HOTPOINTS = 10;
    public static final int TASK_LOAD_COMMENTS = 12;
    /**
     * Built in code by createMapView rather than inflated, so the starting camera can be set
     * through AMapOptions.
     */
    private com.amap.api.maps.MapView mapView;
    /**
     * Fetched once in setupMap; it stays null if map setup threw in onCreate.
     */
    private AMap aMap;

    private static final String TAG3 = "LbsMapActivity";

    /*
     * map
     */
    private UiSettings uiSettings;
    /**
     * Created once in setupMap; its onLocated callback starts the first search. searchHotPoints
     * returns early while it is null.
     */
    private AmapLocationSource locationHelper;

    /*
     * search
     */
    private PoiSearch.Query poiQuery;// POI查询条件类
    /**
     * Kept so onPoiSearched can drop results whose query does not equal the latest one.
     */
    private PoiSearch poiSearch;// POI搜索
    private PoiResult poiResult; // poi返回的结果
    /**
     * Runs the delayed search and marker-click runnables; all of its callbacks are removed in
     * onDestroy.
     */
    private Handler uiHandler;
    /**
     * Updated after every camera animation and accepted camera change; selectFilter searches here.
     * It is null until the first update, in which case the search methods fall back to the camera
     * target.
     */
    private LatLonPoint centerPoint; // 搜索中心点

    /*
     * views
     */
    private MyLocationStyle myLocationStyle;
    /**
     * Shown while a comment task runs; its tag holds the marker that task is for, which is how
     * stale comment results are recognised.
     */
    private FrameLayout loadingGlobalLayout;// 全局加载提示
    /**
     * Built on the first showLoading call and reused; it is swapped in where the active filter tab
     * was.
     */
    private FrameLayout navLoadingContainer;

    // 标题栏的顶部导航
    private LinearLayout navBarLayout;
    private TextView overspeedText;
    private TextView illegallyParkedText;
    private TextView allFilterText;
    private TextView redLightText;
    private TextView seatbeltText;
    /**
     * While locating, startLocate replaces this button with locateProgressBar; onAnimationDone
     * removes the bar again.
     */
    private ImageButton locateButton;
    private ProgressBar locateProgressBar;

    /*
     * marker info
     */
    private LinearLayout markerInfoLayout;
    /**
     * Each helper binds and toggles one half of the shared markerInfoLayout panel; exactly one
     * half is made visible per showMarkerInfo call.
     */
    private HotPointViews hotPointViews;  // 热点
    private OtherPoiViews otherPoiViews; // 其他类型POI

    /**
     * Used for the locate retry and handed to AmapLocationSource; cleared in onDestroy.
     */
    private Handler handler3 = new Handler();

    /**
     * POI results collected across result pages; cleared only when a page-0 result arrives.
     */
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();
    /**
     * Markers currently drawn; pruned by removeOutOfBoundsMarkers, emptied by clearMap and filled
     * by LbsManager.addMarkers.
     */
    private List<MyMarker> markers = new ArrayList<MyMarker>();

    private MyMarker selectedMarker = null;
    /**
     * Equal to the hot_point string for the hot-point page, which routes searches to the hot-point
     * task; otherwise the keyword for POI search, empty for TRAFFIC.
     */
    String currentCategory = "";
    /**
     * True between showLoading and hideLoading; every search entry point returns early while it is
     * set.
     */
    private boolean searching = false;

    /**
     * 64 is the value the code maps to the "all" tab; the tabs set 2, 1, 16 and 8. The task reads
     * it when it runs, not when it is queued.
     */
    private int currentFilter = 64;
    /**
     * Passed to LbsManager.addMarkers to choose between replacing the drawn markers and adding to
     * them.
     */
    private boolean replaceMarkers = true;
    /**
     * Cleared by the first post-locate search, which also re-enables the filter tabs.
     */
    private boolean firstLoad = true;
    /**
     * searchPoi always resets it to 0, so every result takes the page-0 path in onPoiSearched.
     */
    private int pageNum = 0;
    private static final int PAGE_SIZE = 30;
    /**
     * Starts true and is cleared by onLocated; the 13 s retry in startLocate fires only while it
     * is still true.
     */
    private boolean locating = true;

    /**
     * -1 means not yet measured; scrollMapToInfo computes it once from the status bar and title
     * heights.
     */
    private int infoOffset = -1;
    /**
     * Used when the intent carries no "lbsMapPageType" extra.
     */
    private PageType pageType = PageType.VIOLATION_HOTPOINT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lbs_map);
        // The extra is a string parsed by PageType.parse; the page title comes from the resulting
        // type.
        if (getIntent().hasExtra("lbsMapPageType")) {
            this.pageType = PageType.parse(getIntent()
                    .getStringExtra("lbsMapPageType"));
        }
        ((TextView) findViewById(R.id.tv_title)).setText(pageType.getName());
        // Turns off the inherited showProgress flag; loading on this screen is shown through its
        // own views.
        showProgress = false;
        uiHandler = new Handler();

        // Runs outside the try, so the views exist even when map setup fails below.
        initViews();
        try {
            // Must precede setupMap, which calls mapView.getMap().
            mapView.onCreate(savedInstanceState);// 此方法必须重写
            setupMap();
            setupListeners();
        } catch (Exception | LinkageError e) {
            LogUtils.logErrorTagged(TAG3, "地图加载失败", e);
            ToastUtils.makeShortToast("地图加载失败");
        }
    }

    private void initViews() {
        // The map view is created before the other lookups; markerInfoLayout must be assigned
        // before the two helpers bind, since both search inside it.
        mapView = createMapView();
        navBarLayout = (LinearLayout) findViewById(R.id.ll_lbs_map_nav_bar);
        locateButton = (ImageButton) findViewById(R.id.ib_do_locate);
        allFilterText = (TextView) findViewById(R.id.tv_hot_point_all);
        illegallyParkedText = (TextView) findViewById(R.id.tv_hot_point_illegally_parked);
        overspeedText = (TextView) findViewById(R.id.tv_hot_point_overspeed);
        seatbeltText = (TextView) findViewById(R.id.tv_hot_point_seatbelt);
        redLightText = (TextView) findViewById(R.id.tv_hot_point_red_light);
        markerInfoLayout = (LinearLayout) findViewById(R.id.ll_mk_info);
        hotPointViews = new HotPointViews();
        hotPointViews.bindViews();
        otherPoiViews = new OtherPoiViews();
        otherPoiViews.bindViews();
        loadingGlobalLayout = (FrameLayout) findViewById(R.id.fl_loading_global);
    }

    /**
     * The camera starts at the stored "gpsLat"/"gpsLng" and the zoom saved in finish, with the
     * literals as defaults when nothing is stored, e.g. zoom 18 on a first run.
     */
    private MapView createMapView() {
        // 地图的中心点,默认为北京天安门广场
        double lastLat = LocationPrefs.getDouble("gpsLat", 39.904989);
        double lastLng = LocationPrefs.getDouble("gpsLng", 116.405285);
        float lastZoom = LocationPrefs.getFloat2("last_map_view_status_zoom", 18.0F);
        LatLng latLng = new LatLng(lastLat, lastLng);
        AMapOptions options = new AMapOptions();
        options.camera(new CameraPosition(latLng, lastZoom, 0, 0));

        MapView mapView = new MapView(this, options);
        FrameLayout mapLayout = (FrameLayout) findViewById(R.id.fl_map);
        // -1 is MATCH_PARENT for both width and height, so the map fills the fl_map container.
        mapView.setLayoutParams(new FrameLayout.LayoutParams(
                -1, -1));
        mapLayout.addView(mapView);
        return mapView;
    }

    private void setupMap() {
        // Only the first call fetches the map and registers the marker listener; the settings
        // below are applied on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
            uiSettings = aMap.getUiSettings();
        }
        // The traffic layer is on only for the TRAFFIC page, which never runs searches.
        if (pageType == PageType.TRAFFIC) {
            aMap.setTrafficEnabled(true);
        } else {
            aMap.setTrafficEnabled(false);
        }
        uiSettings.setZoomControlsEnabled(false);// 是否显示缩放按钮
        setupLocationStyle();
        // Tabs stay disabled until the first delayed search runs and firstLoad is cleared.
        setMarkersClickable(false);

        // One callback serves both the fix animation and the no-fix path in onLocated, so onFinish
        // and onCancel share onAnimationDone.
        final AMap.CancelableCallback callback = new AMap.CancelableCallback() {

            @Override
            public void onFinish() {
                onAnimationDone();
            }

            @Override
            public void onCancel() {
                onAnimationDone();
            }

            // Removes the locate spinner, stores the new camera target as centerPoint and, unless
            // a search is running, schedules a search at the camera position 1 s later.
            private void onAnimationDone() {
                EmptyStateHelper.removeView(
                        ((ViewGroup) locateButton.getParent()),
                        locateProgressBar);
                centerPoint = LbsManager.toLatLonPoint(aMap.getCameraPosition().target);
                if (!searching) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first run re-enables the tabs and, for TRAFFIC, animates
                            // back to the saved zoom.
                            if (firstLoad) {
                                setMarkersClickable(true);
                                firstLoad = false;
                                if (pageType == PageType.TRAFFIC) {
                                    aMap.animateCamera(CameraUpdateFactory.zoomTo(
                                            LocationPrefs.getFloat2("last_map_view_status_zoom", 18.0F)));
                                }
                            }
                            // For TRAFFIC this only logs, because searchAtCamera returns before
                            // searching.
                            searchAtCamera(aMap.getCameraPosition());
                        }

                    }, 1000);
                }
            }
        };

        // Created once, so calling setupMap again keeps the same location source and callback.
        if (locationHelper == null) {
            locationHelper = new AmapLocationSource(this, aMap, handler3,
                    new AmapLocationSource.LocationCallback() {

                        @Override
                        public void onLocated(AMapLocation location) {
                            // Clearing this stops the 13 s retry from asking for another fix.
                            locating = false;
                            if (aMap != null && aMap.getCameraPosition() != null) {
                                if (location != null) {
                                    // Moves to the fix, keeps the current zoom and resets bearing
                                    // and tilt, over 400 ms; the callback then starts the search.
                                    CameraPosition loadPosition = new CameraPosition.Builder()
                                            .target(new LatLng(location.getLatitude(), location
                                                    .getLongitude())).bearing(0).tilt(0)
                                            .zoom(aMap.getCameraPosition().zoom).build();
                                    aMap.animateCamera(
                                            CameraUpdateFactory.newCameraPosition(loadPosition), 400,
                                            callback);
                                } else {
                                    // Without a fix the finish path still runs, so the search
                                    // happens at the current camera.
                                    callback.onFinish();
                                }
                            }
                        }
                    });
        }
        aMap.setLocationSource(locationHelper);// 设置定位监听
        startLocate();
        uiSettings.setCompassEnabled(false);// 是否显示指南针
        uiSettings.setScaleControlsEnabled(true);// 是否显示比例尺控件
        aMap.setOnCameraChangeListener(new com.amap.api.maps.AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition arg0) {
            }

            @Override
            public void onCameraChange(final CameraPosition position) {
                // Debounce: each change posts a check 500 ms later, and a search runs only if the
                // camera target is then unchanged, no search is running and
                // LbsManager.shouldRefresh agrees. During a drag many checks are posted, but only
                // those whose target equals the settled camera pass.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraPosition currentPosition = aMap.getCameraPosition();
                        if (position != null && currentPosition != null
                                && position.target.equals(currentPosition.target)) {
                            if (!searching
                                    && LbsManager.shouldRefresh(aMap, position)) {
                                centerPoint = LbsManager.toLatLonPoint(position.target);
                                searchAtCamera(position);
                            }
                        }
                    }
                }, 500);

            }
        });
    }

    // 自定义系统定位小蓝点
    private void setupLocationStyle() {
        // Transparent 1 px circle border with a translucent fill drawn around the custom location
        // icon.
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.img_lbs_map_my_location))
                .strokeColor(Color.TRANSPARENT).strokeWidth(1)
                .radiusFillColor(0x332EB3FF);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * 满足重新搜索条件
     */
    private void searchAtCamera(CameraPosition position) {
        // Logs before the null check, so a null position is also logged.
        LogUtils.logInfoTagged(TAG3, currentCategory + " 满足重新搜索条件");
        if (position == null) {
            return;
        }
        if (pageType == PageType.TRAFFIC) {
            return;
        }
        LatLonPoint target = LbsManager.toLatLonPoint(position.target);
        // Radius comes from LbsManager for the current zoom, so zooming out widens the search
        // area.
        int radius = LbsManager.searchRadius(aMap, position.zoom);
        // While LbsManager reports pending markers, replace is false and new results are added
        // rather than replacing existing ones.
        boolean replace = !LbsManager.hasPendingMarkers();
        // The hot-point category goes to the background task; any other category is a keyword POI
        // search.
        if (getString(R.string.hot_point).equals(currentCategory)) {
            searchHotPoints(currentFilter, target, radius, replace);
        } else {
            searchPoi(currentCategory, target, radius, replace);
        }
    }

    /**
     * 设置事件监听
     */
    private void setupListeners() {
        // Tapping empty map closes the info panel.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng arg0) {
                hideInfoWindow();
            }
        });
        // The page type fixes the category; only the default hot-point page shows the filter bar.
        switch (this.pageType) {
            case PARK:
                setNavBarVisible(false);
                currentCategory = getString(R.string.park);
                break;
            case CAR_SERVICE:
                setNavBarVisible(false);
                currentCategory = getString(R.string.car_service);
                break;
            case GAS:
                setNavBarVisible(false);
                currentCategory = getString(R.string.gas_station);
                break;
            case TRAFFIC:
                setNavBarVisible(false);
                currentCategory = "";
                break;
            default:
                setNavBarVisible(true);
                currentCategory = getString(R.string.hot_point);
                break;
        }
        locateButton.setOnClickListener(this);
        markerInfoLayout.setOnClickListener(this);
        loadingGlobalLayout.setOnClickListener(null);
        // On the hot-point page this clears the map and starts a search with the initial filter 64
        // at centerPoint (null at this point, so the camera target is used); other pages return at
        // the category check.
        selectFilter(allFilterText.getId());
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, so views below it do not move.
     */
    private void setNavBarVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.v_div).setVisibility(View.VISIBLE);
            navBarLayout.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.v_div).setVisibility(View.INVISIBLE);
            navBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps the current filter to an event string and records it; a value without a case falls back
     * to the illegally-parked string. Example: filter 16 records the seatbelt event.
     */
    private void updateHotPointTitle() {
        int title = R.string.umeng_config_lbs_hotpoint_illegally_parked;
        switch (currentFilter) {
            case 64:
                title = R.string.umeng_config_lbs_hotpoint_all;
                break;
            case 2:
                title = R.string.umeng_config_lbs_hotpoint_illegally_parked;
                break;
            case 1:
                title = R.string.umeng_config_lbs_hotpoint_over_speed;
                break;
            case 8:
                title = R.string.umeng_config_lbs_hotpoint_red_light;
                break;
            case 16:
                title = R.string.umeng_config_lbs_hotpoint_seatbelt;
                break;
            case 32:
                title = R.string.umeng_config_lbs_hotpoint_other;
                break;
        }
        recordEvent(title);
    }

    private void startLocate() {
        // Marks locating so onLocated and the timed retry can tell whether a fix is still pending.
        locating = true;
        uiSettings.setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        // replaceView returns the inserted view, so the cast gives the spinner that later sits in
        // the button's place.
        locateProgressBar = (ProgressBar) EmptyStateHelper.replaceView(locateButton,
                new ProgressBar(LbsMapActivity.this));
        locateProgressBar.setId(R.id.view_pb_do_locate);
        locateProgressBar.setOnClickListener(null);
        locateProgressBar.setBackgroundResource(R.drawable.pb_shape_tab2_fragment_loading_do_locate);
        int p2 = DisplayUtils.dpToPx(this, 8);
        locateProgressBar.setPadding(p2, p2, p2, p2);
        // Layout params may be missing depending on how replaceView inserted the spinner, hence
        // the null check.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) locateProgressBar.getLayoutParams();
        if (params != null) {
            int m4 = DisplayUtils.dpToPx(this, 4);
            params.setMargins(m4, m4, m4, m4);
        }
        // If no fix has arrived 13 s later, the source is asked to locate again; each startLocate
        // call schedules one retry.
        handler3.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (locating) {
                    locationHelper.locateNow();
                }
            }
        }, 13000);
    }

    private void searchPoi(String content, LatLonPoint target, int radius,
                           boolean replaceOld) {
        // Assigned before the busy check, so a skipped call still changes the flag used by the
        // running search's callback.
        this.replaceMarkers = replaceOld;
        if (searching) {
            LogUtils.logInfo("当前已有任务正在搜索中，当前任务取消");
            return;
        }
        // From here on searching is true, so every early return below must call hideLoading.
        showLoading();
        LogUtils.logInfo(content + " 异步搜索开始");
        // The query is bound to the city code of the last fix; with no fix there is no search.
        if (AmapLocationSource.lastLocation == null) {
            hideLoading();
            LogUtils.logInfo("异步搜索结束，获取不到用户所在城市");
            return;
        }
        poiQuery = new PoiSearch.Query(content, "",
                AmapLocationSource.lastLocation.getCityCode());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个
        // 参数表示poi搜索区域(空字符串代表全国)
        poiQuery.setPageSize(PAGE_SIZE);// 设置每页最多返回多少条poiitem
        pageNum = 0;
        poiQuery.setPageNum(pageNum);// 设置查第一页
        // A null target falls back to the current camera target.
        if (target == null) {
            target = LbsManager.toLatLonPoint(aMap.getCameraPosition().target);
        }
        if (target != null) {
            poiSearch = new PoiSearch(this, poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            // Bounds the search to a circle of the given radius around the target.
            PoiSearch.SearchBound bound = new PoiSearch.SearchBound(target, radius, true);
            poiSearch.setBound(bound);
            poiSearch.searchPOIAsyn();// 异步搜索
            // Records this center and radius in LbsManager, as the hot-point task does after
            // fetching.
            LbsManager.saveSearchPoint(target.getLatitude(), target.getLongitude(), radius);
        }
    }

    private void searchHotPoints(int filter, LatLonPoint target, int radius, boolean replaceOld) {
        this.replaceMarkers = replaceOld;
        // No search before the location source exists.
        if (locationHelper == null) {// 定位未成功
            return;
        }
        if (searching) {// 当前已有搜索任务
            return;
        }
        if (target == null) {
            target = LbsManager.toLatLonPoint(aMap.getCameraPosition().target);
        }
        // The map must have been measured; otherwise the call does nothing, without showing
        // loading.
        if (target != null && mapView != null
                && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            showLoading();
            // The parameter order, target then radius, is what doTaskInBackground reads back.
            executeTask(TASK_LOAD_HOTPOINTS, new Object[]{target, radius});
        }
    }

    private void showLoading() {
        // Built once and sized to the "all" tab, so the spinner occupies a tab's footprint
        // wherever it is swapped in.
        if (navLoadingContainer == null) {
            ProgressBar progressBar = new ProgressBar(this);
            navLoadingContainer = new FrameLayout(this);
            navLoadingContainer.setId(R.id.view_pb_nav_container);
            navLoadingContainer.addView(progressBar);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    -2, -2);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = allFilterText.getWidth();
            layoutParams.height = allFilterText.getHeight();
            progressBar.setLayoutParams(layoutParams);

            progressBar.setBackgroundResource(R.drawable.pb_shape_tab2_fragment_loading_nav);
            int p4 = DisplayUtils.dpToPx(this, 16);
            progressBar.setPadding(p4, p4, p4, p4);
        }
        // The spinner replaces the tab matching the current filter; a value without a tab leaves
        // the tabs unchanged.
        if (currentFilter == 64) {
            EmptyStateHelper.replaceView(allFilterText, navLoadingContainer);
        } else if (currentFilter == 2) {
            EmptyStateHelper.replaceView(illegallyParkedText, navLoadingContainer);
        } else if (currentFilter == 1) {
            EmptyStateHelper.replaceView(overspeedText, navLoadingContainer);
        } else if (currentFilter == 16) {
            EmptyStateHelper.replaceView(seatbeltText, navLoadingContainer);
        } else if (currentFilter == 8) {
            EmptyStateHelper.replaceView(redLightText, navLoadingContainer);
        }
        setMarkersClickable(false);
        // Set last; this is the flag the search methods and callbacks check.
        searching = true;
    }

    private void hideLoading() {
        // Removes the spinner only if it is attached, so calling this without a prior showLoading
        // is harmless.
        if (navLoadingContainer != null
                && navLoadingContainer.getParent() != null) {
            EmptyStateHelper.removeView(((ViewGroup) navLoadingContainer
                    .getParent()), navLoadingContainer);
        }
        setMarkersClickable(true);
        searching = false;
    }

    /**
     * Despite the name, toggles clickability of the five filter tabs only; map markers are
     * unaffected.
     */
    private void setMarkersClickable(boolean clickable) {
        allFilterText.setClickable(clickable);
        illegallyParkedText.setClickable(clickable);
        overspeedText.setClickable(clickable);
        seatbeltText.setClickable(clickable);
        redLightText.setClickable(clickable);
    }

    private void clearMap() {
        hideInfoWindow();
        // The true flag asks AMap to keep the my-location layer while removing markers.
        aMap.clear(true);
        markers.clear();
        selectedMarker = null;
    }

    /**
     * 将不再范围的marker移除
     */
    private void removeOutOfBoundsMarkers() {
        // Markers outside the visible region are removed before new results are added.
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        if (bounds == null) {
            return;
        }
        // Collected first and removed after the loop, because removing from markers while
        // iterating it would throw.
        List<MyMarker> outers = new ArrayList<MyMarker>();
        for (MyMarker marker : markers) {
            if (!bounds
                    .contains(LbsManager.toLatLng(marker.getPoiItem().getLatLonPoint()))) {
                marker.removeMarker();
                outers.add(marker);
            }
        }
        markers.removeAll(outers);
    }

    /**
     * Returns whether the panel was visible. The selected marker is deselected on the map but
     * selectedMarker keeps its reference, so loadComments(null) can reuse it later.
     */
    public boolean hideInfoWindow() {
        boolean hasShowing = false;
        if (markerInfoLayout.getVisibility() == View.VISIBLE) {
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            markerInfoLayout.startAnimation(fadeOut);

            markerInfoLayout.setVisibility(View.GONE);
            hasShowing = true;
        }

        if (selectedMarker != null) {
            selectedMarker.setSelected(false, aMap);
        }
        return hasShowing;
    }

    /**
     * Null markers or ones without a type are ignored; hot points wait for their comment, other
     * types show the panel at once.
     */
    private void onMarkerSelected(MyMarker marker) {
        if (marker == null) {
            return;
        }
        MarkerType type = marker.getType();
        if (type == null) {
            return;
        }
        hideInfoWindow();
        selectedMarker = marker;
        if (type == MarkerType.HOT_POINT) {
            loadComments(marker);
        } else {
            showMarkerInfo(marker, null);
        }
    }

    /**
     * A null marker means reuse selectedMarker, as after returning from the comment page. The
     * overlay tag marks which marker the result must belong to.
     */
    public void loadComments(MyMarker marker) {
        loadingGlobalLayout.setVisibility(View.VISIBLE);
        if (marker == null) {
            marker = selectedMarker;
        }
        loadingGlobalLayout.setTag(marker);
        executeTask(TASK_LOAD_COMMENTS, new Object[]{marker});
    }

    /**
     * Scrolls so the marker is not hidden under the title bar and panel. Example: infoOffset 120,
     * panel 300, 8 dp = 24 gives top 444; a marker at y 200 gives scrollBy(0, -244), moving the
     * map content down until the marker sits at y 444.
     */
    private void scrollMapToInfo() {
        if (selectedMarker == null) {
            return;
        }
        if (infoOffset == -1) {
            int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
            // Measured once and cached, on the assumption that status bar and title heights do not
            // change.
            this.infoOffset = statusBarHeight + findViewById(R.id.in_title).getHeight();
        }
        int top = infoOffset + markerInfoLayout.getHeight()
                + DisplayUtils.dpToPx(this, 8);
        Point point = aMap.getProjection().toScreenLocation(
                selectedMarker.getMarker().getPosition());
        if (point != null && point.y < top) {
            aMap.animateCamera(CameraUpdateFactory.scrollBy(0, -(top - point.y)));
        }
    }

    /**
     * The parameter shadows the selectedMarker field; the field is set earlier in
     * onMarkerSelected.
     */
    private void showMarkerInfo(MyMarker selectedMarker, ViolationHotPointComment comment) {
        if (selectedMarker == null) {
            return;
        }
        selectedMarker.setSelected(true, aMap);
        MarkerType type = selectedMarker.getType();
        if (type == null) {
            return;
        }
        if (type == MarkerType.HOT_POINT) {
            hotPointViews.setVhpVisible(true);
            otherPoiViews.setOtherPoiVisible(false);
            // Hot-point markers carry ViolationPoiItem objects, which supply the batch fields
            // below.
            ViolationPoiItem poiItem = (ViolationPoiItem) selectedMarker.getPoiItem();

            String addr = poiItem.getSnippet();
            if (TextUtils.isEmpty(addr)) {
                hotPointViews.vhpAddrText.setVisibility(View.GONE);
            } else {
                hotPointViews.vhpAddrText.setText(addr);
                hotPointViews.vhpAddrText.setVisibility(View.VISIBLE);
            }
            // The batch label and count are shown only when both are present and the count is
            // positive.
            String updateTime = poiItem.getBatchNo();
            int count = poiItem.getBatchCount();
            if (!TextUtils.isEmpty(updateTime) && count > 0) {// 最近多少时间段内
                hotPointViews.countIndexText.setText(
                        getString(R.string.batch, updateTime));
                hotPointViews.countText.setText(count + "");
                hotPointViews.violationLayout.setVisibility(View.VISIBLE);
            } else {
                hotPointViews.violationLayout.setVisibility(View.GONE);
            }

            String type1 = selectedMarker.getViolationText();
            if (TextUtils.isEmpty(type1)) {
                hotPointViews.vhpTypeText.setVisibility(View.GONE);
            } else {
                hotPointViews.vhpTypeText.setText(type1);
                hotPointViews.vhpTypeText.setVisibility(View.VISIBLE);
            }
            // A null comment, as after a failed comment task, hides the comments area.
            bindComments(comment);
        } else {
            hotPointViews.setVhpVisible(false);
            otherPoiViews.setOtherPoiVisible(true);
            String snippet = selectedMarker.getPoiItem().getSnippet();
            if (TextUtils.isEmpty(snippet)) {
                otherPoiViews.addrLayout.setVisibility(View.GONE);
            } else {
                otherPoiViews.addrText.setText(snippet);
                otherPoiViews.addrLayout.setVisibility(View.VISIBLE);
            }
            String title = selectedMarker.getPoiItem().getTitle();
            if (TextUtils.isEmpty(title)) {
                otherPoiViews.nameText.setVisibility(View.GONE);
            } else {
                otherPoiViews.nameText.setText(title);
                otherPoiViews.nameText.setVisibility(View.VISIBLE);
            }

            // Without a phone number the extra line is built from type, website and email, each
            // followed by a tab, then trimmed; it is hidden if nothing remains. Example: only a
            // type "Gas" gives "Gas".
            String telephone = selectedMarker.getPoiItem().getTel();
            if (TextUtils.isEmpty(telephone)) {
                otherPoiViews.telText.setVisibility(View.GONE);
                StringBuilder sBuilder = new StringBuilder();
                String typeDes = selectedMarker.getPoiItem().getTypeDes();
                if (!TextUtils.isEmpty(typeDes)) {
                    sBuilder.append(typeDes).append("\t");
                }
                String website = selectedMarker.getPoiItem().getWebsite();
                if (!TextUtils.isEmpty(website)) {
                    sBuilder.append("网址：" + website).append("\t");
                }
                String email = selectedMarker.getPoiItem().getEmail();
                if (!TextUtils.isEmpty(email)) {
                    sBuilder.append("邮箱：" + email);
                }
                if (sBuilder.toString().trim().length() > 0) {
                    otherPoiViews.otherText.setText(sBuilder.toString().trim());
                    otherPoiViews.otherText.setVisibility(View.VISIBLE);
                } else {
                    otherPoiViews.otherText.setVisibility(View.GONE);
                }
            } else {
                // Semicolons between numbers become two spaces; onClick builds its tel: URI from
                // this displayed text.
                otherPoiViews.telText.setText(telephone.replace(";", "  "));
                otherPoiViews.telText.setVisibility(View.VISIBLE);
                otherPoiViews.otherText.setVisibility(View.GONE);
            }
            // The navigation button reads its POI from this tag.
            otherPoiViews.navigationButton.setTag(selectedMarker.getPoiItem());
        }
        if (markerInfoLayout.getVisibility() == View.GONE) {
            markerInfoLayout.setVisibility(View.VISIBLE);
        }
        // The scroll waits for the fade-in to end so the panel's height is measured.
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollMapToInfo();
            }
        });
        markerInfoLayout.startAnimation(fadeIn);
    }

    private void bindComments(ViolationHotPointComment comment) {
        if (comment == null) {
            hotPointViews.commentsLayout.setVisibility(View.GONE);
        } else {
            hotPointViews.commentsLayout.setVisibility(View.VISIBLE);
            // The URL stored here is what the comment buttons in onClick open.
            markerInfoLayout.setTag(comment.getCommentURL());
            // The count is compared as the string "0"; any other value, including null, shows the
            // content branch.
            if ("0".equals(comment.getCommentCount())) {
                hotPointViews.commentsContentLayout.setVisibility(View.GONE);
                hotPointViews.commentsEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                hotPointViews.commentsContentLayout.setVisibility(View.VISIBLE);
                hotPointViews.commentsEmptyLayout.setVisibility(View.GONE);
                hotPointViews.userNameText.setText(comment.getCommentator() + ":");
                // The comment text is rendered as HTML.
                hotPointViews.commentContentText.setText(Html.fromHtml(comment.getComment()));
            }
        }
    }

    public boolean isInfoShowing() {
        return markerInfoLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Replays a marker click 1 s later through onMarkerClick and then calls the optional callback.
     */
    private void runMarkerClick(final Marker marker,
                                final OnFinishListener callback) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onMarkerClick(marker);
                if (callback != null) {
                    callback.onFinish();
                }
            }

        }, 1000);
    }

    /**
     * Returns true and deselects the marker only when the comment overlay was showing; used by the
     * back key and the comment-task error path.
     */
    private boolean hideGlobalLoading() {
        if (loadingGlobalLayout.getVisibility() == View.VISIBLE) {
            if (selectedMarker != null) {
                selectedMarker.setSelected(false, aMap);
            }
            loadingGlobalLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        // The map view needs the activity's lifecycle calls forwarded to it.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // Saves the camera target and zoom; createMapView and the TRAFFIC first load read the
        // saved zoom back.
        if (aMap != null) {
            // 退出地图时保存地图状态
            CameraPosition cameraPosition = aMap.getCameraPosition();
            if (cameraPosition != null) {
                LatLng lastTarget = cameraPosition.target;
                if (lastTarget != null) {
                    LocationPrefs.putDouble(
                            "last_map_view_status_lat", lastTarget.latitude);
                    LocationPrefs.putDouble(
                            "last_map_view_status_lng", lastTarget.longitude);
                }
                LocationPrefs.putFloat2(
                        "last_map_view_status_zoom", cameraPosition.zoom);
            }
        }
        super.finish();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        // Pending runnables are removed before the map is destroyed, so none can touch it
        // afterwards.
        handler3.removeCallbacksAndMessages(null);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        mapView.onDestroy();
        LbsManager.release();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.event_cxyapp_p_global_lbsMap);
    }

    // -----------------------------地图回调实现---------------------------------------

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Deselects the previous marker before the new one is looked up.
        if (selectedMarker != null) {
            selectedMarker.setSelected(false, aMap);
        }
        // Only markers held in the markers list are handled; any other marker click is consumed
        // without effect.
        MyMarker findMarker = MyMarker.findMarker(marker, markers);
        if (findMarker != null) {
            onMarkerSelected(findMarker);
        }
        // Returning true consumes the click, so the map skips its default marker behaviour.
        return true;
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int resultCode) {
        // Results are dropped unless MainActivity.isRunning is set.
        if (!MainActivity.isRunning) {
            return;
        }
        LogUtils.logInfo("异步搜索结束，code=" + resultCode);
        if (resultCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A result for an older query is ignored but still reaches hideLoading at the end.
                if (result.getQuery().queryEquals(poiQuery)) {// 是否是同一条
                    poiResult = result;
                    ArrayList<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if (poiItems != null && poiItems.size() > 0) {
                        // searchPoi always uses page 0, so each result replaces the collected
                        // list.
                        if (pageNum == 0) {
                            this.poiItems.clear();
                        } else {
                            replaceMarkers = false;
                        }
                        this.poiItems.addAll(poiItems);
                        // Defaults to the park type; the PARK page's category is R.string.park,
                        // which matches none of the branches, so it keeps this default.
                        MarkerType type = MarkerType.PARK;
                        int unselectedMarkerRes = R.drawable.img_lbs_map_mark_park;
                        if (getString(R.string.car_service).equals(currentCategory)) {
                            type = MarkerType.CAR_SERVICE;
                            unselectedMarkerRes = R.drawable.img_lbs_map_mark_4s;
                        } else if (getString(R.string.parking_lot).equals(currentCategory)) {
                            type = MarkerType.PARK;
                            unselectedMarkerRes = R.drawable.img_lbs_map_mark_park;
                        } else if (getString(R.string.gas_station).equals(currentCategory)) {
                            type = MarkerType.GAS_STATION;
                            unselectedMarkerRes = R.drawable.img_lbs_map_mark_gas_station;
                        }
                        removeOutOfBoundsMarkers();

                        // Loading is released in the addMarkers callback, which is why this branch
                        // returns before the hideLoading below.
                        LbsManager.addMarkers(LbsMapActivity.this, this.poiItems, aMap, markers,
                                type, 0, unselectedMarkerRes, R.drawable.img_lbs_map_mark_selected,
                                replaceMarkers, new OnFinishListener() {
                                    @Override
                                    public void onFinish() {
                                        hideLoading();
                                        LogUtils.logDebugTagged("--->", "释放加载中提示");
                                    }
                                });
                        // 加载提示在标记添加完成后释放
                        return;
                    } else {
                        // An empty page shows no_result and falls through to hideLoading.
                        ToastUtils.showShortRes(this, R.string.no_result);
                        LogUtils.logErrorNamed(TAG3, "高德地图：" + getString(R.string.no_result));
                    }
                }
            } else {
                ToastUtils.showShortRes(this, R.string.no_result);
                LogUtils.logErrorNamed(TAG3, "高德地图：" + getString(R.string.no_result));
            }
        } else if (resultCode == 1802
                || resultCode == 1804
                || resultCode == 1806) {
            ToastUtils.showShortRes(this, R.string.error_network);
            LogUtils.logErrorNamed(TAG3, "高德地图：" + getString(R.string.error_network));
        } else if (resultCode == 1009) {// key错误
            ToastUtils.showShortRes(this, R.string.fail_to_search);
            LogUtils.logErrorNamed(TAG3, "高德地图：" + getString(R.string.error_key));
        } else {
            ToastUtils.showShortRes(this, R.string.fail_to_search);
            LogUtils.logErrorNamed(TAG3, getString(R.string.error_other) + resultCode);
        }
        // Every path that does not hand off to addMarkers ends here, so searching is always reset.
        hideLoading();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {
        if (resultCode == 1000) {
            MyMarker findMarker = MyMarker.findMarkerByPoi(poiItem, markers);
            onMarkerSelected(findMarker);
        }
    }

    @Override
    public void onClick(View v) {
        // The fast-click guard covers every click this listener handles.
        if (CommonUtil.isFastClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.ib_do_locate) {
            startLocate();

        } else if (i == R.id.ll_mk_info) {   // 空白处点击
            hideInfoWindow();

        } else if (i == R.id.tv_hot_point_all) {
            // Each tab stores its filter code before selectFilter, which reads currentFilter.
            currentFilter = 64;
            selectFilter(v.getId());

        } else if (i == R.id.tv_hot_point_illegally_parked) {
            currentFilter = 2;
            selectFilter(v.getId());

        } else if (i == R.id.tv_hot_point_overspeed) {
            currentFilter = 1;
            selectFilter(v.getId());

        } else if (i == R.id.tv_hot_point_seatbelt) {
            currentFilter = 16;
            selectFilter(v.getId());

        } else if (i == R.id.tv_hot_point_red_light) {
            currentFilter = 8;
            selectFilter(v.getId());

        } else if (i == R.id.tv_info_tel) {
            // Opens the dialer with the number as displayed, without placing a call.
            Uri uri = Uri.parse("tel:" + otherPoiViews.telText.getText());
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        } else if (i == R.id.ll_toolbar_left) {

            finish();

        } else if (i == R.id.ll_comments_empty
                || i == R.id.tv_comment_add
                || i == R.id.tv_comment_more) {
            // The comment buttons open the URL stored by bindComments; request code 121 makes
            // onActivityResult reload comments on return.
            recordEvent(R.string.umeng_event_hot_point_comment);
            String commentURL = (String) markerInfoLayout.getTag();
            if (!TextUtils.isEmpty(commentURL)) {
                WebviewManager.openUrlForResult(this, commentURL, 121);
            }
        }
    }

    /**
     * 选中筛选条件
     */
    private void selectFilter(@IdRes int filterId) {
        // Filters apply only to the hot-point category.
        if (!getString(R.string.hot_point).equals(currentCategory)) {
            LogUtils.logInfoTagged("--->", "不是违章热点");
            return;
        }
        hideInfoWindow();
        // The map is cleared before searching, so a skipped search (one already running) leaves it
        // empty.
        clearMap();// 清除上次筛选结果
        updateHotPointTitle();
        updateFilterSelection(filterId);
        // Uses a fixed 1500 radius and replace=true, unlike searchAtCamera, which derives both.
        searchHotPoints(currentFilter, centerPoint, 1500, true);
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Back first closes the info panel, then the comment overlay, and only then falls to the
        // base handling.
        if (isInfoShowing()) {
            this.hideInfoWindow();
            return true;
        }
        if (hideGlobalLoading()) {
            return true;
        }
        return super.handleKeyEvent(event);
    }

    /**
     * Exactly one tab, the one whose id matches, ends up selected.
     */
    private void updateFilterSelection(@IdRes int selectedId) {
        allFilterText.setSelected(selectedId == allFilterText.getId());
        illegallyParkedText.setSelected(selectedId == illegallyParkedText.getId());
        overspeedText.setSelected(selectedId == overspeedText.getId());
        seatbeltText.setSelected(selectedId == seatbeltText.getId());
        redLightText.setSelected(selectedId == redLightText.getId());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the comment page reloads comments for the still-referenced
        // selectedMarker.
        if (requestCode == 121) {
            loadComments(null);
        }
    }

    @Override
    protected Object doTaskInBackground(int taskCode, Object[] param) throws NormalException {
        switch (taskCode) {
            case TASK_LOAD_HOTPOINTS:
                LatLonPoint target = (LatLonPoint) param[0];
                // The filter comes from the field when the task runs; the search point is recorded
                // only after the fetch succeeds.
                List<ViolationPoiItem> points = HotPointApi.getViolationPoints(
                        target, (Integer) param[1], PAGE_SIZE, currentFilter);
                LbsManager.saveSearchPoint(target.getLatitude(), target.getLongitude(), (Integer) param[1]);
                return points;
            case TASK_LOAD_COMMENTS:
                MyMarker marker = (MyMarker) param[0];
                // A null marker yields a null result, which showMarkerInfo treats as no comment.
                if (marker != null) {  // 加载热点详情
                    return HotPointApi.getLatestComment(marker.getPoiId(),
                            marker.getMarker().getSnippet(), "", 1);
                }
                return null;
        }

        return super.doTaskInBackground(taskCode, param);
    }

    @Override
    protected void onTaskResult(int taskCode, Object[] param, Object result) throws NormalException {
        super.onTaskResult(taskCode, param, result);
        switch (taskCode) {
            case TASK_LOAD_HOTPOINTS:
                // Loading is released before markers are added, unlike the POI path, which waits
                // for addMarkers.
                hideLoading();
                List points = (List) result;
                if (points != null && points.size() > 0) {
                    removeOutOfBoundsMarkers();
                    // Icons depend on the filter: index 0 for unselected markers, index 1 for
                    // selected ones, matching the addMarkers parameter order.
                    int[] iconResIds = MyMarker.getIconResIds(currentFilter);
                    LbsManager.addMarkers(this, points, aMap, markers,
                            MarkerType.HOT_POINT, currentFilter, iconResIds[0],
                            iconResIds[1], replaceMarkers, null);
                }
                break;
            case TASK_LOAD_COMMENTS:
                MyMarker marker = (MyMarker) param[0];
                MyMarker expectedMarker = (MyMarker) loadingGlobalLayout.getTag();
                // The comment is shown only if the overlay still tags the same marker id and is
                // still visible; a newer click or the back key makes this result stale.
                boolean shouldSetInfo = expectedMarker != null && marker != null
                        && expectedMarker.getMarkerId().equals(marker.getMarkerId());
                if (shouldSetInfo && loadingGlobalLayout.getVisibility() == View.VISIBLE) {
                    loadingGlobalLayout.setVisibility(View.GONE);
                    loadingGlobalLayout.setTag(null);
                    showMarkerInfo(marker, ((ViolationHotPointComment) result));
                }
                break;
        }
    }

    @Override
    protected void onTaskError(int taskCode, Object[] param, Exception e) {
        switch (taskCode) {
            // On failure the panel still opens, without comments, if the overlay is still waiting
            // for this marker.
            case TASK_LOAD_COMMENTS:
                MyMarker marker = (MyMarker) param[0];
                MyMarker expectedMarker = (MyMarker) loadingGlobalLayout.getTag();
                boolean shouldSetInfo = expectedMarker != null && marker != null
                        && expectedMarker.getMarkerId().equals(marker.getMarkerId());
                if (shouldSetInfo && hideGlobalLoading()) {
                    showMarkerInfo(marker, null);
                }
                break;
            case TASK_LOAD_HOTPOINTS:
                // Releases the tab spinner and the searching flag so later searches can run.
                hideLoading();
        }
        // Every failure, whichever task, ends with a toast of the exception message.
        if (e != null) {
            ToastUtils.showShort(this, e.getMessage());
            LogUtils.logErrorThrowable(getClass().getSimpleName(), e);
        }
    }

    /**
     * Holds the hot-point half of the info panel; its views are looked up inside markerInfoLayout.
     */
    class HotPointViews {
        // 违章热点信息 start
        private LinearLayout vhpLayout;
        private TextView vhpAddrText;

        private LinearLayout violationLayout;
        private TextView countText;
        private TextView countIndexText;
        private TextView vhpTypeText;

        private LinearLayout commentsLayout;
        private LinearLayout commentsContentLayout;
        private TextView userNameText;
        private TextView commentContentText;
        private LinearLayout commentsEmptyLayout;

        // 违章热点信息 end

        private void bindViews() {
            // Looks up each view inside markerInfoLayout, which initViews assigns before calling
            // this.
            vhpLayout = (LinearLayout) markerInfoLayout.findViewById(R.id.ll_vhp);
            vhpAddrText = (TextView) markerInfoLayout.findViewById(R.id.tv_info_vhp_addr);
            violationLayout = (LinearLayout) markerInfoLayout.findViewById(R.id.ll_info_violation);
            countText = (TextView) markerInfoLayout.findViewById(R.id.tv_info_count);
            countIndexText = (TextView) markerInfoLayout.findViewById(R.id.tv_info_count_index);
            vhpTypeText = (TextView) markerInfoLayout.findViewById(R.id.tv_info_vhp_type);
            commentsLayout = (LinearLayout) markerInfoLayout.findViewById(R.id.ll_comments);
            commentsContentLayout = (LinearLayout) markerInfoLayout.findViewById(R.id.ll_comments_content);
            userNameText = (TextView) markerInfoLayout.findViewById(R.id.tv_user_name);
            commentContentText = (TextView) markerInfoLayout.findViewById(R.id.tv_comment_content);
            commentsEmptyLayout = (LinearLayout) markerInfoLayout.findViewById(R.id.ll_comments_empty);
        }

        private void setVhpVisible(boolean visible) {
            vhpLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds the panel half used for park, car-service and gas-station POIs.
     */
    class OtherPoiViews {
        private LinearLayout otherPoiLayout;
        private LinearLayout addrLayout;
        private TextView addrText;
        private TextView nameText;
        private TextView telText;
        private TextView otherText;
        private TextView navigationButton;

        public void bindViews() {
            otherPoiLayout = (LinearLayout) markerInfoLayout.findViewById(R.id.ll_other_poi);
            addrLayout = (LinearLayout) markerInfoLayout.findViewById(R.id.ll_addr);
            addrText = (TextView) markerInfoLayout.findViewById(R.id.tv_info_addr);
            nameText = (TextView) markerInfoLayout.findViewById(R.id.tv_info_name);
            telText = (TextView) markerInfoLayout.findViewById(R.id.tv_info_tel);
            otherText = (TextView) markerInfoLayout.findViewById(R.id.tv_info_other);
            navigationButton = (TextView) markerInfoLayout.findViewById(R.id.tv_navigation);
            // setFlags replaces every paint flag with underline alone, so anti-aliasing is turned
            // back on next.
            telText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            telText.getPaint().setAntiAlias(true);// 抗锯齿

            navigationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The POI comes from the tag set in showMarkerInfo; with no tag the click does
                    // nothing.
                    PoiItem poiItem = (PoiItem) view.getTag();
                    if (poiItem == null) {
                        return;
                    }
                    boolean success = true;
                    try {
                        // Any exception from starting navigation is logged and turned into the
                        // open_sys_map_failed toast.
                        LbsManager.navigateTo(LbsMapActivity.this, poiItem);
                    } catch (Exception e) {
                        LogUtils.logError(e.getMessage());
                        success = false;
                    }
                    if (!success) {
                        ToastUtils.makeShortToastRes(R.string.open_sys_map_failed);
                    }
                }
            });
        }

        private void setOtherPoiVisible(boolean visible) {
            // Toggled against HotPointViews.setVhpVisible, so only one half of the panel shows.
            otherPoiLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
