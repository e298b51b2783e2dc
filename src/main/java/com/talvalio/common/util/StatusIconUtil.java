package com.talvalio.common.util;

import com.talvalio.R;

/**
 * Status stamp shown on an order detail.
 */
public class StatusIconUtil {

    /**
     * @param statusType 0 待支付, 1 办理中, 2 已完成; anything else is a closed or failed order
     */
    public static int getIconRes(int statusType) {
        switch (statusType) {
            case 0:
                return R.drawable.img_order_status_unpaid;
            case 1:
                return R.drawable.img_order_status_processing;
            case 2:
                return R.drawable.img_order_status_done;
            default:
                return R.drawable.img_order_status_closed;
        }
    }
}
