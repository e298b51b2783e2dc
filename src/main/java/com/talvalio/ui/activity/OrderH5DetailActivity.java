/*
 * Builds the order detail page from the order saved in OrderHolder.order, whose according field
 * holds JSON. parseOrderList turns that JSON into groups of label-value maps, and each entry
 * becomes an inflated label/value row. Group 0 fills the title block and sets the status icon,
 * group 1 fills the payment block with a styled first and last row, and every later group goes
 * into the more block, which is then made visible. A PayWebHelper for the current account is
 * created once the rows are built, then driven by the more button and by onResume and onPause.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.util.StatusIconUtil;
import com.talvalio.model.Order;
import com.talvalio.ui.adapter.OrderHolder;
import com.talvalio.model.manager.UserManager;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.utils.CastUtils;
import com.talvalio.widget.pay.PayWebHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 委托订单详情
 */
public class OrderH5DetailActivity extends BaseActivity {

	private static final String TAG = OrderH5DetailActivity.class
			.getSimpleName();
	
	private TextView titleTextView;
	private ImageView iv_more;
	private RelativeLayout rl_more;
	private LinearLayout ll_pay;
	private LinearLayout ll_more;
	private LinearLayout ll_title;
	private ImageView iv_status;
	/**
	 * Read from the static OrderHolder.order in showContent, so it must be set before this page
	 * starts; if it is null, the page shows the failure toast.
	 */
	private Order order;
	/**
	 * Kept as the Context for the inflaters, toasts and PayWebHelper.
	 */
	private Activity activity;
	/**
	 * Assigned at the end of showContent; onResume, onPause and the more button all use it, and
	 * onCreate has always created it before any of them can run.
	 */
	private PayWebHelper payWebHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageInfo(this, getResources().getString(R.string.activity_order_detail));
		
