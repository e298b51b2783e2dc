package com.talvalio.model;

/**
 * Command names an H5 page sends through the legacy JS bridge (sendEventFromHTML), and the
 * targets of its jumpView command.
 */
public final class HtmlSwapCommand {
    public static final String getPicture = "getPicture";
    public static final String jumpView = "jumpView";
    public static final String closeHtml = "closeHtml";
    public static final String uploadPicture = "uploadPicture";
    public static final String getNetstat = "getNetstat";
    public static final String gateway = "gateway";
    public static final String payOrder = "payOrder";
    public static final String share = "share";
    public static final String SHARE_WITH_ONE_CHANEL = "shareWithOneChanel";
    public static final String login = "login";
    public static final String getCars = "getCars";
    public static final String getSymbol = "getSymbol";

    /** jumpView targets. */
    public static final String jump2Home = "jump2Home";
    public static final String jump2Orders = "jump2Orders";
    public static final String jump2AddCar = "jump2AddCar";
    public static final String jump2Coups = "jump2Coups";
    public static final String jump2Viol = "jump2Viol";
}
