package com.talvalio.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A gateway reply: {"code":"1000","msg":"","data":{...}}. "1000" is success.
 */
public class BaseResponse {

    private String code = "";
    private String msg = "";
    private Map<String, Object> data = new HashMap<>();

    public String getCode() {
        return code;
    }

    /** Returns this response, so it can be built in one expression. */
    public BaseResponse setCode(String code) {
        this.code = code;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
