package com.talvalio.model.entity;

/**
 * A driver licence of the user with its remaining score; expanded is the list row state.
 */
public class JiaShiZheng {

    private String jiaShiZhengId;
    private String driverName;
    private String jiaShiZhengNum;
    private String dangAnBianHao;
    private String cellphone;
    private String isInfoCorrect;
    private String checkType;
    private String score;
    private boolean expanded;

    public String getJiaShiZhengId() {
        return jiaShiZhengId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getJiaShiZhengNum() {
        return jiaShiZhengNum;
    }

    public String getDangAnBianHao() {
        return dangAnBianHao;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getIsInfoCorrect() {
        return isInfoCorrect;
    }

    public String getCheckType() {
        return checkType;
    }

    public String getScore() {
        return score;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
