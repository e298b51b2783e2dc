package com.talvalio.model;

/**
 * Plate-limit days of one car: limitTail is "yyyy-MM-dd#1|yyyy-MM-dd#0|...", "1" = restricted.
 */
public class CarLimitContent {
    public String carNumber;
    public String limitTail;
}
