package com.talvalio.model;

/**
 * The hot-fix patch the server offers (appService.getHotFixVersion).
 */
public class HotfixVersion {

    public enum Valid {
        VALID, INVALID
    }

    private String apatchName;
    private String downLoadUrl;
    private String apatchVersion;
    /** INVALID until the server marks the patch valid. */
    private Valid valid = Valid.INVALID;

    public void setApatchName(String apatchName) {
        this.apatchName = apatchName;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public void setApatchVersion(String apatchVersion) {
        this.apatchVersion = apatchVersion;
    }

    public void setValid(Valid valid) {
        this.valid = valid;
    }
}
