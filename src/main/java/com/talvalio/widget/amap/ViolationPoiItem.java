package com.talvalio.widget.amap;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * 违章高发地：在PoiItem之上加了统计批次、违章数量和各违章类型的数量
 */
public class ViolationPoiItem extends PoiItem {
    private String batch;
    private int illegalCount;
    private int typeFlag;
    private List<PoiIllegalType> illegalTypes;

    public ViolationPoiItem(String id, LatLonPoint point, String title, String snippet) {
        super(id, point, title, snippet);
    }

    /**
     * 统计批次，如"近三个月"
     */
    public String getBatchNo() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    /**
     * 该批次内的违章数量
     */
    public int getBatchCount() {
        return illegalCount;
    }

    public void setIllegalCount(int illegalCount) {
        this.illegalCount = illegalCount;
    }

    /**
     * MyMarker.FLAG_* 的组合
     */
    public void setTypeFlag(int typeFlag) {
        this.typeFlag = typeFlag;
    }

    public List<PoiIllegalType> getIllegalTypes() {
        return illegalTypes;
    }

    public void setIllegalTypes(List<PoiIllegalType> illegalTypes) {
        this.illegalTypes = illegalTypes;
    }

    /**
     * 一种违章类型（MyMarker.FLAG_*）及其数量
     */
    public static class PoiIllegalType {
        public final int flag;
        public final int num;

        public PoiIllegalType(int flag, int num) {
            this.flag = flag;
            this.num = num;
        }
    }
}
