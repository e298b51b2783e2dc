package com.talvalio.model;

/**
 * An app whose installation the server wants reported (appService.getAppInfoList): its package
 * and the config id to send back when it is installed.
 */
public class AppInfo {
    public String packageName;
    public String configId;
}
