package com.talvalio.model;

import java.util.List;

/**
 * The plate-region table: all provinces with their cities.
 */
public class Condition {

    private final List<Province> provinces;

    public Condition(List<Province> provinces) {
        this.provinces = provinces;
    }

    public List<Province> getProvinces() {
        return provinces;
    }
}
