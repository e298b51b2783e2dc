/*
 * Returns payment-type identifiers. Each getter maps to exactly one string resource and looks it
 * up through MainApplication.loadString on every call, so nothing is cached or held as a constant.
 * The values can therefore differ between resource configurations.
 */
package com.talvalio.common.config;

import android.support.annotation.NonNull;

import com.talvalio.MainApplication;
import com.talvalio.R;

public class PayTypeConfig {


    public static String getAlipayType() {
        return MainApplication.loadString(R.string.pay_type_alipay);
    }

    public static String getUnionType() {
        return MainApplication.loadString(R.string.pay_type_union);
    }

    public static String getWxpayType() {
        return MainApplication.loadString(R.string.pay_type_wxpay);
    }

    public static String getBocomPayType() {
        return MainApplication.loadString(R.string.pay_type_bocom_pay);
    }

    public static String getFreePayType() { return MainApplication.loadString(R.string.pay_type_free_pay); }

    public static String getWalletPayType() { return MainApplication.loadString(R.string.pay_type_wallet_pay); }

    @NonNull
    public static String getSwitfpassAliType() {
        return MainApplication.loadString(R.string.pay_type_switfpass_ali);
    }
}
