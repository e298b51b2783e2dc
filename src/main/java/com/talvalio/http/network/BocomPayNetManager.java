/*
 * Static wrappers for the Bocom card commands: request a signing or payment code, sign a card, pay
 * an order, query or cancel a transaction, and cancel a signing. Each method puts card and order
 * fields into a fresh map and passes it to the inherited request helper under a command name. A
 * response code of "1000" counts as success. Any other code becomes a NormalException, so the
 * boolean methods never return false. signCard and payOrder take a verification code, its index
 * and an invoice number from the caller. Nothing in this class links them to an earlier code
 * request.
 */
package com.talvalio.http.network;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.CardUtils;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.CreditCard;

import java.util.HashMap;
import java.util.Map;

/**
 * 交通银行支付接口
 */
public class BocomPayNetManager extends BaseApi {
    public static final String TAG = "BocomPayNetManager";


    /**
     * Sends the full card identity (id, number, expiry key from CardUtils.toYymmKey, holder name,
     * phone, ID number, cvv2) to the getSignCode command, with no order or amount. Any code other
     * than "1000" is thrown as a NormalException with the server's message and code. Otherwise the
     * whole response is returned to the caller.
     */
    public static BaseResponse getSignCode(CreditCard card) throws NormalException {
        Map<String, Object> params = new HashMap();
        params.put("cardId", card.getCardId());
        params.put("cardNo", card.getCardNo());
        params.put("expiryDate", CardUtils.toYymmKey(card.getExpiryDate()));
        params.put("name", card.getName());
        params.put("phone", card.getTel());
        params.put("idCardNo", card.getIdCardNo());
        params.put("cvv2", card.getCvv2());
        BaseResponse baseResponse = request(params, "appgw.service.bocom.getSignCode");
        if (!"1000".equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        return baseResponse;

    }

    /**
     * Same getSignCode command as getSignCode(card), but the request also carries orderId and
     * amount, because requestCode runs its sign branch.
     */
    public static BaseResponse getSignCodeWithAmount(CreditCard card, int amount, String orderId) throws NormalException {
        return requestCode(card, amount, orderId, true);
    }

    /**
     * Requests a payment code for an already signed card. Only the order id, card id, card number
     * and amount are sent.
     */
    public static BaseResponse getPayCode(CreditCard card, int amount, String orderId) throws NormalException {
        return requestCode(card, amount, orderId, false);
    }

    /**
     * Shared builder for the two amount-bearing code requests. The sign flag decides both the
     * extra fields and the command name. Success and failure follow the same "1000" rule as
     * getSignCode.
     */
    private static BaseResponse requestCode(CreditCard card, int amount, String orderId, boolean sign) throws NormalException {
        String url;
        Map<String, Object> params = new HashMap();
        params.put("orderId", orderId);
        params.put("cardId", card.getCardId());
        params.put("cardNo", card.getCardNo());
        params.put("amount", amount);

        // Only the signing path needs the holder's identity and cvv2. The pay path sends just the
        // four common fields to getPayCode.
        if (sign) {
            params.put("expiryDate", CardUtils.toYymmKey(card.getExpiryDate()));
            params.put("name", card.getName());
            params.put("phone", card.getTel());
            params.put("idCardNo", card.getIdCardNo());
            params.put("cvv2", card.getCvv2());
            url = "appgw.service.bocom.getSignCode";
        } else {
            url = "appgw.service.bocom.getPayCode";
        }

        BaseResponse baseResponse = request(params, url);
        if (!"1000".equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }

        return baseResponse;
    }


    /**
     * Submits a verification code to the sign command. The invoice number goes under the key
     * "invioceNo", spelled as the server request uses it here. Returns true only on "1000" and
     * otherwise throws.
     */
    public static boolean signCard(CreditCard card, String verifyCode, String invoiceNo, String verifyCodeIndex) throws NormalException {
        Map<String, Object> params = new HashMap();
        params.put("cardNo", card.getCardNo());
        params.put("cardId", card.getCardId());
        params.put("verifyCodeIndex", verifyCodeIndex);
        params.put("verifyCode", verifyCode);
        params.put("invioceNo", invoiceNo);

        BaseResponse baseResponse = request(params, "appgw.service.bocom.sign");
        if ("1000".equals(baseResponse.getCode())) {
            return true;
        } else if ("4002".equals(baseResponse.getCode())) {
            throw new NormalException("网络超时", "4002");
        } else {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }

    }

    /**
     * signFirst picks the signAndPay command instead of pay, letting one call both sign the card
     * and charge it. The parameters are identical either way.
     */
    public static boolean payOrder(CreditCard card, int amount, String orderId, String verifyCode, String invoiceNo, String verifyCodeIndex, boolean signFirst) throws NormalException {
        Map<String, Object> params = new HashMap();
        params.put("orderId", orderId);
        params.put("cardNo", card.getCardNo());
        params.put("cardId", card.getCardId());
        params.put("verifyCodeIndex", verifyCodeIndex);
        params.put("verifyCode", verifyCode);
        params.put("invioceNo", invoiceNo);
        params.put("amount", amount);

        BaseResponse baseResponse = request(params,
                signFirst ? "appgw.service.bocom.signAndPay" : "appgw.service.bocom.pay");
        if ("1000".equals(baseResponse.getCode())) {
            return true;
        } else if ("4002".equals(baseResponse.getCode())) {
            throw new NormalException("网络超时", "4002");
        } else {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
    }

    public static boolean queryTransaction(String orderId) throws NormalException {
        Map<String, Object> params = new HashMap();
        params.put("orderId", orderId);
        LogUtils.logDebugTagged("--->", "交易查询调起");
        BaseResponse baseResponse = request(params, "appgw.service.bocom.queryTransaction");
        // A "1000" code alone is not success here. The data map must also hold status "success".
        // Otherwise the exception carries the data's "tip" text and code "1000".
        if ("1000".equals(baseResponse.getCode())) {
            Map back = baseResponse.getData();
            // Null or empty data under a "1000" code is reported as a query error, still with code
            // "1000".
            if (back != null && back.size() > 0) {
                String status = "status";
                if ("success".equals(back.get(status))) {
                    return true;
                } else {
                    String tipKey = "tip";
                    throw new NormalException(FormatUtils.toSafeString(back.get(tipKey)), baseResponse.getCode());
                }
            } else {
                throw new NormalException("交易查询异常", baseResponse.getCode());
            }
        } else if ("4002".equals(baseResponse.getCode())) {
            throw new NormalException("网络超时", "4002");
        } else {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
    }

    public static boolean cancelTransaction(String orderId) throws NormalException {
        Map<String, Object> params = new HashMap();
        params.put("orderId", orderId);
        LogUtils.logDebugTagged("--->", "交易取消调起");
        BaseResponse baseResponse = request(params, "appgw.service.bocom.cancelTransaction");
        if ("1000".equals(baseResponse.getCode())) {
            return true;
        } else if ("4002".equals(baseResponse.getCode())) {
            throw new NormalException("网络超时", "4002");
        } else {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
    }

    /**
     * Returns the same cardId it was given on success, so the caller can tell which card was
     * released.
     */
    public static String cancelSign(String cardId) throws NormalException {
        Map<String, Object> params = new HashMap();
        params.put("cardId", cardId);
        BaseResponse baseResponse = request(params, "appgw.service.bocom.cancelSign");
        if ("1000".equals(baseResponse.getCode())) {
            return cardId;
        } else if ("4002".equals(baseResponse.getCode())) {
            throw new NormalException("网络超时", "4002");
        } else {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
    }


}
