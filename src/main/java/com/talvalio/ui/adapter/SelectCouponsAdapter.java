package com.talvalio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarinor.applib.util.ListViewUtil;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.model.entity.Coupon;
import com.talvalio.util.tools.CouponUtil;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

/**
 * Coupons of SelectCouponsActivity, each with a check mark; a tap toggles the coupon. At most one
 * coupon per violation can be selected, and none more once the selected ones cover the service
 * fee. The list view is sized to its rows after every change.
 */
public class SelectCouponsAdapter extends BaseAdapter {
    private final BaseActivity activity;
    private final List<Coupon> coupons;
    private final int violationCount;
    private final int serviceMoney;
    private final ListView listView;

    /** The image loader belongs to the activity, which pauses and resumes it; rows show no images. */
    public SelectCouponsAdapter(BaseActivity activity, List<Coupon> coupons, int violationCount, int serviceMoney,
                                ListView listView, FinalBitmap finalBitmap) {
        this.activity = activity;
        this.coupons = coupons;
        this.violationCount = violationCount;
        this.serviceMoney = serviceMoney;
        this.listView = listView;
    }

    public List<Coupon> getCouponList() {
        return coupons;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Coupon getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_coupons, parent, false);
        }
        final Coupon coupon = coupons.get(position);
        ((TextView) convertView.findViewById(R.id.tv_coupon_amount))
                .setText(activity.getString(R.string.money_symbol_format, coupon.getAmount()));
        ((TextView) convertView.findViewById(R.id.tv_coupon_title)).setText(coupon.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_coupon_expire))
                .setText(activity.getString(R.string.select_coupons_expire_time, coupon.getExpireTime()));
        convertView.findViewById(R.id.iv_coupon_check).setSelected(coupon.isSelected());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(coupon);
            }
        });
        return convertView;
    }

    private void toggle(Coupon coupon) {
        if (!coupon.isSelected()) {
            List<Coupon> selected = CouponUtil.getSelectedCoupons(coupons);
            if (selected.size() >= violationCount) {
                ToastUtils.showShort(activity, activity.getString(R.string.select_coupons_max_count, violationCount));
                return;
            }
            if (CouponUtil.getTotalAmount(selected) >= serviceMoney) {
                ToastUtils.showShortRes(activity, R.string.select_coupons_fee_covered);
                return;
            }
        }
        coupon.setSelected(!coupon.isSelected());
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        ListViewUtil.setListViewHeight(listView);
    }
}