		setContentView(R.layout.activity_order_h5_detail);
		initViews();
		// Must come after initViews, because showContent writes into the views it looks up.
		showContent();
	}

	private void initViews() {
		titleTextView = (TextView) findViewById(R.id.tv_title);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		// The listener uses payWebHelper, which showContent creates later in onCreate; taps can't
		// arrive before onCreate returns.
		iv_more.setOnClickListener(new MoreClickListener());
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		iv_status = (ImageView) findViewById(R.id.iv_status);
		activity = this;
	}

	private void showContent(){
		titleTextView.setText(R.string.fragment_tab4_order_detial);
		order = OrderHolder.order;
		LogUtils.d(TAG, "order.according:" + (order != null ? order.according : null));
		// A null order or a null according field leaves orderList null, which leads to the failure
		// toast and finish below.
		List<List<Map<String, String>>> orderList = (order != null && order.according != null) ? parseOrderList(order.according) : null;
		if (orderList != null) {
			for (int i = 0; i < orderList.size(); i++) {
				List<Map<String, String>> gid = orderList.get(i);
				// One row per map entry across all maps in the group; the sample JSON gives five
				// title rows.
				if (i == 0) {// 第一组标头展示数据
					for (Map<String, String> map : gid) {
						for (Map.Entry<String, String> entry : map.entrySet()) {
							String value_ = map.get(entry.getKey());
							LayoutInflater inflater = LayoutInflater.from(activity);
							// Inflating with a null parent drops the root's layout_* params, so
							// addView gives each row default LinearLayout params.
							View groupview = inflater.inflate(R.layout.activity_order_h5_detail_item, null, false);
							TextView tv_label = (TextView) groupview.findViewById(R.id.tv_label);
							TextView tv_value = (TextView) groupview.findViewById(R.id.tv_value);
							tv_label.setText(entry.getKey());
							tv_value.setText(value_);
							ll_title.addView(groupview);
						}
					}
					// The order status string is turned into an int, with 1 passed as castToInt's
					// default, and mapped to a drawable.
					iv_status.setBackgroundResource(StatusIconUtil.getIconRes(CastUtils.castToInt(order.getStatus(), 1)));
				} else if (1 == i) {// 第二组 为支付中
					// count is the 1-based index of the current row and pay_size is the number of
					// maps. With the sample's four one-entry maps, row 1 gets the header styles
					// and the dotted line, rows 2 and 3 keep their defaults, and row 4 gets the
					// pay-type style. With a single map, both blocks run, and the pay-type style
					// wins because it is set second.
					int count = 1;
					int pay_size = gid.size();
					for (Map<String, String> map : gid) {
						for (Map.Entry<String, String> entry : map.entrySet()) {
							String value_ = map.get(entry.getKey());
							LayoutInflater inflater = LayoutInflater.from(activity);
							View groupview = inflater.inflate(R.layout.activity_order_h5_detail_item2, null, false);
							TextView tv_label = (TextView) groupview.findViewById(R.id.tv_label);
							TextView tv_value = (TextView) groupview.findViewById(R.id.tv_value);
							LinearLayout ll_dotted_line = (LinearLayout) groupview.findViewById(R.id.ll_dotted_line);
							if (count == 1) {
								tv_label.setTextAppearance(activity, R.style.item_header_label);
								tv_value.setTextAppearance(activity, R.style.item_header_order_pay);
								ll_dotted_line.setVisibility(View.VISIBLE);
							}
							if (count == pay_size) {
								tv_label.setTextAppearance(activity, R.style.item_header_order_detail_pay_type);
								tv_value.setTextAppearance(activity, R.style.item_header_order_detail_pay_type);
							}
							tv_label.setText(entry.getKey());
							tv_value.setText(value_);
							ll_pay.addView(groupview);
							count++;
						}
					}

				} else if (1 < i) {// 第三组为其他
					// rl_more appears only when a third group exists; all groups from index 2 on
					// are added to ll_more in order.
					rl_more.setVisibility(View.VISIBLE);
					for (Map<String, String> map : gid) {
						for (Map.Entry<String, String> entry : map.entrySet()) {
							String value_ = map.get(entry.getKey());
							LayoutInflater inflater = LayoutInflater.from(activity);
							View groupview = inflater.inflate(R.layout.activity_order_h5_detail_item2, null, false);
							TextView tv_label = (TextView) groupview.findViewById(R.id.tv_label);
							TextView tv_value = (TextView) groupview.findViewById(R.id.tv_value);

							tv_label.setText(entry.getKey());
							tv_value.setText(value_);

							ll_more.addView(groupview);
						}
					}
				}
			}
		}else{
			ToastUtils.showShort(activity, MainApplication.getResString(R.string.fail_to_query));
			// finish only asks for the page to close; the method still goes on to build the
			// PayWebHelper below.
			finish();
		}
		
		// Requires a logged-in user from UserManager.getUser().
		String userid = UserManager.getUser().getAccountId();
        payWebHelper = new PayWebHelper(userid, activity);
        payWebHelper.init();
	}

	/**
	 * Closes the page for the ib_back id and ignores all other ids.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Attached only to iv_more; it opens the PayWebHelper's more menu.
	 */
	class MoreClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_more:
				payWebHelper.showMore();
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * The full generic type is passed through a TypeToken, so the inner lists and maps are read
	 * with string values.
	 */
	public List<List<Map<String, String>>> parseOrderList(String str) {
		LogUtils.d("tester", str);
		List<List<Map<String, String>>> result = null;
		List<List<Map<String, String>>> listData = new ArrayList<List<Map<String, String>>>();
		com.google.gson.Gson gson = new com.google.gson.Gson();
		// The TypeToken keeps the nested generic type so the values come back as strings;
		// malformed JSON makes Gson throw JsonSyntaxException, which is not caught here or in
		// showContent.
		result = gson.fromJson(str, new com.google.gson.reflect.TypeToken<List<List<Map<String, String>>>>() {}.getType());
		return result;
	}
	
	
	/**
	 * Builds JSON of the shape parseOrderList reads: three groups (title, payment, more) of
	 * one-entry maps, e.g. [[{"订单号:":"…"},…],[…],[…]].
	 */
	public String buildSampleOrderJson() {
		List<List<Map<String, String>>> aa=new ArrayList<List<Map<String, String>>>();
		List<Map<String, String>> group_1 = new ArrayList<Map<String, String>>();
		List<Map<String, String>> group_2 = new ArrayList<Map<String, String>>();
		List<Map<String, String>> group_3 = new ArrayList<Map<String, String>>();
		// 订单组--标题组：

		Map<String, String> map1 = new HashMap<String, String>();
		// Each map holds a single entry, so HashMap ordering has no effect; row order comes from
		// the order in which maps are added to the lists.
		Map<String, String> map2 = new HashMap<String, String>();
		Map<String, String> map3 = new HashMap<String, String>();
		Map<String, String> map4 = new HashMap<String, String>();
		Map<String, String> map5 = new HashMap<String, String>();

		map1.put("订单号:", "TEST201507240001");
		map2.put("订单类型:", "年审代办");
		map3.put("订单编号:", "TEST201507240001");
		map4.put("订单时间:", "2015-07-23 12:12:12");
		map5.put("车牌号:", "粤AI007");

		group_1.add(map1);
		group_1.add(map2);
		group_1.add(map3);
		group_1.add(map4);
		group_1.add(map5);

		// 订单组--支付明细：
		Map<String, String> map6 = new HashMap<String, String>();
		Map<String, String> map7 = new HashMap<String, String>();
		Map<String, String> map8 = new HashMap<String, String>();
		Map<String, String> map9 = new HashMap<String, String>();

		map6.put("实付金额:", "￥120.00");
		map7.put("服务费:", "￥120.00");
		map8.put("优惠卷折扣:", "￥10.00");
		map9.put("支付方式:", "支付宝");

		group_2.add(map6);
		group_2.add(map7);
		group_2.add(map8);
		group_2.add(map9);

		// 查看更多：
		Map<String, String> map10 = new HashMap<String, String>();
		Map<String, String> map11 = new HashMap<String, String>();
		map10.put("实付金额:", "￥120.00");
		map11.put("服务费:", "￥120.00");

		group_3.add(map10);
		group_3.add(map11);
		
		aa.add(group_1);
		aa.add(group_2);
		aa.add(group_3);

		com.google.gson.Gson gson = new com.google.gson.Gson();
		return gson.toJson(aa);

	}
	
	@Override
	public void onResume() {
        super.onResume();
        // payWebHelper is non-null here because onCreate created it in showContent.
        payWebHelper.onResume();
    }

	@Override
	protected void onPause() {
        // The helper is paused before super.onPause, which reverses the order used in onResume.
        payWebHelper.onPause();
        super.onPause();
    }

}
