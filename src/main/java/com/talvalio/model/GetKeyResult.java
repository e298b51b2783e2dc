package com.talvalio.model;

/**
 * Reply data of Protocol.getNewKeyVersion: {"result":"1","key":..,"version":..}.
 */
public class GetKeyResult {

    private String result;
    private String key;
    private String version;

    public boolean isSuccess() {
        return "1".equals(result);
    }

    public String getKey() {
        return key;
    }

    public String getVersion() {
        return version;
    }
}
