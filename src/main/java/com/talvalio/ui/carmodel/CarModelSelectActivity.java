/*
 * Lets the user pick a car model in two steps, first a brand from an indexed list and then a model
 * from a panel of groups for that brand, and returns the choice to the caller. Loading runs as
 * numbered background tasks. doTaskInBackground picks the local cache or the network, onTaskResult
 * copies results into the two lists shared with the adapters and refreshes them, and onTaskError
 * falls back to a cache-only task for the same step. Brand loading starts in onCreate. Model
 * loading starts on a brand click, which remembers the brand name so the fallback can reuse it.
 */
package com.talvalio.ui.carmodel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarinor.applib.dialog.TipManager;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactListViewImpl;
import com.drarinor.applib.widget.thirdparty.contactlist.IndexScroller;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.manager.EmptyStateHelper;
import com.talvalio.http.network.CarApi;
import com.talvalio.model.CarBrand;
import com.talvalio.model.CarModel;
import com.talvalio.model.manager.CarModelSelectManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CarModelSelectActivity extends TaskActivity {
    /**
     * Network-or-cache tasks; on failure each one hands off to its cache-only partner below.
     */
    public static final int TASK_LOAD_BRANDS = 10;
    public static final int TASK_LOAD_MODELS = 11;
    /**
     * Cache-only fallbacks started from onTaskError; their results also report the stored error
     * message.
     */
    public static final int TASK_CACHED_BRANDS = 12;
    public static final int TASK_CACHED_MODELS = 13;
    //缓存过期时间
    private static final int CACHE_EXPIRE_MILLIS = 24 * 60 * 60 * 1000;

    private ContactListViewImpl brandListView;
    private RelativeLayout modelPanel;
    private ExpandableListView modelListView;

    private CarBrandAdapter brandAdapter;
    private CarModelExpandableAdapter modelAdapter;

    /**
     * Passed to the brand adapter by reference and refilled in place, never replaced, so the
     * adapter keeps seeing it.
     */
    private List<ContactItem> brandItems = new ArrayList<>();
    private boolean indexVisible = false;
    /**
     * Shared the same way with the model adapter, which sorts it in place on each refresh.
     */
    private List<Map<String, Object>> modelGroups = new ArrayList<>();

    /**
     * Message of the last failed task, shown by the cache-only fallbacks.
     */
    private String errorMessage;

    private String carId;//车辆id

    /**
     * Set on each brand click; the name is kept so the model fallback task can read the cache by
     * brand name.
     */
    protected String selectedBrandId;//已经选中的品牌
    protected String selectedBrandName;//已经选中的品牌

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getResources().getString(R.string.activity_car_model_select);
        this.setPageInfo(this, title);
        setContentView(R.layout.activity_car_model_select);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);


        Intent intent = getIntent();
        // The optional car id is only echoed back in the result when present.
        if (intent.hasExtra("carId")) {
            this.carId = intent.getStringExtra("carId");
        }

        // Views must be bound before the adapters are attached, and the adapters attached before
        // the first load task fills them.
        bindViews();
        setupAdapters();

        executeTask(TASK_LOAD_BRANDS);
    }

    private void bindViews() {
        brandListView = (ContactListViewImpl) findViewById(R.id.listview);
        modelPanel = (RelativeLayout) findViewById(R.id.rl_car_model);
        modelListView = (ExpandableListView) findViewById(R.id.elv_car_model);
    }

    private void setupAdapters() {
        // Adapters are created only once and keep their lists, so repeated calls only rewire views
        // and listeners.
        if (brandAdapter == null) {
            brandAdapter = new CarBrandAdapter(this, R.layout.item_carbrandselect_adapter_carbrand, brandItems);
            brandAdapter.setIndexVisible(indexVisible);
        }
        brandListView.setFastScrollEnabled(true);
        brandListView.setAdapter(brandAdapter);
        brandListView.getScroller().setShowMode(IndexScroller.IndexShowMode.ALWAYS);
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CarBrandItem item = (CarBrandItem) brandAdapter.getItem(position);
                // An empty id or "-1" stands for the catch-all brand: a generated other model is
                // returned at once, without loading models.
                if (TextUtils.isEmpty(item.getBrandId()) || "-1".equals(item.getBrandId())) {
                    returnSelectedModel(CarModelSelectManager.genOtherCarModel());
                    return;
                }
                selectedBrandId = item.getBrandId();
                selectedBrandName = item.getBrandName();
                // Both id and name go to the task: the id for the network query and the name for
                // cache lookups.
                executeTask(TASK_LOAD_MODELS, selectedBrandId, selectedBrandName);
            }
        });

        if (modelAdapter == null) {
            modelAdapter = new CarModelExpandableAdapter(this, modelGroups);
        }
        modelListView.setAdapter(modelAdapter);
        //去掉分组指示器
        modelListView.setGroupIndicator(null);
        /**
         * 点击车型后返回选中的车型
         */
        modelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                CarModel item = (CarModel) modelAdapter.getChild(groupPosition, childPosition);
                returnSelectedModel(item);
                return true;
            }
        });

        modelPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any click that reaches the panel view itself closes it.
                setModelPanelVisible(false);
            }
        });
    }

    private void returnSelectedModel(CarModel carModel) {
        String modelId = carModel.getModelId();
        String fullModel = carModel.getFullModel();
        Intent intent = new Intent();
        // The car id is echoed only when the screen was opened with one.
        if (!TextUtils.isEmpty(this.carId)) {
            intent.putExtra("carId", this.carId);
        }
        intent.putExtra("modelId", modelId);
        intent.putExtra("fullModel", fullModel);

        // Returns result code 1000 with the model id and full model name, then closes the
        // activity.
        setResult(1000, intent);
        finish();
    }

    /**
     * 把品牌对象数组包装成品牌Item数组
     */
    private List<CarBrandItem> toBrandItems(List<CarBrand> brands) {
        List<CarBrandItem> result = new ArrayList<>();

        for (CarBrand brand : brands) {
            // Null entries are skipped, so the result may be shorter than the input.
            if (brand == null) {
                continue;
            }

            String itemId = brand.getBrandId();
            String itemName = brand.getBrand();
            String pinyin = brand.getBrandCode();
            String fullBrand = brand.getFullBrand();
            String brandLogo = brand.getLogoUrl();

            // Each non-null brand maps field by field: id, name, code, full name and logo URL.
            CarBrandItem item = new CarBrandItem(itemId, itemName, pinyin, fullBrand, brandLogo);
            result.add(item);
        }

        return result;
    }


    @SuppressLint("NewApi")
    private void setModelPanelVisible(boolean visible) {
        // Showing sets VISIBLE before attaching the fade-in and slide-in animations. Hiding
        // attaches the fade-out and slide-out animations and then sets GONE.
        if (visible)
        {
            modelPanel.setVisibility(View.VISIBLE);
            Animation modalInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            modelPanel.setAnimation(modalInAnim);
            Animation listViewAnim = AnimationUtils.loadAnimation(this, R.anim.appear_right);
            this.modelPanel.findViewById(R.id.ll_car_car_model).setAnimation(listViewAnim);
        } else {
            Animation modalOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            this.modelPanel.setAnimation(modalOutAnim);
            Animation listViewAnim = AnimationUtils.loadAnimation(this, R.anim.disappear_right);
            this.modelPanel.findViewById(R.id.ll_car_car_model).setAnimation(listViewAnim);
            modelPanel.setVisibility(View.GONE);
        }


        // Every group is expanded, last to first, on both show and hide. From API level 14 the
        // animated two-argument overload is used.
        for (int i = modelAdapter.getGroupCount() - 1; i >= 0; i--) {
            if (Build.VERSION.SDK_INT >= 14) {
                this.modelListView.expandGroup(i, true);
            } else {
                this.modelListView.expandGroup(i);
            }
        }
    }

    /**
     * 判断品牌或车型是否过期
     *
     * @param brandName 为空表示判断品牌类型，非则车型类别
     */
    private boolean isCacheExpired(String brandName) {
        boolean cacheExpired = false;
        // Only the first cached item's local timestamp is checked, and it stands for the whole
        // cached list.
        if (TextUtils.isEmpty(brandName)) { // 判断品牌
            List<CarBrand> brands = CarModelSelectManager.getCarBrands();
            if (brands == null || brands.size() == 0) {
                cacheExpired = true;
            } else { // 判断品牌缓存是否超过期限
                CarBrand brand = brands.get(0);
                Date cacheTime = DateUtils.parseDate(brand.getTimeStampLocal(), DateUtils.DATE_TIME_FORMAT);
                long currentTime = System.currentTimeMillis();
                // Example: a list cached 25 hours ago gives 90,000,000 ms, which is above
                // 86,400,000, so it is stale. A null or empty list is always stale.
                if (currentTime - cacheTime.getTime() > CACHE_EXPIRE_MILLIS) {
                    cacheExpired = true;
                }
            }
        } else { // 判断车型
            List<CarModel> models = CarModelSelectManager.getCarModelsByBrand(brandName);
            if (models == null || models.size() == 0) {
                cacheExpired = true;
            } else { // 判断车型缓存是否超过期限
                CarModel model = models.get(0);
                Date cacheTime = DateUtils.parseDate(model.getTimeStampLocal(), DateUtils.DATE_TIME_FORMAT);
                long currentTime = System.currentTimeMillis();
                if (currentTime - cacheTime.getTime() > CACHE_EXPIRE_MILLIS) {
                    cacheExpired = true;
                }
            }
        }
        return cacheExpired;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ll_toolbar_left) {
            // The toolbar's left button closes an open model panel first, and only otherwise
            // leaves the screen.
            if (this.modelPanel.getVisibility() == View.VISIBLE) {
                this.setModelPanelVisible(false);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_global_carModel);
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // While the model panel is open, the key event is consumed to close it instead of reaching
        // the base handling.
        if (this.modelPanel.getVisibility() == View.VISIBLE) {
            this.setModelPanelVisible(false);
            return true;
        }

        return super.handleKeyEvent(event);
    }

    @Override
    protected Object doTaskInBackground(int taskId, Object... params)
            throws NormalException {
        Object result = null;
        switch (taskId) {
            case TASK_LOAD_BRANDS:
                // A stale or empty cache queries the server with the newest stored server
                // timestamp. Otherwise the cached brands are returned without a network call.
                if (isCacheExpired(null)) {// 缓存过期
                    result = CarApi.queryCarBrands(CarModelSelectManager.getBrandMaxTimeStampServerStr());
                } else {
                    result = CarModelSelectManager.getCarBrands();
                }
                break;
            case TASK_LOAD_MODELS: {
                String brandId = (String) params[0];
                String brandName = (String) params[1];
                // Staleness is judged per brand name. The fresh-cache path returns groups already
                // shaped as maps for the model adapter.
                if (isCacheExpired(brandName)) {
                    result = CarApi.queryCarModels(brandId, brandName,
                            CarModelSelectManager.getModelMaxTimeStampServerStr(brandName));
                } else {
                    result = CarModelSelectManager.getCarModelsByBrandGrouped(brandName);
                }
                break;
            }
            case TASK_CACHED_BRANDS:
                result = CarModelSelectManager.getCarBrands();
                break;
            case TASK_CACHED_MODELS:
                String brandName = (String) params[0];
                result = CarModelSelectManager.getCarModelsByBrandGrouped(brandName);
                break;
            default:
                // Task ids not handled here go to the base class.
                result = super.doTaskInBackground(taskId, params);
        }
        return result;
    }

    @Override
    protected void onTaskResult(int taskId, Object[] params, Object result)
            throws NormalException {
        super.onTaskResult(taskId, params, result);
        switch (taskId) {
            case TASK_LOAD_BRANDS:
                // Both branches of the load task must yield a list of CarBrand here.
                List<CarBrand> brands = (List<CarBrand>) result;
                brandItems.clear();
                brandItems.addAll(toBrandItems(brands));
                // This notify also rebuilds the brand index before redrawing.
                brandAdapter.notifyDataSetChanged();
                break;

            case TASK_LOAD_MODELS:
                // The local name shadows the field, so the field is reached through this.
                List<Map<String, Object>> modelGroups = (List<Map<String, Object>>) result;
                this.modelGroups.clear();
                this.modelGroups.addAll(modelGroups);
                modelAdapter.notifyDataSetChanged();
                // The panel opens only when there is at least one group; an empty result shows a
                // short toast instead.
                if (this.modelGroups.size() > 0) {
                    setModelPanelVisible(true);
                } else {
                    ToastUtils.makeShortToast("\u5f53\u524d\u54c1\u724c\u6682\u65e0\u8f66\u578b\u6570\u636e\u6536\u5f55");
                }
                break;

            case TASK_CACHED_BRANDS:
                brands = (List<CarBrand>) result;
                // With no cached brands, an empty view with a retry button is placed below the
                // title bar, offset by its measured height. Retry starts the network task again.
                if (brands.size() == 0) {
                    int offsetY = findViewById(R.id.in_title).getMeasuredHeight();
                    EmptyStateHelper.showEmptyView(this, offsetY,
                            R.drawable.icon_found_no_network, errorMessage, null, getString(R.string.retry), new TipManager.OnCloseListener() {

                                @Override
                                public void onClose() {
                                    executeTask(TASK_LOAD_BRANDS);
                                }
                            }).setBackgroundColor(getResources().getColor(android.R.color.white));
                } else {
                    // Cached brands are still shown, with the stored error message as a toast.
                    ToastUtils.makeShortToast(errorMessage);
                    this.brandItems.clear();
                    this.brandItems.addAll(toBrandItems(brands));
                    this.brandAdapter.notifyDataSetChanged();
                }
                break;

            case TASK_CACHED_MODELS:
                modelGroups = (List<Map<String, Object>>) result;
                // Cached groups open the panel only if there are any, but the error toast is shown
                // in both cases.
                if (modelGroups.size() > 0) {
                    this.modelGroups.clear();
                    this.modelGroups.addAll(modelGroups);
                    this.modelAdapter.notifyDataSetChanged();
                    setModelPanelVisible(true);
                }
                ToastUtils.makeShortToast(errorMessage);
                break;
        }
    }

    @Override
    protected void onTaskError(int taskId, Object[] params, Exception exception) {
        // A null exception keeps the previous message.
        if (exception != null)
            errorMessage = exception.getMessage();

        // Network tasks fall back to the cache. A failed fallback task only shows the message, so
        // failures never loop.
        if (taskId == TASK_LOAD_BRANDS) {
            executeTask(TASK_CACHED_BRANDS);
        } else if (taskId == TASK_LOAD_MODELS) {
            executeTask(TASK_CACHED_MODELS, selectedBrandName);
        } else {
            ToastUtils.makeShortToast(errorMessage);
        }
    }
}
