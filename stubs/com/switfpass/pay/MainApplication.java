package com.switfpass.pay;

/**
 * Stand-in for the SwiftPass pay SDK's constants (the SDK is not served, and it is a billing
 * service that can't be had here). Only the trade types the app passes are named.
 */
public class MainApplication {
    /** Trade type of an Alipay payment made on the SDK's web page. */
    public static final String PAY_NEW_ZFB_WAP = "pay.alipay.wap";
}
