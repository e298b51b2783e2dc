package com.talvalio.model.dao;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.dao2.OrmHelper;
import com.talvalio.model.Order;
import com.talvalio.model.OrderPo;

import java.util.ArrayList;
import java.util.List;

/**
 * The local cache of the order list. Failures are logged; getAll then gives an empty list.
 */
public class OrderDao {

    private static final String TAG = "OrderDao";

    public static boolean save(OrderPo po) {
        try {
            OrmHelper.getInstance().createOrUpdate(po);
            return true;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return false;
        }
    }

    /** Replaces the cache with these orders. */
    public static boolean saveAll(List<Order> orders) {
        List<OrderPo> list = new ArrayList<>();
        for (Order order : orders) {
            list.add(Order.OrderVo2Po(order));
        }
        try {
            OrmHelper.getInstance().replaceTable(OrderPo.class, list);
            return true;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return false;
        }
    }

    public static List<Order> getAll() {
        List<Order> orders = new ArrayList<>();
        try {
            for (OrderPo po : OrmHelper.getInstance().queryAll(OrderPo.class)) {
                orders.add(po.toOrder());
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        return orders;
    }
}
