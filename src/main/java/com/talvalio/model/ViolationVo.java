package com.talvalio.model;

/**
 * A violation paid by an order.
 */
public class ViolationVo {

    private String time;
    private String location;
    private String reason;
    private String fine;
    private String degree;
    private String poundage;
    private String other;

    public void setTime(String time) {
        this.time = time;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setFine(String fine) {
        this.fine = fine;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setPoundage(String poundage) {
        this.poundage = poundage;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
