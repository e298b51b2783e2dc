package com.talvalio.pay;

import android.text.TextUtils;

/**
 * Result string of the Alipay SDK, e.g. "resultStatus={9000};memo={};result={...}".
 * "9000" = paid, "6001" = cancelled by the user.
 */
public class PayResult {
    private String resultStatus = "";

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String param : rawResult.split(";")) {
            if (param.startsWith("resultStatus={") && param.endsWith("}")) {
                resultStatus = param.substring("resultStatus={".length(), param.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
