package com.talvalio.model;

/**
 * The parts of a deep-link URI: scheme, host (the target page), its two parameters and the
 * campaign token and activity code to report.
 */
public class UrlConverter {
    public String scheme;
    public String host;
    public String paramA;
    public String paramB;
    public String token;
    public String activityCode;
}
