package com.talvalio.model;

/**
 * The car of an order (order list reply: car{carId, carNumber, engineNumber, carCode}).
 */
public class CarVo {

    private String carId;
    private String carnumber;
    private String enginenumber;
    private String carcode;
    private String cartype;

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarnumber(String carnumber) {
        this.carnumber = carnumber;
    }

    public void setEnginenumber(String enginenumber) {
        this.enginenumber = enginenumber;
    }

    public void setCarcode(String carcode) {
        this.carcode = carcode;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }
}
