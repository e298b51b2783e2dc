package com.talvalio.model;

/**
 * A document still needed for a car's violation orders (car.getCarRequirement), e.g.
 * {"type":"xingshizheng","name":"行驶证","need":"1"}.
 */
public class AddOrderMaterial {
    public String type;
    public String name;
    /** "1" when the document must still be supplied. */
    public String need;
}
