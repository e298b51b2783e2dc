package com.talvalio.model;

import java.util.List;

/**
 * Reply of car.queryCarLimitInfo: the city, each car's limitTail and the rule texts.
 */
public class CarLimitResult {
    public String cityName;
    public List<CarLimitContent> limitContent;
    public List<CarLimitComment> limitComment;
}
