/*
 * Shows the signed-in user's orders in a list split across two tabs. On creation it starts a
 * background load that fetches orders by the user's device id, parses the raw maps into Order
 * objects, and falls back to the local OrderDao store when the fetch fails. The full list is kept
 * in one field, and each tab click rebuilds the adapter from a filtered copy: orders of type "1"
 * under the right tab, all others under the left. Orders marked through the selection methods are
 * sent to the server and stored locally when the activity is destroyed.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.model.ApiResponse;
import com.talvalio.model.CarVo;
import com.talvalio.model.CouponVo;
import com.talvalio.model.Order;
import com.talvalio.model.OrderPo;
import com.talvalio.model.ViolationVo;
import com.talvalio.model.dao.OrderDao;
import com.talvalio.net.api.OrderApi;
import com.talvalio.ui.adapter.OrderHolder;
import com.talvalio.model.manager.UserManager;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.widget.pay.PayWebHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyOrderActivity extends BaseActivity {

	private static final String TAG = MyOrderActivity.class.getSimpleName();

	private Activity activity;

	/**
	 * Image loader created in onCreate and handed to every OrderHolder; its onResume and onPause
	 * are forwarded from this activity's lifecycle.
	 */
	public net.tsz.afinal.FinalBitmap orderStore;

	private Button leftButton;
	private Button rightButton;
	private PayWebHelper orderWidget;

	private LinearLayout loadingLayout;
	private LinearLayout loadedLayout;
	private TextView loadingText;
	private TextView emptyText;

	private ListView orderListView;

	/**
	 * Full, unfiltered order list that both tabs filter; it is set by the load task, by the save
	 * task, and by createSampleOrders.
	 */
	private List<Order> orders;

	private OrderHolder orderAdapter;

	/**
	 * Orders toggled through isSelected, addSelected and removeSelected; the whole list is handed
	 * to SaveOrdersTask in onDestroy.
	 */
	private List<Order> selectedOrders = new ArrayList<Order>();

	/**
	 * True from the load task's onPreExecute until its result is shown, so tab clicks are ignored
	 * while orders is still being filled.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setPageInfo(this, this.getResources().getString(R.string.activity_my_order));
		setContentView(R.layout.activity_my_order);
		activity = this;
		// 初始化界面组件
		initViews();
		// The same device id later identifies the user in OrderApi.getOrders.
		String requestId = UserManager.getUser().getDeviceId();
		orderWidget = new PayWebHelper(requestId, activity);
		orderWidget.init();
		this.orderStore = net.tsz.afinal.FinalBitmap.create( MainApplication.getInstance());
		// The load runs after initViews, because its onPreExecute writes to the loading views and
		// tab buttons.
		new LoadOrdersTask().execute();
	}

	private void initViews() {
		orderListView = (ListView) findViewById(R.id.lv_orderList);
		loadedLayout = (LinearLayout) findViewById(R.id.ll_loaded);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		loadingText = (TextView) findViewById(R.id.tv_loading);
		emptyText = (TextView) findViewById(R.id.tv_empty);
		leftButton=(Button) findViewById(R.id.bt_left);
		rightButton=(Button) findViewById(R.id.bt_right);
		this.leftButton.setOnClickListener(new TabClickListener());
		this.rightButton.setOnClickListener(new TabClickListener());
	}

	/**
	 * type true keeps only orders whose type equals "1" and highlights the right tab; false keeps
	 * every other type, including the "" that parseOrders puts in for a missing type, and
	 * highlights the left tab. A new adapter is built on each call, so switching tabs redraws the
	 * list from the current orders field.
	 */
	public void showOrders(List<Order> orders,Boolean type) {
		List<Order> neworders=new ArrayList<Order>();
		if(type){
			for(Order order :orders){
				if(order.getOrderType().equals("1")){
					neworders.add(order);
				}
			}
			this.leftButton.setBackgroundResource(R.drawable.order_tab_defualt);
			this.rightButton.setBackgroundResource(R.drawable.order_tab_select);
			this.leftButton.setTextColor(getResources().getColor(R.color.button_orange_unpress));
			this.rightButton.setTextColor(getResources().getColor(R.color.uni_title));
		}else{
			for(Order order :orders){
				if(!order.getOrderType().equals("1")){
					neworders.add(order);
				}
			}
			this.leftButton.setBackgroundResource(R.drawable.order_tab_select);
			this.rightButton.setBackgroundResource(R.drawable.order_tab_defualt);
			this.leftButton.setTextColor(getResources().getColor(R.color.uni_title));
			this.rightButton.setTextColor(getResources().getColor(R.color.button_orange_unpress));
		}
		orderAdapter = new OrderHolder(((MyOrderActivity) activity), neworders,orderWidget,orderStore);
		orderListView.setAdapter(orderAdapter);
		// loadedLayout holds the empty message here: it becomes visible only when the filtered
		// list has no entries, and otherwise stays invisible but keeps its space.
		if (neworders.size() == 0) {
			if(type){
				emptyText.setText(R.string.no_order_wz);
			}else{
				emptyText.setText(R.string.no_order_h5);
			}
			loadedLayout.setVisibility(View.VISIBLE);
		} else {
			loadedLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// 保存订单信息
		new SaveOrdersTask().execute(selectedOrders);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	public List<Order> parseOrders(ApiResponse response) {
		String code = response.getCode();
		List<com.talvalio.model.Order> orders = new ArrayList<com.talvalio.model.Order>();
		try {

			if ("1000".equals(code)) {
				Object orderss = response.getData().get("orders");
				List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
				mapList = (List<Map<String, Object>>) orderss;
				for (Map<String, Object> singleOrderMap : mapList) {
					com.talvalio.model.Order orderVo = new com.talvalio.model.Order();
					// Each scalar field becomes "" when missing and its toString otherwise, so a
					// numeric orderAmt of 1200 is stored as "1200".
					String orderId = singleOrderMap.get("orderId") == null ? ""
							: singleOrderMap.get("orderId").toString();
					String orderType = singleOrderMap.get("orderType") == null ? ""
							: singleOrderMap.get("orderType").toString();
					String orderTime = singleOrderMap.get("orderTime") == null ? ""
							: singleOrderMap.get("orderTime").toString();
					String status = singleOrderMap.get("status") == null ? ""
							: singleOrderMap.get("status").toString();
					String needxingshizheng = singleOrderMap
							.get("needXingshizheng") == null ? ""
							: singleOrderMap.get("needXingshizheng")
									.toString();
					String needjiashizheng = singleOrderMap
							.get("needJiashizheng") == null ? ""
							: singleOrderMap.get("needJiashizheng")
									.toString();
					String orderamt = singleOrderMap.get("orderAmt") == null ? ""
							: singleOrderMap.get("orderAmt").toString();
					String modifyTime = singleOrderMap.get("modifyTime") == null ? ""
							: singleOrderMap.get("modifyTime").toString();
					String orderIcon = singleOrderMap.get("orderIcon") == null ? ""
							: singleOrderMap.get("orderIcon").toString();
					String title = singleOrderMap.get("title") == null ? ""
							: singleOrderMap.get("title").toString();
					String payType = singleOrderMap.get("payType") == null ? ""
							: singleOrderMap.get("payType").toString();
					Object extension = singleOrderMap.get("extension");
					Object orderContent = singleOrderMap
							.get("orderContent");
					Object car = singleOrderMap.get("car");
					Object coupon = singleOrderMap.get("coupon");
					Object voilation = singleOrderMap.get("violations");
					Object according = singleOrderMap.get("according");
					orderVo.setId(orderId);
					orderVo.setOrderType(orderType);
					orderVo.setOrderTime(orderTime);
					orderVo.setStatus(status);
					orderVo.setNeedDriving(needxingshizheng);
					orderVo.setNeedMajor(needjiashizheng);
					orderVo.setOrderAmt(orderamt);
					orderVo.setModifyTime(modifyTime);
					orderVo.setOrderIcon(orderIcon);
					orderVo.setTitle(title);
					orderVo.setPayType(payType);
					// Nested car, coupon and violation values are cast straight to String, so a
					// number in any of them throws and makes the whole method return null.
					if (car != null) {
						Map<String, Object> carData = (Map<String, Object>) car;
						String carId = (String) carData.get("carId");
						String carNumber = (String) carData.get("carNumber");
						String engineNumber = (String) carData
								.get("engineNumber");
						String carCode = (String) carData.get("carCode");
						CarVo carInfo = new CarVo();
						carInfo.setCarId(carId);
						carInfo.setCarnumber(carNumber);
						carInfo.setEnginenumber(engineNumber);
						carInfo.setCarcode(carCode);
						orderVo.setCar(carInfo);
					}
					if (coupon != null) {
						Map<String, Object> couponData = (Map<String, Object>) coupon;
						String couponid = (String) couponData
								.get("couponId");
						String couponamt = (String) couponData
								.get("couponAmt");
						CouponVo couponVo = new CouponVo();
						couponVo.setCouponId(couponid);
						couponVo.setCouponAmt(couponamt);
						orderVo.setCoupon(couponVo);
					}
					// A present but empty violations array still gives the order an empty list,
					// while a missing one leaves the order's list unset.
					if (voilation != null) {
						List<ViolationVo> violationVos = new ArrayList<ViolationVo>();
						List<Map<String, Object>> voilations = (List<Map<String, Object>>) voilation;
						if (voilations != null) {
							for (Map<String, Object> voilationMap : voilations) {
								String voilationId = (String) voilationMap.get("voilationId");
								String occurTime = (String) voilationMap.get("occurTime");
								String reason = (String) voilationMap.get("reason");
								String fine = (String) voilationMap.get("fine");
								String degree = (String) voilationMap.get("degree");
								String poundge = (String) voilationMap.get("poundge");
								String location = (String) voilationMap.get("location");
								String other = (String) voilationMap.get("other");
								//违章信息封装到 ViolationVo 中
								ViolationVo voilationVo = new ViolationVo();
								voilationVo.setTime(occurTime);
								voilationVo.setLocation(location);
								voilationVo.setReason(reason);
								voilationVo.setFine(fine);
								voilationVo.setDegree(degree);
								voilationVo.setPoundage(poundge);
								voilationVo.setOther(other);
								violationVos.add(voilationVo);
							}
						}
						orderVo.setViolationLists(violationVos);
					}
					// The according entries are stored as a JSON string rebuilt by Gson rather
					// than as objects.
					if(according!=null){
						List<Map<String, String>> accordings=(List<Map<String, String>>) according;
						Gson converter=new Gson();
						orderVo.setAccording(converter.toJson(accordings, List.class));
					}
					orders.add(orderVo);
				}
			} else if("900".equals(code)){
				return null;
			} else if("901".endsWith(code)){
				return null;
			}
		} catch (Exception e) {
			LogUtils.e("getOrderList", e);
			return null;
		}
		return orders;
	}

	/**
	 * Only "1000" counts as success, the same code that parseOrders accepts.
	 */
	public boolean isSuccessCode(ApiResponse response) {
		String code = response.getCode();
		return "1000".equals(code);
	}

	public void onClick(View v) {
		// The labeled break leaves the switch exactly as the plain break does; the back button
		// finishes the page only while the inherited active flag is set.
		graphic:switch (v.getId()) {
		case R.id.ib_back:
			if (this.active) {
				finish();
				break graphic;
			}
			break;
		}
	}

	/**
	 * Membership uses Order.equals through List.contains.
	 */
	public boolean isSelected(Order order) {
		return selectedOrders.contains(order);
	}

	/**
	 * The list does not reject duplicates, so adding the same order twice makes it appear twice in
	 * the save batch.
	 */
	public boolean addSelected(Order order) {
		return selectedOrders.add(order);
	}

	/**
	 * Removes only the first matching entry and returns whether one was found.
	 */
	public boolean removeSelected(Order order) {
		return selectedOrders.remove(order);
	}

	/**
	 * Replaces the orders field with four fixed orders of types "1", "3", "2" and "1". All four
	 * share one CarVo and one violation list, so changing either through one order changes it for
	 * all. showOrders(orders, true) would list the first and fourth.
	 */
	public List<Order> createSampleOrders() {
		this.orders = new ArrayList<Order>();
		CarVo carVo = new CarVo();
		carVo.setCarcode("042190");
		carVo.setCarId("1111");
		carVo.setCarnumber("粤FNR111");
		carVo.setCartype("小型车");
		carVo.setEnginenumber("9455");

		List<ViolationVo> voilationLists = new ArrayList<ViolationVo>();
		ViolationVo voilationVo = new ViolationVo();
		voilationVo.setTime("2014-10-12");
		voilationVo.setReason("恶意超车");
		voilationVo.setFine("1");
		voilationVo.setPoundage("2");
		voilationLists.add(voilationVo);
		com.talvalio.model.Order order1 = new com.talvalio.model.Order();
		order1.setCar(carVo);
		CouponVo couponVo = new CouponVo();
		order1.setOrderType("1");
		order1.setAuditingStatus("2");
		order1.setCoupon(couponVo);
		order1.setModifyTime("2013-04-30 13:33:55");
		order1.setOrderTime("2014-11-22 13:33:55");
		order1.setPoundge("50");
		order1.setStatus("8");
		order1.setPayType("1");
		order1.setViolationLists(voilationLists);
		order1.setOrderAmt("1200");
		order1.setId("20150701");
		order1.needDriving="2";
		order1.needMajor="0";
		this.orders.add(order1);

		com.talvalio.model.Order order2 = new com.talvalio.model.Order();
		order2.setCar(carVo);
		order2.setOrderType("3");
		order2.setPayType("2");
		order2.setAuditingStatus("2");
		order2.setCoupon(new CouponVo());
		order2.setModifyTime("2014-11-22 13:33:55");
		order2.setOrderTime("2014-04-22 13:33:55");
		order2.setPoundge("50");
		order2.setStatus("8");
		order2.setViolationLists(voilationLists);
		order2.setOrderAmt("1200");
		order2.needDriving="2";
		order2.needMajor="2";
		order2.setId("20150702");
		this.orders.add(order2);

		com.talvalio.model.Order order3 = new com.talvalio.model.Order();
		order3.setCar(carVo);
		order3.setPayType("2");
		order3.setOrderType("2");
		order3.setAuditingStatus("2");
		order3.setCoupon(new CouponVo());
		order3.setModifyTime("2014-11-22 13:33:55");
		order3.setOrderTime("2014-11-22 13:33:55");
		order3.setPoundge("50");
		order3.setStatus("8");
		order3.setViolationLists(voilationLists);
		order3.setOrderAmt("1200");
		order3.setId("20150703");
		order3.needDriving="2";
		order3.needMajor="2";
		this.orders.add(order3);

		com.talvalio.model.Order order4 = new com.talvalio.model.Order();
		order4.setCar(carVo);
		order4.setOrderType("1");
		order4.setPayType("0");
		order4.setCoupon(new CouponVo());
		order4.setModifyTime("2014-11-22 13:33:55");
		order4.setOrderTime("2014-11-22 13:33:55");
		order4.setPoundge("50");
		order4.setStatus("8");
		order4.setViolationLists(voilationLists);
		order4.setOrderAmt("1200");
		order4.setId("20150704");
		order4.needDriving="2";
		order4.needMajor="2";
		this.orders.add(order4);

		return orders;

	}

	/**
	 * 保存订单信息
	 */
	class SaveOrdersTask extends AsyncTask<List<Order>, Void, Boolean> {

		@Override
		protected Boolean doInBackground(List<Order>... orderLists) {
			boolean success = false;
			List<Order> orders = orderLists[0];
			for (Order orderVo : orders) {
				OrderPo po = Order.OrderVo2Po(orderVo);
				ApiResponse response = OrderApi.updateOrder(po.toJson());
				success = isSuccessCode(response);
				if (success) {
					success = OrderDao.save(po);
					// The activity's list is reloaded from the local store on the background
					// thread after each successful save.
					MyOrderActivity.this.orders = OrderDao.getAll();
				}
			}
			return success;
		}

	}

	/**
	 * 填充订单信息
	 */
	class LoadOrdersTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Holds the start timestamp in onPreExecute and is then overwritten with the elapsed
		 * milliseconds in loadOrders.
		 */
		private Long startTime;

		/**
		 * Set from the intent extra; it selects which tab is shown first once the load finishes.
		 */
		private boolean fromPayH5 = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			return loadOrders(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showLoadResult(result);
		}

		@Override
		protected void onPreExecute() {
			loading = true;
			// 判断是否是从支付完成的 H5 订单页面返回
			fromPayH5 = getIntent().getBooleanExtra("isComeFromAfterPayH5Order", false);
			startTime = System.currentTimeMillis();
			loadingLayout.setVisibility(View.VISIBLE);
			loadingText.setText(R.string.order_loading);
			if(fromPayH5){
				leftButton.setBackgroundResource(R.drawable.order_tab_select);
				rightButton.setBackgroundResource(R.drawable.order_tab_defualt);
				leftButton.setTextColor(getResources().getColor(R.color.uni_title));
				rightButton.setTextColor(getResources().getColor(R.color.button_orange_unpress));
			}
		}

		/**
		 * Runs on the background thread and writes the orders field directly. If the fetch and
		 * parse take under 1000 ms, it sleeps a further full second instead of only the remainder:
		 * for example, 300 ms elapsed gives about 1300 ms in total. The result is true exactly
		 * when parseOrders returned a list.
		 */
		protected Boolean loadOrders(Void... params) {
			ApiResponse response = OrderApi.getOrders(UserManager.getUser().getDeviceId());
			orders = parseOrders(response);
			startTime = System.currentTimeMillis() - startTime;
			if (startTime < 1000) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LogUtils.e(TAG, e);
				}
			}
			return orders != null ? true : false;
		}

		/**
		 * Runs on the UI thread after the load finishes.
		 */
		protected void showLoadResult(Boolean result) {
			super.onPostExecute(result);
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			// On failure the cached orders from OrderDao are shown after a short "网络错误" toast. On
			// success the fresh list replaces the cache, so the next failed load shows this data.
			if (orders == null) {
				ToastUtils.showShort((Context) activity, "网络错误");
				orders = OrderDao.getAll();
			} else {
				OrderDao.saveAll(orders);
			}
			if (orders != null && orders.size() > 0) {
				// Arriving from the paid H5 page opens the left tab (orders whose type is not
				// "1"); otherwise the right tab with type "1" orders is shown.
				if(fromPayH5){
					showOrders(orders,false);
				}else{
					showOrders(orders,true);
				}
			} else {
				// With no orders at all, the type "1" empty message is shown whichever tab was
				// requested.
				emptyText.setText(R.string.no_order_wz);
				loadedLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		orderStore.onResume();
		orderWidget.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		orderStore.onPause();
		orderWidget.onPause();
	}
	/**
	 * One shared handler for both tab buttons; each click filters the current orders field again
	 * and does not fetch anything.
	 */
	class TabClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Until the first load finishes, orders may still be null, so clicks are dropped
			// instead of being filtered.
			if (loading) {
				return;
			}
			switch (v.getId()) {
			case R.id.bt_left:
				showOrders(orders,false);
				break;
			case R.id.bt_right:
				showOrders(orders,true);
				break;
			default:
				break;
			}
		}
	}
}
