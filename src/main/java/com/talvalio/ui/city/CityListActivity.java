/*
 * Shows a searchable, sectioned list of cities and hands the chosen city back to the caller.
 * onCreate reads the stored GPS city name and the caller's "city" extra, then starts task
 * CITY_REQUEST_CODE. doTaskInBackground builds the items with CityListHelper, and onTaskResult
 * copies them into allCities and calls filterCities with an empty keyword, which creates the
 * adapter on first use. Every later text change refills filteredCities from allCities. A tap
 * uploads the device position, then sets the result and finishes.
 */
package com.talvalio.ui.city;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.EditTextCheckable;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemComparator;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactListViewImpl;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.common.task.UploadPositionTask;
import com.talvalio.model.UploadPosition;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.AppActionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CityListActivity extends TaskActivity {
    private static final String TAG = "CityListActivity";
    private static final int CITY_REQUEST_CODE = 10;

    /**
     * 城市搜索输入框
     */
    private EditTextCheckable keywordEdit;

    /** 城市数据列表 */
    private List<ContactItem> allCities = new ArrayList<ContactItem>();

    /**
     * The inflated root is kept so that onResume can watch its layout changes for the soft
     * keyboard.
     */
    private View rootView;

    /**
     * This is read before the task starts, because doTaskInBackground passes it on to mark the GPS
     * city.
     */
    private String gpsCityName;

    /**
     * Created once in initViews and handed to the adapter. filterCities clears and refills this
     * instance rather than replacing it, so the adapter and the click handler see the same rows.
     */
    private List<ContactItem> filteredCities;


    private ContactListViewImpl cityListView;
    /**
     * Null until the first filterCities call, which is how that call knows to create and attach
     * it.
     */
    private CityListAdapter adapter;
    /**
     * Keeps onResume from adding another layout listener on each resume.
     */
    private boolean layoutListenerAdded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prepare properties
        String title = getResources().getString(R.string.activity_city_list);
        setPageInfo(this, title);

        rootView = LayoutInflater.from(this).inflate(R.layout.activity_citylist, null);

        setContentView(rootView);

        // 设置状态栏颜色
        AppUtils.setStatusBarColorForceWithView(this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id.in_title));

        ((TextView) findViewById(R.id.tv_title)).setText(title);

        findViewById(R.id.ib_toolbar_left).setVisibility(View.GONE);
        TextView tvToolbarleft = (TextView) findViewById(R.id.tv_toolbar_left);
        tvToolbarleft.setVisibility(View.VISIBLE);
        tvToolbarleft.setText(R.string.cancel);

        initViews();

        // 布局随软键盘调整大小，软键盘默认隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    /**
     * 对界面上的元素进行初始化
     */
    private void initViews() {

        filteredCities = new ArrayList<ContactItem>();

        cityListView = (ContactListViewImpl) findViewById(R.id.listview);
        cityListView.setFastScrollEnabled(true);

        // A 56 dp blank header sits at list position 0, so every city row is shifted down by one.
        View headerView = new View(this);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this, 56.0F)));
        headerView.setOnClickListener(null);
        cityListView.addHeaderView(headerView);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header; tapping the first city gives position 1, which maps to
                // filteredCities.get(0).
                if (position > 0) {
                    String cityName = filteredCities.get(position - 1).getDisplayName();
                    CityItem cityItem = (CityItem) filteredCities.get(position - 1);
                    returnSelectedCity(cityName, cityItem.getAreaCode(), cityItem.getCityCode());
                }

            }
        });


        // 查询文本输入框以及相关的事件的配置
        keywordEdit = (EditTextCheckable) findViewById(R.id.et_keyword);
        // The search box is the screen width minus 30 dp; for example, 1080 px minus 90 px at
        // density 3 gives 990 px.
        keywordEdit.getLayoutParams().width = DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 30.0F);

        keywordEdit.setOnTextChangedListener(new EditTextCheckable.TextChangeListener() {
            @Override
            public boolean interceptTextChange(EditTextCheckable view, String newCharSequence) {
                filterCities(newCharSequence);
                return true;
            }
        });

        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is consumed, hiding the keyboard; other actions return false
                // and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 点击搜索键时收起软键盘
                    AppActionUtils.hideSoftInput(CityListActivity.this);
                    return true;
                }
                return false;
            }
        });

        gpsCityName = LocationPrefs.getString2("gpsCityName", "北京");

        // 设定初始值,使得城市列表的首次显示是正确的
        Intent intent = getIntent();
        // A missing extra becomes an empty string, which makes buildCityList skip the
        // current-location entry.
        String originCity = intent.hasExtra("city") ? intent.getStringExtra("city") : "";

        executeTask(CITY_REQUEST_CODE, new Object[]{originCity});
    }

    /**
     * Closing through the left toolbar sets no result, so the caller gets the default canceled
     * result.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.ll_toolbar_left) {
            finish();
        }
    }

    /**
     * 返回选择的城市
     *
     * @param cityName
     * @param areaCode
     */
    private void returnSelectedCity(String cityName, String areaCode, String cityCode) {
        // !!! upload GPS position and accountId:userId
        UploadPosition up = new UploadPosition();
        up.setAccountId(UserManager.getUser().getAccountId());
        up.setDeviceId(UserManager.getUser().getDeviceId());

        up.setLatitude(LocationPrefs.getGpsLat(""));
        up.setLongitude(LocationPrefs.getGpsLng(""));

        up.setCityName(cityName);
        up.setCityCode(FormatUtils.toSafeString((Object) cityCode));

        // The upload starts but is not awaited; the result is set and the screen closes right
        // after.
        new UploadPositionTask().execute(up);



        Intent returnIntent = new Intent();

        returnIntent.putExtra("city", cityName);
        returnIntent.putExtra("cityCode", cityCode);
        returnIntent.putExtra("areaCode", FormatUtils.toSafeString((Object) areaCode));

        // The extras city, cityCode and areaCode are returned under result code 1004. Only
        // areaCode goes through toSafeString here, while the uploaded cityCode was also passed
        // through it.
        setResult(1004, returnIntent);
        finish();
    }

    /**
     * 返回与关键字匹配的城市
     *
     * @param keyword
     * @return 与关键字匹配的城市集合
     */
    private List<ContactItem> filterCities(String keyword) {

        filteredCities.clear();
        // A blank keyword shows every item, including the hot copies and the current-location
        // copy.
        if (TextUtils.isEmpty(keyword.trim())) {
            filteredCities.addAll(allCities);
        } else {
            // 用正则定位查找的结果
            try {
                // The keyword is a regular expression matched without regard to case, so "GANG"
                // and "gang" behave alike, and "^连" finds names that start with 连.
                Pattern pattern = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                for (int i = 0; i < allCities.size(); i++) {
                    CityItem city = (CityItem) allCities.get(i);
                    // The fields are joined without separators, so a match may span the end of one
                    // field and the start of the next. A null field appears as the text null.
                    String compareString = new StringBuffer().append(city.getDisplayName()).append(city.getFullName())
                            .append(city.getIndexKey()).append(city.getCityCode())
                            .append(city.getNickName()).append(city.getAreaCode()).toString();

                    Matcher matcher = pattern.matcher(compareString);
                    if (matcher.find()) {
                        // Hot copies are skipped while searching, so a hot city matches once,
                        // through its plain row.
                        if (city.isHot() != true) {
                            filteredCities.add(city);
                        }
                    }
                }

            } catch (PatternSyntaxException e) {
                // An invalid pattern such as "(" shows a toast and falls back to the full list.
                ToastUtils.makeShortToast("请输入符合正则表达式语法的关键字");
                // 保持列表正常显示
                filteredCities.addAll(allCities);
            }
        }

        // The first call attaches the list in the order CityListHelper built it. Only later calls
        // sort it with ContactItemComparator before notifying.
        if (adapter == null) {
            adapter = new CityListAdapter(this, R.layout.item_citylist_adapter, filteredCities);
            cityListView.setAdapter(adapter);
        } else {
            // 重点：城市排序
            Collections.sort(filteredCities, new ContactItemComparator());
            adapter.notifyDataSetChanged();
        }

        return filteredCities;
    }


    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // 借OnLayoutChangeListener在软键盘显示/隐藏时调整列表
        if (Build.VERSION.SDK_INT >= 11 && !layoutListenerAdded) {
            layoutListenerAdded = true;
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // With adjustResize set in onCreate, the root shrinks when the keyboard opens.
                    // A change of more than a quarter of the screen height counts, for example
                    // over 480 px on a 1920 px screen. Zero bottoms, as on the first layout, are
                    // ignored.
                    int scrollPadding = DisplayUtils.getScreenHeight(CityListActivity.this) / 4;
                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > scrollPadding) {// 顶上去
                        cityListView.getScroller().onSoftKeyboardShown();

                    } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > scrollPadding) {// 掉下来
                        cityListView.getScroller().onSoftKeyboardHidden();
                    }
                }
            });
        }
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_global_cityList);
    }

    @Override
    protected Object doTaskInBackground(int taskCode, Object[] params) throws NormalException {
        switch (taskCode) {
            // Builds the items from params[0] and gpsCityName; any other task code goes to the
            // superclass.
            case CITY_REQUEST_CODE:
                return CityListHelper.buildCityList((String) params[0], gpsCityName);
        }
        return super.doTaskInBackground(taskCode, params);
    }

    @Override
    protected void onTaskResult(int taskCode, Object[] params, Object result) throws NormalException {
        super.onTaskResult(taskCode, params, result);

        switch (taskCode) {
            case CITY_REQUEST_CODE:
                List<ContactItem> cityList = (List<ContactItem>)
                        result;
                // A null or empty result leaves allCities and the list untouched, and no adapter
                // is created.
                if (cityList != null && cityList.size() > 0) {
                    allCities.clear();
                    allCities.addAll(cityList);
                    filterCities("");
                }
                break;
        }

    }
}
