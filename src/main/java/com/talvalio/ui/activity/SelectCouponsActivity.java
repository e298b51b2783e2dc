/*
 * Lists the coupons that can be applied to a violation order, lets the user select them, and
 * returns the chosen ids and their capped total to the caller. The violations, violation count,
 * service money and any preselected ids arrive as intent extras. LoadCouponsTask fetches coupons
 * for those violations, refills the coupons list, sorts it, reapplies the preselection and
 * refreshes SelectCouponsAdapter, or shows an empty or network-error state. Leaving by the back
 * button or the back key stores the result with saveSelection before finishing.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.http.network.CouponsNetManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.SelectCouponsTempViolation;
import com.talvalio.model.entity.Coupon;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.adapter.SelectCouponsAdapter;
import com.talvalio.util.tools.CouponUtil;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

public class SelectCouponsActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private ListView ordersList;

    private TextView titleView;
    private Button emptyActionButton;
    private TextView emptyTextView;
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private View emptyView;
    private TextView emptySubTextView;
    private ImageView emptyIcon;
    private TextView couponUseTipView;

    private String accountId;
    private FinalBitmap lifecycleHelper;
    private BaseActivity activity = this;
    /**
     * The single list instance handed to the adapter in initData; LoadCouponsTask clears and
     * refills it rather than replacing it.
     */
    private List<Coupon> coupons = new ArrayList<>();
    private SelectCouponsAdapter adapter;
    /**
     * Both default to 0 when the intent lacks them; serviceMoney also caps the total that
     * saveSelection reports.
     */
    private int violationCount = 0;
    private int serviceMoney = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageInfo(SelectCouponsActivity.this, getResources().getString(R.string.activity_select_coupons));
        setContentView(R.layout.activity_select_coupons);
        initViews();
        initData();

        // The first load starts here; the retry button and onActivityResult start later ones.
        new LoadCouponsTask().execute();
        super.onCreate(savedInstanceState);
    }

    private void initData() {
        accountId = UserManager.getUser().getAccountId();
        violationCount = getIntent().getIntExtra("violationCount", 0);
        serviceMoney = getIntent().getIntExtra("serviceMoney", 0);
        titleView.setText(MainApplication.getResString(R.string.activity_select_coupons_title));
        lifecycleHelper = MainApplication.getFinalBitmap();

        adapter = new SelectCouponsAdapter(activity, coupons, violationCount, serviceMoney, ordersList, lifecycleHelper);
        ordersList.setAdapter(adapter);

        // The couponUseTip setting is rendered as HTML; a missing setting or an empty value hides
        // the tip view.
        AppBaseSetting appBaseSetting = AppBaseSettingManager.getAppBaseSettingByName("couponUseTip");
        String couponUseTipMessage = appBaseSetting == null ? "" : appBaseSetting.getModelValue();
        if (!TextUtils.isEmpty(couponUseTipMessage)) {
            couponUseTipView.setVisibility(View.VISIBLE);
            couponUseTipView.setText(Html.fromHtml(couponUseTipMessage));
        } else {
            couponUseTipView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
        StatisticsUtil.recordEvent(MainApplication.getResString(R.string.cxy_event_page_add_violation_order_select_coupon_start));
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
        StatisticsUtil.recordEvent(MainApplication.getResString(R.string.cxy_event_page_add_violation_order_select_coupon_end));
    }

    private void initViews() {
        emptyActionButton = (Button) findViewById(R.id.btn_emptyAction);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        emptyView = findViewById(R.id.include_emptyView);
        emptyIcon = (ImageView) findViewById(R.id.iv_emptyIcon);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loadData);

        ordersList = (ListView) findViewById(R.id.lv_orders);

        emptyTextView = (TextView) findViewById(R.id.tv_emptyText1);
        emptySubTextView = (TextView) findViewById(R.id.tv_emptyText2);
        emptySubTextView.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tv_title);
        couponUseTipView = (TextView) findViewById(R.id.tv_couponUseTip);

        emptyActionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                saveSelection();
                finish();
                break;
            case R.id.btn_emptyAction:
                new LoadCouponsTask().execute();
                break;
        }
    }

    private void saveSelection() {
        // The selection is read from adapter.getCouponList(), and the result intent carries the
        // joined ids plus a total capped at serviceMoney.
        List<Coupon> selectedCoupons = CouponUtil.getSelectedCoupons(adapter.getCouponList());
        int totalAmount = CouponUtil.getTotalAmount(selectedCoupons);
        String couponsIds = CouponUtil.getCouponIds(selectedCoupons);
        Intent intent = new Intent();
        intent.putExtra("couponsIds", couponsIds);
        // Example: selected coupons summing to 30 with serviceMoney 20 report 20, while a sum of
        // 15 reports 15.
        if (totalAmount > serviceMoney) {
            intent.putExtra("totalCouponsAmount", serviceMoney);
        } else {
            intent.putExtra("totalCouponsAmount", totalAmount);
        }
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 is handled: result 1004 reloads the coupons, and any other result
        // closes this screen without calling saveSelection.
        if (requestCode == 200) {
            if (resultCode == 1004) {
                new LoadCouponsTask().execute();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) saves and finishes; repeats from a held
        // key and all other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            saveSelection();
            finish();
            return true;
        }
        return false;
    }

    class LoadCouponsTask extends AsyncTask<Void, Void, BaseResponse> {
        /**
         * violations is set in onPreExecute. newCoupons is set in loadCoupons only for code
         * "1000", and handleResult reads it only under that same code, so it is always set when it
         * is read.
         */
        private List<SelectCouponsTempViolation> violations;
        private List<Coupon> newCoupons;

        @Override
        protected BaseResponse doInBackground(Void... params) {
            return loadCoupons(params);
        }

        protected BaseResponse loadCoupons(Void... t) {
            BaseResponse response = CouponsNetManager.getCoupons(violations);
            if ("1000".equals(response.getCode())) {
                List<Coupon> couponList = CouponsNetManager.parseCoupons(response.getData());
                // A null parse result becomes an empty list, so handleResult can still call addAll
                // and fall through to the empty state.
                newCoupons = couponList == null ? new ArrayList<Coupon>() : couponList;
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            // Violations are read from the intent again on every run, so a retry sends the same
            // list.
            violations = getIntent().getParcelableArrayListExtra("selectCouponsTempViolations");
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(BaseResponse response) {
            handleResult(response);
        }

        protected void handleResult(BaseResponse response) {
            loadingLayout.setVisibility(View.GONE);
            // Code "4001" goes to UserManager.goToLoginActivityByTokenTimeOut. Any code other than
            // "1000" or "4001" shows the network-error view with its retry button.
            if ("1000".equals(response.getCode())) {
                coupons.clear();
                coupons.addAll(newCoupons);
                if (coupons.size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    // Sorting and preselection happen before notifyDataSetChanged, so the adapter
                    // sees the final order and selection when it refreshes.
                    CouponUtil.sortCoupons(coupons);
                    restoreSelection();
                    adapter.notifyDataSetChanged();
                } else {
                    showEmptyState();
                }
            } else if ("4001".equals(response.getCode())) {
                UserManager.goToLoginActivityByTokenTimeOut(activity);
            } else {
                showNetworkError();
            }
            super.onPostExecute(response);
        }

        private void showNetworkError() {
            emptyView.setVisibility(View.VISIBLE);
            emptyActionButton.setVisibility(View.VISIBLE);
            emptyTextView.setText(MainApplication.getResString(R.string.vg_common_empty_view_net_work_error));
            emptyIcon.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
        }

        private void showEmptyState() {
            emptyView.setVisibility(View.VISIBLE);
            // The retry button is hidden here and shown only in the network-error view.
            emptyActionButton.setVisibility(View.GONE);
            emptyTextView.setText(MainApplication.getResString(R.string.vg_common_empty_view_no_coupon));
            emptyIcon.setImageResource(R.drawable.img_iv_vg_common_empty_view_no_coupon);
        }

        private void restoreSelection() {
            Intent intent = getIntent();
            // Preselects every coupon whose id is one of the comma-separated ids passed in by the
            // caller. A missing or empty string leaves all coupons unselected.
            if (intent.hasExtra("couponsIds")) {
                String couponsIds = intent.getStringExtra("couponsIds");
                if (!TextUtils.isEmpty(couponsIds)) {
                    for (Coupon coupon : coupons) {
                        // Wrapping both sides in commas matches whole ids only. With couponsIds
                        // "12,5", coupon 1 gives ",1,", which is not found in ",12,5,", while
                        // coupon 5 gives ",5," and is selected.
                        if (("," + couponsIds + ",").contains("," + coupon.getId() + ",")) {
                            coupon.setSelected(true);
                        }
                    }
                }
            }
        }
    }
}
