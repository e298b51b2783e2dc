/*
 * Shows a paged list of point records. onCreate binds the views, shows the loading state, attaches
 * the adapter and the footer, and requests the first page; tapping the footer text requests more.
 * Results come back through RecordResultCallback, which holds only a weak reference and calls
 * onRecordsLoaded while the activity still exists and is active. onRecordsLoaded replaces the
 * list, chooses between the empty and list states, and sets the footer to load-more or last-page.
 * When a result from a launched screen is not the success code, this screen returns 1012 to its
 * caller.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.base.BaseActivity;
import com.talvalio.base.BaseAsyncTask;
import com.talvalio.common.task.IntegralRecordTask;
import com.talvalio.model.IntegralRecordHelper;
import com.talvalio.model.entity.IntegralRecord;
import com.talvalio.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IntegralRecordListActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ListView recordListView;

    private RecordListAdapter adapter;
    private List<IntegralRecord> records = new ArrayList<>();
    private static final int PAGE_SIZE = 10;
    /**
     * This is the number of records to request, raised before each request: 10 for the first load,
     * then 20, 30 and so on after each "more" tap.
     */
    private int pageOffset = 0;     // 请求的记录条数, 每次加载增加PAGE_SIZE

    private IntegralRecordListActivity self = this;
    private View loadingLayout;
    private View emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    private View footerView;
    private TextView footerText;
    private ProgressBar footerProgressBar;

    /**
     * From an Activity it is started for result 122, which IntegralActivity handles; any other
     * context starts it plainly with no result.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, IntegralRecordListActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 122);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageInfo(this, getResources().getString(R.string.activity_integral_record));

        setContentView(R.layout.activity_integral_record_list);
        bindViews();

        // 初始化分页
        resetPaging();

        // 设置Adapter
        setupAdapter();

        setupListeners();

        // 请求最新业务数据，展示第一页
        loadNextPage();
    }

    private void resetPaging() {
        pageOffset = 0;
    }

    private void loadNextPage() {
        // The static loading flag blocks overlapping requests, so rapid taps cannot raise
        // pageOffset twice for one response.
        if (!IntegralRecordTask.loading) {
            // 当前没有在加载, 则可以继续去加载
            pageOffset += PAGE_SIZE;

            // The spinner replaces the footer text until onRecordsLoaded swaps them back.
            footerProgressBar.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.GONE);

            requestRecords();
        }
    }

    /**
     * Sends the current pageOffset without changing it, so handleResult can re-fetch the same
     * range.
     */
    private void requestRecords() {
        // request
        new IntegralRecordTask(this, pageOffset, new RecordResultCallback(self)).execute();
    }

    private void onRecordsLoaded(boolean success, String message, @NonNull IntegralRecordHelper recordHelper) {
        // A non-empty response replaces the whole list instead of appending to it, matching the
        // growing request size; a null or empty response keeps the rows already shown.
        if (recordHelper.integralRecordList != null && recordHelper.integralRecordList.size() > 0) {
            // 先移除旧数据
            records.clear();

            records.addAll(recordHelper.integralRecordList);
        }

        // The empty state is chosen only when no records are held after the merge, so the first
        // load failing shows the empty view while a later failure keeps the list.
        if (records.size() < 1) {
            showEmptyState();
        } else {
            showListState();
        }

        // 展示更多按钮
        footerText.setVisibility(View.VISIBLE);
        footerProgressBar.setVisibility(View.GONE);
        // The footer is clickable only when more pages exist; otherwise it shows the last-page
        // text and ignores taps.
        if (recordHelper.getHasMore()) {
            footerText.setClickable(true);
            footerText.setText(MainApplication.loadString(R.string.common_click_load_more));
        } else {
            footerText.setClickable(false);
            footerText.setText(MainApplication.loadString(R.string.common_last_page));
        }

        // failure
        if (!success && !TextUtils.isEmpty(message)) {
            ToastUtils.showShort(self, message);
        }

        adapter.notifyDataSetChanged();
    }


    private void bindViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        loadingLayout = findViewById(R.id.layout_loading);
        recordListView = (ListView) findViewById(R.id.lv_recordList);
        emptyLayout = findViewById(R.id.layout_empty);
        emptyIcon = (ImageView) findViewById(R.id.iv_emptyIcon);
        emptyText = (TextView) findViewById(R.id.tv_emptyText1);
        // The footer is inflated with the application context and no parent, because it is later
        // attached through addFooterView.
        footerView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.view_integral_record_list_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_content);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
    }

    private void setupAdapter() {

        titleText.setText(MainApplication.loadString(R.string.activity_integral_record));

        // The loading state stays until the first onRecordsLoaded call switches to the list or
        // empty state.
        showLoadingState();

        adapter = new RecordListAdapter(self, records);
        recordListView.setAdapter(adapter);

        findViewById(R.id.tv_emptyAction).setVisibility(View.GONE);
        emptyIcon.setImageDrawable(MainApplication.loadDrawable(R.drawable.img_iv_vg_common_empty_view_no_common));
        emptyText.setText(MainApplication.loadString(R.string.vg_common_empty_view_no_integral_record));

        // Any footer already present is removed before adding, so the footer is never attached
        // twice.
        if (recordListView.getFooterViewsCount() > 0) {
            recordListView.removeFooterView(footerView);
        }
        recordListView.addFooterView(footerView);
    }

    private void setupListeners() {
        footerText.setOnClickListener(this);
    }

    private void showLoadingState() {
        loadingLayout.setVisibility(View.VISIBLE);
        recordListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showListState() {
        loadingLayout.setVisibility(View.GONE);
        recordListView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        loadingLayout.setVisibility(View.GONE);
        recordListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_point_pointRecords);
    }

    /**
     * Holds the activity's own records list, so changes made there show after
     * notifyDataSetChanged; a null list is replaced with a new empty one.
     */
    private static class RecordListAdapter extends BaseAdapter {

        private List<IntegralRecord> records;
        private WeakReference<IntegralRecordListActivity> activityRef;
        public RecordListAdapter(IntegralRecordListActivity self, List<IntegralRecord> records) {
            this.records = records;
            if (this.records == null) {
                this.records = new ArrayList<>();
            }
            activityRef = new WeakReference<>(self);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_integral_record_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 如果是最后一条数据, 则需要去掉底部的divider
            if (position == records.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            IntegralRecord record = records.get(position);
            // Content, time and tip are each rendered as HTML.
            holder.contentText.setText(Html.fromHtml(record.getPointsContent()));
            holder.timeText.setText(Html.fromHtml(record.getPointsTime()));
            holder.tipText.setText(Html.fromHtml(record.getPointsTip()));

            return convertView;
        }

        class ViewHolder {
            private TextView contentText;       // 积分的内容
            private TextView tipText;           // 积分提示
            private TextView timeText;          // 积分发生的时间
            private View dividerView;           // 分隔线

            public ViewHolder(View convertView) {
                contentText = (TextView) convertView.findViewById(R.id.tv_content);
                tipText = (TextView) convertView.findViewById(R.id.tv_tip);
                timeText = (TextView) convertView.findViewById(R.id.tv_time);
                dividerView = convertView.findViewById(R.id.line_divideItem);
            }
        }

    }

    /**
     * A static nested class with a weak reference, so a pending task does not keep a finished
     * activity reachable.
     */
    private static class RecordResultCallback implements BaseAsyncTask.TaskCallback<IntegralRecordHelper> {

        private WeakReference<IntegralRecordListActivity> activityRef = null;

        public RecordResultCallback(IntegralRecordListActivity self) {
            activityRef = new WeakReference<>(self);
        }

        @Override
        public void onTaskStart() {

        }

        @Override
        public void onTaskFinish(boolean success, String msg, @NonNull IntegralRecordHelper baseEntity) {
            // get() returns null once the activity has been collected, and the result is then
            // dropped.
            final IntegralRecordListActivity activity = activityRef.get();
            if (activity != null && activity.active) {
                // 如果当前Activity仍然存在,
                activity.onRecordsLoaded(success, msg, baseEntity);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (CommonUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_toolbar_left:
                if (!isFinishing()) {
                    finish();
                }
                break;

            // This is the footer text, which is clickable only while more pages remain.
            case R.id.tv_content:
                // 下一页
                StatisticsUtil.recordEventByResId(R.string.cxy_event_integral_signIn_loadMore);
                loadNextPage();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 103:
                handleResult(resultCode);
                break;
            case 111:
                handleResult(resultCode);
                break;
        }
    }

    /**
     * 1002 re-requests the current range; any other result returns 1012 and closes, which makes
     * IntegralActivity close too under request 122.
     */
    private void handleResult(int resultCode) {
        if (resultCode == 1002) {
            // 在签到页面登录或者注册成功了 - 刷新积分数据
            requestRecords();
        } else {
            setResult(1012);
            finish();
        }
    }
}
