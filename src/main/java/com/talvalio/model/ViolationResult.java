package com.talvalio.model;

import com.talvalio.model.entity.Violation;

import java.util.List;

/**
 * The violation query result of one car: the reply code and message and the violations found.
 */
public class ViolationResult {

    private String carId;
    private String code;
    private String text;
    private List<Violation> violations;

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setViolations(List<Violation> violations) {
        this.violations = violations;
    }
}
