/*
 * Wallet payment calls. Each sends the current account id with the order id, type and amount to a
 * pay command through the inherited request helper. Each returns true on code "1000" and throws
 * NormalException otherwise.
 */
package com.talvalio.http.network;

import com.drarinor.applib.global.NormalException;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

public class WalletNetManager extends BaseApi {
    /**
     * 调用钱包支付
     */
    public static boolean payByWallet(String orderId, String orderType, String orderAmt) throws NormalException {
        boolean back = false;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("accountId", UserManager.getUser().getAccountId());
        param.put("orderId", orderId);
        param.put("orderAmt", orderAmt);
        param.put("orderType", orderType);
        // The amount goes as the caller's string unchanged. Because a failure throws, a returned
        // value is always true.
        BaseResponse baseResponse = request(param, "appgw.service.pay.useWallet");
        if ("1000".equals(baseResponse.getCode())) {
            back = true;
        } else {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        return back;
    }


    /**
     * 0元交易
     */
    public static boolean payWithZeroAmount(String orderId, String orderType) throws NormalException {
        boolean back = false;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("accountId", UserManager.getUser().getAccountId());
        param.put("orderId", orderId);
        param.put("orderType", orderType);
        // The amount is fixed as the string "0.00" and sent to the separate zeroPay command rather
        // than useWallet.
        param.put("orderAmt", "0.00");

        BaseResponse baseResponse = request(param, "appgw.service.pay.zeroPay");
        if ("1000".equals(baseResponse.getCode())) {
            back = true;
        } else {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        return back;
    }
}
