package com.talvalio.model;

import com.talvalio.model.entity.IntegralRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the points history (points.getPointsHistoryList) and whether more follows.
 */
public class IntegralRecordHelper {

    public List<IntegralRecord> integralRecordList = new ArrayList<>();
    /** "true" when more records follow. */
    private String hasMore;

    public boolean getHasMore() {
        return "true".equalsIgnoreCase(hasMore);
    }

    public void setHasMore(String hasMore) {
        this.hasMore = hasMore;
    }
}
