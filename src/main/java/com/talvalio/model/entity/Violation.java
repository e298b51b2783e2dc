package com.talvalio.model.entity;

/**
 * One violation of a car, as the add-car reply lists it (violationList[]); the field names are the
 * reply keys. status: "1" unhandled, "2" handling, "3" done; canAgent "1" when it can be handled
 * through the app.
 */
public class Violation {
    private String violationId;
    private String time;
    private String location;
    private String reason;
    private String fine;
    private String degree;
    private String poundage;
    private String status;
    private String canAgent;
    private String cityName;
    private String code;
}
