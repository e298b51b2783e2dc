/*
 * Holds one vehicle-violation shortcut as nine string fields and converts it to and from a
 * string-keyed map. getMapInfo writes each field under a key taken mostly from
 * CxyCommonKey.CommKey. parse reads the same nine keys back through FormatUtils.toSafeString. The
 * two methods must keep identical key lists, or a value written by one will be lost by the other.
 */
package com.hyphenate.easeui.model;

import com.drarinor.applib.utils.FormatUtils;
import com.hyphenate.easeui.utils.CxyCommonKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GoodsShortcutViolation implements Serializable {

    /**
     * type: 类型
     * carId: 车辆id
     * carNumber: 车牌号
     * url: 跳转地址
     * counts: 违章数量
     * shareMsgJumpUrl: 分享信息时的跳转地址
     * shareId: 分享id
     * fine: 罚款
     * scores: 扣分
     */

    private String type;
    private String carId;
    private String carNumber;
    /**
     * Stored in the map under the "url" key, not under a key named after the field.
     */
    private String actionUrl;
    /**
     * Kept as a string, like fine and deductPoints, and mapped to the "counts" key.
     */
    private String violationCount;
    private String shareMsgJumpUrl;
    private String shareId;
    private String fine;
    /**
     * Mapped to the "scores" key, so its field name and map key differ.
     */
    private String deductPoints;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getViolationCount() {
        return violationCount;
    }

    public void setViolationCount(String violationCount) {
        this.violationCount = violationCount;
    }

    public String getShareMsgJumpUrl() {
        return shareMsgJumpUrl;
    }

    public void setShareMsgJumpUrl(String shareMsgJumpUrl) {
        this.shareMsgJumpUrl = shareMsgJumpUrl;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getFine() {
        return fine;
    }

    public void setFine(String fine) {
        this.fine = fine;
    }

    public String getDeductPoints() {
        return deductPoints;
    }

    public void setDeductPoints(String deductPoints) {
        this.deductPoints = deductPoints;
    }

    /**
     * Builds a new HashMap on each call, so edits to the returned map do not reach this object.
     * Fields that are still null are stored as null values, which HashMap accepts.
     */
    public Map<String, Object> getMapInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put(CxyCommonKey.CommKey.TYPE, this.getType());
        map.put(CxyCommonKey.CommKey.CAR_ID, this.getCarId());
        map.put(CxyCommonKey.CommKey.CAR_NUMBER, this.getCarNumber());
        map.put(CxyCommonKey.CommKey.URL, this.getActionUrl());
        map.put(CxyCommonKey.CommKey.COUNTS, this.getViolationCount());
        // This key has no CommKey constant, so the literal must stay equal to the one parse reads.
        map.put("shareMsgJumpUrl", this.getShareMsgJumpUrl());
        map.put(CxyCommonKey.CommKey.SHARE_ID, this.getShareId());
        map.put(CxyCommonKey.CommKey.FINE, this.getFine());
        map.put(CxyCommonKey.CommKey.SCORES, this.getDeductPoints());
        return map;
    }

    public static GoodsShortcutViolation parse(Map<String, Object> map) {
        // Null or empty input yields null rather than an object, so callers must null-check the
        // result.
        if (map == null || map.size() == 0) {
            return null;
        }
        // A non-empty map that lacks some keys still produces an object; for example, {"carId": 7}
        // passes null to toSafeString for the other eight fields.
        GoodsShortcutViolation shortcutViolation = new GoodsShortcutViolation();
        shortcutViolation.setType(FormatUtils.toSafeString(map.get(CxyCommonKey.CommKey.TYPE)));
        shortcutViolation.setCarId(FormatUtils.toSafeString(map.get(CxyCommonKey.CommKey.CAR_ID)));
        shortcutViolation.setCarNumber(FormatUtils.toSafeString(map.get(CxyCommonKey.CommKey.CAR_NUMBER)));
        shortcutViolation.setActionUrl(FormatUtils.toSafeString(map.get(CxyCommonKey.CommKey.URL)));
        shortcutViolation.setViolationCount(FormatUtils.toSafeString(map.get(CxyCommonKey.CommKey.COUNTS)));
        shortcutViolation.setShareMsgJumpUrl(FormatUtils.toSafeString(map.get("shareMsgJumpUrl")));
        shortcutViolation.setShareId(FormatUtils.toSafeString(map.get(CxyCommonKey.CommKey.SHARE_ID)));
        shortcutViolation.setFine(FormatUtils.toSafeString(map.get(CxyCommonKey.CommKey.FINE)));
        shortcutViolation.setDeductPoints(FormatUtils.toSafeString(map.get(CxyCommonKey.CommKey.SCORES)));
        return shortcutViolation;
    }

    @Override
    public String toString() {
        // Prints the Java field names, not the map keys, so actionUrl appears here although it is
        // stored as "url".
        return "GoodsShortcutViolation{" +
                "type='" + type + '\'' +
                ", carId='" + carId + '\'' +
                ", carNumber='" + carNumber + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                ", violationCount='" + violationCount + '\'' +
                ", shareMsgJumpUrl='" + shareMsgJumpUrl + '\'' +
                ", shareId='" + shareId + '\'' +
                ", fine='" + fine + '\'' +
                ", deductPoints='" + deductPoints + '\'' +
                '}';
    }
}
