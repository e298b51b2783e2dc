package com.talvalio.common.constant;

/**
 * 订单补充资料的证件类型
 */
public enum LicenceType {
    /** 行驶证 */
    DRIVING_LICENSE,
    /** 驾驶证 */
    DRIVER_LICENCE
}
