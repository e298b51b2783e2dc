package com.talvalio.model;

import com.drarinor.applib.utils.AppUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cached order as stored: its id and the order JSON.
 */
@DatabaseTable(tableName = "OrderPo")
public class OrderPo {

    @DatabaseField(id = true)
    private String orderId;
    @DatabaseField
    private String json;

    OrderPo() {
    }

    public OrderPo(String orderId, String json) {
        this.orderId = orderId;
        this.json = json;
    }

    public String toJson() {
        return json;
    }

    /** The order this row holds. */
    public Order toOrder() {
        return AppUtils.createGson().fromJson(json, Order.class);
    }
}
