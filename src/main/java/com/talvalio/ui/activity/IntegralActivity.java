/*
 * Shows the user's points center: a total, a sign-in button, tabs of point-earning rules and an
 * optional mall entry. onCreate binds views, calls TabHost.setup and then fills placeholder
 * content: the cached total, two default tabs and a loading view. Each onResume starts three
 * independent tasks for the total, the sign-in state and the rules, and their callbacks touch the
 * screen only while the inherited active flag is set. Rules are stored in allRules, tabs are
 * rebuilt from their type names, and filterRules copies the selected tab's rules into
 * currentRules, which the adapter renders. Results from activities started for a result either
 * refresh everything or close this screen.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.CopyTextTask;
import com.talvalio.common.task.IntegralTask;
import com.talvalio.common.task.RuleTask;
import com.talvalio.common.task.SignInTask;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.Integral;
import com.talvalio.model.IntegralRule;
import com.talvalio.model.IntegralSuperRule;
import com.talvalio.model.entity.SignInInfo;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.IntegralManager;
import com.talvalio.ui.adapter.IntegralRuleListAdapter;
import com.talvalio.util.CommonUtil;
import com.talvalio.util.AppActionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IntegralActivity extends BaseActivity implements View.OnClickListener, TabHost.OnTabChangeListener {

    private Activity activity = this;
    private TextView toolbarRightText;
    private TextView titleText;        // 标题
    private View headerLayout;
    private TextView signInView;     // 签到布局
    private TextView mallEntryText;     // 积分商城入口

    private View toolbarLayout, mallEntryLayout;

    private TabHost tabHost;           // 选项卡
    private View loadingLayout;        // 加载中
    private TextView totalIntegralText; // 总积分
    private ListView taskListView;       // 任务列表

    private SignInInfo signInInfo;      // 签到信息

    private IntegralRuleListAdapter ruleAdapter;
    /**
     * Indicator views in the order their tabs were added, so index i here is tab index i in the
     * TabHost; updateTabStyles relies on that, and buildTabs uses the list to detach old
     * indicators.
     */
    private List<View> tabViews = new ArrayList<>(); // tab标题
    /**
     * The same list instance is handed to the adapter, so it is always cleared and refilled in
     * place and never reassigned.
     */
    private List<IntegralRule> currentRules = new ArrayList<>(); // 当前Tabt下要显示的rules
    private List<IntegralRule> allRules = new ArrayList<>();     // 所有的rules

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, IntegralActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent status bar is why setupContent later pads or resizes the header by the
        // status bar height.
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));
        setPageInfo(this, getResources().getString(R.string.activity_integral));
        setContentView(R.layout.activity_integral);
        bindViews();
        // setupListeners has to run before setupContent, because TabHost.setup() must be called
        // before tabs are added outside a TabActivity, and setupContent adds the default tabs.
        setupListeners();
        setupContent();

        // 获取积分商城地址, 如果没有配置, 则不显示进入积分商城
        AppBaseSettingManager.getAppBaseSettingByNameInAsyncTask("pointsShopUrl",
                new AppBaseSettingManager.AppBaseSettingGotCallback() {
            @Override
            public void onAppBaseSettingGot(@Nullable AppBaseSetting setting) {
                // The mall entry stays hidden unless the setting has a non-empty value; the
                // setting is kept as the layout's tag so the click handler can read the URL and
                // event name later.
                if (setting != null && !TextUtils.isEmpty(setting.getModelValue())) {
                    mallEntryText.setText(Html.fromHtml(getString(R.string.integral_mall_entry)));
                    mallEntryLayout.setVisibility(View.VISIBLE);
                    mallEntryLayout.setTag(setting);
                }
            }
        });
    }

    private void setupContent() {
        titleText.setText(R.string.activity_integral);

        // On API 19 and above the header draws under the status bar and is padded down by its
        // height; below that the header height is cut instead, e.g. 219dp at density 2 is 438px,
        // minus a 48px bar gives 390px.
        int statusHeight = AppActionUtils.getStatusBarHeight(activity);
        if (AppActionUtils.getSdkVersion() >= 19) {
            headerLayout.setPadding(0, statusHeight, 0, 0);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(activity, 219.0F) - statusHeight);
            headerLayout.setLayoutParams(params);
        }

        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText(MainApplication.loadString(R.string.activity_integral_record));

        // The adapter must exist before updateRuleTabs runs, because refreshTabs ends in
        // filterRules, which calls notifyDataSetChanged on it.
        ruleAdapter = new IntegralRuleListAdapter(this, currentRules);
        taskListView.setAdapter(ruleAdapter);

        // 显示缓存的积分数据
        showCachedIntegral();

        // 在没有获取到数据前, 显示默认的tabs
        updateRuleTabs(new ArrayList<IntegralRule>());
        // 在获取到数据前, taskListView先隐藏
        taskListView.setVisibility(View.GONE);
        // The loading view stays up until onRulesLoaded hides it.
        loadingLayout.setVisibility(View.VISIBLE); // 显示正在加载
    }

    private void showCachedIntegral() {
        // An empty cached value leaves the total text as it is, so a failed network load never
        // blanks a value already shown.
        String totalIntegral = SPManager.getPersonString("person_total_integral");
        if (!TextUtils.isEmpty(totalIntegral)) {
            totalIntegralText.setText(totalIntegral);
        }
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        toolbarRightText = (TextView) findViewById(R.id.tv_toolbar_right);
        // The right toolbar slot is shown with its image button hidden; its text stays hidden
        // until setupContent sets the record label.
        findViewById(R.id.ll_toolbar_right).setVisibility(View.VISIBLE);
        findViewById(R.id.ib_toolbar_right).setVisibility(View.GONE);
        toolbarRightText.setVisibility(View.GONE);
        toolbarLayout = findViewById(R.id.vg_toolbar);
        headerLayout = findViewById(R.id.layout_header);
        totalIntegralText = (TextView) findViewById(R.id.tv_totalIntegral);
        signInView = (TextView) findViewById(R.id.tv_signIn);

        mallEntryText = (TextView) findViewById(R.id.tv_mall_entry);
        mallEntryLayout = findViewById(R.id.ll_mall_entry);
        loadingLayout = findViewById(R.id.layout_loading);
        taskListView = (ListView) findViewById(R.id.lv_task);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
    }

    private void setupListeners() {
        signInView.setOnClickListener(this);

        tabHost.setup();
        tabHost.setOnTabChangedListener(this);
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_point_pointCenter);
    }

    @Override
    public void onClick(View v) {
        // Quick repeated taps are dropped, which also keeps sign-in from being submitted twice
        // before the button is disabled.
        if (CommonUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_signIn:
                // 积分签到
                StatisticsUtil.recordEventByResId(R.string.cxy_event_integral_signIn);

                // signInInfo only arrives through loadSignInInfo; until it does, or if it carries
                // no points, a tap shows the network toast and nothing else. Otherwise the button
                // is switched to the signed-in state and the total is bumped locally before the
                // submit task starts, and nothing waits for a reply.
                if (signInInfo == null || TextUtils.isEmpty(signInInfo.currentSignInPoints)) {
                    ToastUtils.showShort(activity, "请打开网络, 重新进入此页面");
                    return;
                }
                // 刚签到成功, 当前是已签到状态, 签到按钮不可点击
                updateSignInButton(true);

                // 显示积分Toast
                showSignInToast();

                // 提交签到
                new CopyTextTask("taskSign").setCopyEnabled(false).execute();
                break;
            case R.id.ll_toolbar_left:
                // 返回
                if (!isFinishing()) {
                    finish();
                }
                break;

            case R.id.ll_mall_entry:
                // 进入积分商城
                AppBaseSetting setting = (AppBaseSetting) mallEntryLayout.getTag();
                if (setting != null) {
                    String url = setting.getModelValue();
                    String umengEvent = setting.getUmengEvent();
                    if (!TextUtils.isEmpty(url)) {
                        StatisticsUtil.recordEvent(umengEvent);
                        WebviewManager.openUrl(IntegralActivity.this, url);
                    }
                }

                break;

            case R.id.ll_toolbar_right:
                // 进入积分记录
                StatisticsUtil.recordEventByResId(R.string.cxy_event_integral_record);

                // Started from an Activity, so it is launched for a result with request code 122,
                // which onActivityResult handles.
                IntegralRecordListActivity.start(activity);
                break;
        }
    }

    // 显示积分签到成功后的Toast
    private void showSignInToast() {
        String msg = getString(R.string.add_integral_format, signInInfo.currentSignInPoints + "");
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        View v = LayoutInflater.from(this).inflate(R.layout.vg_integral_add_toast, null);
        TextView msgText = (TextView) v.findViewById(R.id.tv_msg);
        msgText.setText(msg);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // 签到成功后, 更新总积分
        int totalIntegral = CastUtils.castToInt(totalIntegralText.getText().toString(), 0);
        int integral = CastUtils.castToInt(signInInfo.currentSignInPoints, 0);

        totalIntegral += integral;
        totalIntegralText.setText(totalIntegral + "");
    }

    /**
     * true shows the signed-in style with nextSignInTip and makes the button unclickable; false
     * shows currentSignInTip and makes it clickable. Both read signInInfo, so it must be set
     * before this is called.
     */
    private void updateSignInButton(boolean b) {
        signInView.setVisibility(View.VISIBLE);
        if (b) {
            // 已签到
            signInView.setBackgroundDrawable(MainApplication.loadDrawable(R.drawable.bg_shape_activity_integral_sign_in_after));
            signInView.setText(signInInfo.nextSignInTip);
            signInView.setTextColor(ContextCompat.getColor(this, R.color.text_white));
            signInView.setClickable(false); // 此按钮不可点击
        } else {
            // 未签到
            signInView.setBackgroundDrawable(MainApplication.loadDrawable(R.drawable.bg_shape_activity_integral_sign_in_before));
            signInView.setText(signInInfo.currentSignInTip);
            signInView.setTextColor(ContextCompat.getColor(this, R.color.color_primary));
            signInView.setClickable(true); // 此按钮可以点击
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Everything is reloaded on each resume, so values changed on screens opened from here
        // show up when the user comes back.
        refreshData();
    }

    private void refreshData() {
        // 请求总积分
        loadIntegral();

        // 请求签到信息
        loadSignInInfo();

        // 请求规则
        loadRules();
    }

    private void loadRules() {
        // The static loading flag skips a new request while one is still running, for example
        // after a quick pause and resume.
        if (!RuleTask.loading) {
            // 加载规则 (如果当前请求任务未完成, 则不进行此操作)
            new RuleTask(this, new RuleTask.RulesListener() {

                @Override
                public void onRulesLoaded(String message, @NonNull List<IntegralRule> rules) {
                    // Results that arrive after the activity stops being active are dropped.
                    if (!active) {
                        return;
                    }

                    IntegralActivity.this.onRulesLoaded(message, rules);
                }

                @Override
                public void onError() {

                }
            }).execute();
        }
    }

    private void onRulesLoaded(String message, @NonNull List<IntegralRule> rules) {
        // A non-empty message is shown as a toast even when rules were returned.
        loadingLayout.setVisibility(View.GONE);
        updateRuleTabs(rules);
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(activity, message);
        }
    }

    private void updateRuleTabs(@NonNull List<IntegralRule> rules) {
        // With no rules the list is hidden, but tabs are still rebuilt, falling back to the two
        // defaults.
        if (rules.size() > 0) {
            taskListView.setVisibility(View.VISIBLE);
        } else {
            taskListView.setVisibility(View.GONE);
        }
        allRules.clear();
        allRules.addAll(rules);

        buildTabs();
        refreshTabs();
    }

    // 根据rules构建tabs
    private void buildTabs() {
        // Collapses the rules to one tab per distinct type name, keeping the sort value of the
        // first rule seen with that name; e.g. rules A(2), B(1), A(2) give tabs A and B, then the
        // manager's comparator orders them.
        List<IntegralSuperRule> superRules = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (IntegralRule rule : allRules) {
            if (!names.contains(rule.getTaskTypeName())) {
                String name = rule.getTaskTypeName();
                int sort = rule.getTaskTypeSort();
                names.add(name);
                IntegralSuperRule superRule = new IntegralSuperRule();
                superRule.name = name;
                superRule.sort = sort;
                superRules.add(superRule);
            }
        }
        // 根据sort排序
        Collections.sort(superRules, new IntegralManager.IntegralSuperRuleComparator());

        // 先清除tab
        String currentTag = tabHost.getCurrentTabTag();
        // Indicator views are removed from the TabWidget as well as clearing the tabs, and the old
        // tag is captured first so the selection can be restored after the rebuild.
        for (View view : tabViews) {
            tabHost.getTabWidget().removeView(view);
        }
        tabHost.clearAllTabs();
        tabViews.clear();

        if (superRules.size() > 0) {
            for (int i = 0; i < superRules.size(); i++) {
                addTab(superRules.get(i).name);
            }
        } else {
            // 如果没有获取到rules, 直接显示两个tab
            addTab("新手任务");
            addTab("日常任务");
        }
        // 重建后保留当前选中的tab
        if (currentTag != null) {
            // Restores the previous selection by tag; this only matches when a tab with the same
            // type name is rebuilt.
            tabHost.setCurrentTabByTag(currentTag);
        }
    }

    private void addTab(String name) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_activity_integral_tabwidget, null);
        TextView titleText = (TextView) v.findViewById(R.id.tv_title);
        titleText.setText(name);

        // The tag is the type name, which filterRules compares with each rule's getTaskTypeName.
        TabHost.TabSpec tab = tabHost.newTabSpec(name);
        tab.setIndicator(v);
        // Tab content is an empty view; the rules themselves are shown in taskListView.
        tab.setContent(new EmptyTabContentFactory(activity));

        tabHost.addTab(tab);
        tabViews.add(v);
    }

    private void loadSignInInfo() {
        if (signInView == null) {
            return;
        }
        new SignInTask(new SignInTask.SignInListener() {
            @Override
            public void onSignInLoaded(@NonNull SignInInfo signInInfo) {
                if (!active) {
                    return;
                }
                IntegralActivity.this.signInInfo = signInInfo;
                // The button is only changed when the matching tip is non-empty; otherwise it
                // keeps its current state.
                if (signInInfo.isSignIn()) {
                    if (!TextUtils.isEmpty(signInInfo.nextSignInTip)) {
                        // 已签到状态
                        updateSignInButton(true);
                    }
                } else {
                    if (!TextUtils.isEmpty(signInInfo.currentSignInTip)) {
                        // 未签到状态
                        updateSignInButton(false);
                    }
                }
            }
        }).execute();
    }

    private void loadIntegral() {
        if (totalIntegralText == null) {
            return;
        }
        new IntegralTask(new IntegralTask.IntegralListener() {
            @Override
            public void onIntegralLoaded(@NonNull Integral integral) {
                if (!active) {
                    return;
                }
                // An empty total counts as a failed load and falls back to the cached string.
                if (TextUtils.isEmpty(integral.totalIntegral)) {
                    // 加载失败, 显示缓存的积分数据
                    showCachedIntegral();
                } else {
                    totalIntegralText.setVisibility(View.VISIBLE);
                    totalIntegralText.setText(integral.totalIntegral);
                }
            }
        }).execute();
    }

    @Override
    public void onTabChanged(String tabId) {
        // Each change of tab restyles the indicators and refilters the rules for the new tab.
        refreshTabs();
    }

    private void refreshTabs() {
        updateTabStyles();
        filterRules();
    }

    private void filterRules() {
        // First pass matches rules whose type name equals the selected tab's tag.
        String tabName = tabHost.getCurrentTabTag();
        currentRules.clear();
        for (IntegralRule rule : allRules) {
            if (rule.getTaskTypeName().equals(tabName)) {
                currentRules.add(rule);
            }
        }

        // 如果通过tabName无法找到匹配, 则通过默认的两个code来匹配
        if (currentRules.size() == 0) {
            // The default Chinese tab names match no type name, so tab 0 falls back to code
            // "NoviceTask" and tab 1 to "DailyTask"; any other index keeps the tab name and
            // compares it with codes.
            int currentTab = tabHost.getCurrentTab();
            if (currentTab == 0) {
                tabName = "NoviceTask"; // 匹配新手任务
            } else if (currentTab == 1) {
                tabName = "DailyTask"; // 匹配日常任务
            }
        }

        // Second pass matches rules by type code against tabName.
        for (IntegralRule rule : allRules) {
            if (rule.getTaskTypeCode().equals(tabName)) {
                currentRules.add(rule);
            }
        }

        ruleAdapter.notifyDataSetChanged();
    }

    private void updateTabStyles() {
        // The selected tab gets the primary colour and a bottom line; every other tab gets grey
        // text and no line.
        int selected = tabHost.getCurrentTab();
        for (int i = 0; i < tabViews.size(); i++) {
            View v = tabViews.get(i);
            TextView titleText = (TextView) v.findViewById(R.id.tv_title);
            View bottomLine = v.findViewById(R.id.line_bottom);

            if (i == selected) {
                titleText.setTextColor(MainApplication.loadColor(R.color.color_primary));
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                titleText.setTextColor(Color.parseColor("#6a6a6a"));
                bottomLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 创建空的Tab
     */
    static class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public EmptyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tabTag) {
            // A zero-size placeholder, since the tabs act only as selectors.
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request codes 103 and 111 are handled the same way: result 1002 reloads everything
            // and any other result closes this screen.
            case 103:
                onSignInResult(resultCode);
                break;
            case 111:
                onSignInResult(resultCode);
                break;
            case 122:
                // 122 is the request code IntegralRecordListActivity.start uses when it is
                // launched from an Activity.
                onRecordResult(resultCode);
                break;
            default:
                break;
        }
    }

    private void onRecordResult(int resultCode) {
        // The record list sets 1012 just before it finishes itself, so this screen then closes as
        // well.
        if (resultCode == 1012) {
            if (active) {
                finish();
            }
        }
    }

    private void onSignInResult(int resultCode) {
        if (resultCode == 1002) {
            // 在签到页面登录或者注册成功了 - 刷新积分数据 -
            refreshData();
        } else {
            if (active) {
                finish();
            }
        }
    }

}
