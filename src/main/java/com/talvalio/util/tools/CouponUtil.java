package com.talvalio.util.tools;

import com.drarinor.applib.utils.CastUtils;
import com.talvalio.model.entity.Coupon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Selection helpers of the coupon picker. Amounts are whole yuan.
 */
public class CouponUtil {

    public static List<Coupon> getSelectedCoupons(List<Coupon> coupons) {
        List<Coupon> selected = new ArrayList<>();
        if (coupons != null) {
            for (Coupon coupon : coupons) {
                if (coupon.isSelected()) {
                    selected.add(coupon);
                }
            }
        }
        return selected;
    }

    public static int getTotalAmount(List<Coupon> coupons) {
        int total = 0;
        for (Coupon coupon : coupons) {
            total += CastUtils.castToInt(coupon.getAmount(), 0);
        }
        return total;
    }

    /**
     * Ids joined by ",".
     */
    public static String getCouponIds(List<Coupon> coupons) {
        StringBuilder ids = new StringBuilder();
        for (Coupon coupon : coupons) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(coupon.getId());
        }
        return ids.toString();
    }

    /**
     * Largest amount first.
     */
    public static void sortCoupons(List<Coupon> coupons) {
        Collections.sort(coupons, new Comparator<Coupon>() {
            @Override
            public int compare(Coupon a, Coupon b) {
                return CastUtils.castToInt(b.getAmount(), 0) - CastUtils.castToInt(a.getAmount(), 0);
            }
        });
    }
}
