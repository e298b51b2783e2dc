package com.switfpass.pay.bean;

import java.io.Serializable;

/**
 * Stand-in for the SwiftPass pay SDK's request: the order token the app's server issued and the
 * trade type.
 */
public class RequestMsg implements Serializable {
    private String tokenId;
    private String tradeType;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
