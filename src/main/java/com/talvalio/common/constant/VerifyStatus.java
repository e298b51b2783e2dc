package com.talvalio.common.constant;

import com.talvalio.MainApplication;
import com.talvalio.R;

/**
 * 证件审核状态；服务端以 "0"~"3" 表示
 */
public enum VerifyStatus {
    NOT_ADD("0", R.string.verify_status_not_add, R.string.verify_prompt_not_add),
    VERIFYING("1", R.string.verify_status_verifying, R.string.verify_prompt_verifying),
    PASS_VERIFY("2", R.string.pass_verify, R.string.verify_prompt_pass),
    FAIL_VERIFY("3", R.string.verify_status_fail, R.string.verify_prompt_fail);

    private final String number;
    private final int textRes;
    private final int promptRes;

    VerifyStatus(String number, int textRes, int promptRes) {
        this.number = number;
        this.textRes = textRes;
        this.promptRes = promptRes;
    }

    public static String getStringStatus(VerifyStatus status) {
        return MainApplication.getResString((status == null ? NOT_ADD : status).textRes);
    }

    public static String getStatusPrompt(VerifyStatus status) {
        return MainApplication.getResString((status == null ? NOT_ADD : status).promptRes);
    }

    /**
     * An unknown or empty number reads as NOT_ADD.
     */
    public static VerifyStatus getCertificateStatusByNumberStr(String number) {
        for (VerifyStatus status : values()) {
            if (status.number.equals(number)) {
                return status;
            }
        }
        return NOT_ADD;
    }
}
