package com.talvalio.model;

/**
 * The account's points balance and the tip shown with it (points.getTotalPoints).
 */
public class Integral {
    public String totalIntegral;
    public String totalIntegralTip;
}
