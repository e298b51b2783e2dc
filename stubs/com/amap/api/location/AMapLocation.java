package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's AMapLocation: a fix (or, with a non-zero error code, the
 * lack of one) with the city data the device stand-in AMapLocationClient was given.
 */
public class AMapLocation extends Location {
    /** The error code when no location has been set for this run. */
    public static final int ERROR_CODE_NO_LOCATION = 12;

    private int errorCode;
    private String errorInfo = "success";
    private String city = "";
    private String cityCode = "";
    private String adCode = "";
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Parses "lat,lng[,city,cityCode,adCode[,address]]"; null or blank gives a fix with
     * ERROR_CODE_NO_LOCATION.
     */
    static AMapLocation parse(String spec) {
        AMapLocation location = new AMapLocation("amap");
        if (spec == null || spec.trim().isEmpty()) {
            location.errorCode = ERROR_CODE_NO_LOCATION;
            location.errorInfo = "no location set (amap.location)";
            return location;
        }
        String[] parts = spec.split(",", -1);
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.city = parts.length > 2 ? parts[2].trim() : "";
        location.cityCode = parts.length > 3 ? parts[3].trim() : "";
        location.adCode = parts.length > 4 ? parts[4].trim() : "";
        location.address = parts.length > 5 ? parts[5].trim() : "";
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
