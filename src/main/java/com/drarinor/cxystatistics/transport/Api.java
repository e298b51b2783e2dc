/*
 * Holds response map keys and status codes, and sends a JSON body to a URL through a new
 * HttpPoster. It returns the poster's result map unchanged.
 */
package com.drarinor.cxystatistics.transport;

import java.util.Map;

public class Api {

    public static final String EMPTY_STRING = "";
    public static final String EMPTY_VALUE = "";

    public static final String KEY_PROTOCOL_VERSION = "protocolVersion";

    public static final String KEY_MSG = "msg";
    public static final String KEY_CODE = "code";
    public static final String KEY_DATA = "data";
    /**
     * Matches the code HttpPoster writes for HTTP 200 responses.
     */
    public static final String SUCCESS_CODE = "200";   //成功
    /**
     * HttpPoster writes this code when the request ends in a SocketTimeoutException.
     */
    public static final String TIMEOUT_CODE = "4002";  //超时

    public static Map<String, Object> request(String uri, String params) {
        HttpPoster poster = new HttpPoster();
        Map<String, Object> result = poster.postJson(uri, params);
        return toResponse(result);
    }

    public static Map<String, Object> toResponse(Map<String, Object> result) {
        return result;
    }

}
