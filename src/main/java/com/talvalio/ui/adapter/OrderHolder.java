package com.talvalio.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.CastUtils;
import com.talvalio.R;
import com.talvalio.common.util.StatusIconUtil;
import com.talvalio.model.Order;
import com.talvalio.ui.activity.MyOrderActivity;
import com.talvalio.ui.activity.OrderH5DetailActivity;
import com.talvalio.widget.pay.PayWebHelper;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

/**
 * Order list of MyOrderActivity: icon, title, time, amount and status stamp per order. Tapping an
 * order marks it selected in the activity and opens its detail page, which reads the tapped order
 * from {@link #order}.
 */
public class OrderHolder extends BaseAdapter {

    /** The order whose detail page was opened last; OrderH5DetailActivity shows it. */
    public static Order order;

    private final MyOrderActivity activity;
    private final List<Order> orders;
    private final FinalBitmap finalBitmap;

    /** The pay helper belongs to the activity, which drives its lifecycle; rows do not use it. */
    public OrderHolder(MyOrderActivity activity, List<Order> orders, PayWebHelper payWebHelper, FinalBitmap finalBitmap) {
        this.activity = activity;
        this.orders = orders;
        this.finalBitmap = finalBitmap;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Order getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_order, parent, false);
        }
        final Order item = orders.get(position);
        ((TextView) convertView.findViewById(R.id.tv_order_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_order_time)).setText(item.getOrderTime());
        ((TextView) convertView.findViewById(R.id.tv_order_amt)).setText(
                activity.getString(R.string.money_symbol_format, item.getOrderAmt()));
        ((ImageView) convertView.findViewById(R.id.iv_order_status))
                .setImageResource(StatusIconUtil.getIconRes(CastUtils.castToInt(item.getStatus(), 1)));
        finalBitmap.display(convertView.findViewById(R.id.iv_order_icon), item.getOrderIcon(),
                BitmapUtils2.loadResourceBitmap(R.drawable.img_common_load_failed),
                BitmapUtils2.loadResourceBitmap(R.drawable.img_common_load_failed));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isSelected(item)) {
                    activity.addSelected(item);
                }
                order = item;
                activity.startActivity(new Intent(activity, OrderH5DetailActivity.class));
            }
        });
        return convertView;
    }
}
