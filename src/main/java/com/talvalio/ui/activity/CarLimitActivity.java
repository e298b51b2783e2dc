/*
 * Shows driving-restriction information for one car number passed in the intent: a seven-day strip
 * in a grid, starting today, with each day marked restricted or not, plus a list of explanatory
 * comments. onCreate runs initViews and then loadData, which reads the car number, fills the
 * header and builds both adapters from CarLimitManager lookups. The grid adapter computes its days
 * once, in its constructor, through getDailyLimits. The city label comes from the location
 * preferences.
 */
package com.talvalio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drarinor.applib.utils.DateUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.CarLimit;
import com.talvalio.model.manager.CarLimitManager;
import com.talvalio.widget.MyGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CarLimitActivity extends BaseActivity {

	private ImageButton backButton;
	private TextView titleView;
	private TextView carNumberView;
	private TextView cityView;
	private MyGridView gridView;
	private ListView commentListView;

	private String carNumber;

	/**
	 * One grid cell: date is a string formatted with DateUtils.DATE_FORMAT and used as the key
	 * into the daily limit map, text is the label shown, and limited defaults to false.
	 */
	class DayLimit {
		public String date;
		public String text;
		public boolean limited = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageInfo(this, getResources().getString(R.string.activity_car_limit_page));
		setContentView(R.layout.activity_limit_car);
		initViews();
		loadData();
	}
	/**
	 * Must run before loadData, which writes into these views.
	 */
	public  void initViews() {
		carNumberView = ((TextView) this.findViewById(R.id.tv_car_number));
		cityView = ((TextView) this.findViewById(R.id.tv_city));
		titleView = ((TextView) this.findViewById(R.id.tv_title));
		gridView = (MyGridView) this.findViewById(R.id.gv_item);
		commentListView = (ListView) this.findViewById(R.id.lv_comment);
		titleView.setText(R.string.activity_car_limit_title);
	}

	private void loadData(){
		Intent intent = this.getIntent();
		carNumber = intent.getStringExtra("carNumber");
		if (TextUtils.isEmpty(carNumber)) {
			finish();
		}
		carNumberView.setText(Car.getCarNumberForDisp(carNumber));
		// The city label is only replaced when the lookup gives non-empty text.
		String userCityName = LocationPrefs.getString2("userCityName","北京");
		if (!TextUtils.isEmpty(userCityName)) {
			cityView.setText(userCityName);
		}
		LimitAdapter adapter = new LimitAdapter(this, carNumber);
		gridView.setAdapter(adapter);
		// The comment list starts empty and stays empty when no CarLimit exists for the number.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		CarLimit limt = CarLimitManager.getLimtByCarNumber(carNumber);
		if (limt != null) {
		  dataList.addAll(limt.getLimitComment());
		}
		// Each comment map is read by its "title" and "content" keys, which fill the two text
		// views in that order.
		SimpleAdapter commonAdapter = new SimpleAdapter(this, dataList, R.layout.item_activity_car_limit_comment_adapter,
				new String[] { "title", "content" },
				new int[] { R.id.tv_limit_title, R.id.tv_limit_comment });
		commentListView.setAdapter(commonAdapter);
	}
	//返回键
	public void onClick(View v){
		if(v.getId()==R.id.ll_toolbar_left){
			finish();
		}
	}
	/**
	 * Caches one grid cell's views, stored in the cell's tag so recycled cells skip findViewById.
	 */
	class DayViewHolder {
		TextView dayText;
		ImageView dayIcon;
		RelativeLayout itemLayout;
	}

	/**
	 * The day list is fixed when the adapter is built; nothing here refreshes it later.
	 */
	class LimitAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		List<DayLimit> dayList;

		public LimitAdapter(Context context, String carNumber) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dayList = getDailyLimits(carNumber);
		}

		@Override
		public int getCount() {
			return dayList.size();
		}

		@Override
		public Object getItem(int position) {
			return dayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DayViewHolder holder;
			// Inflates only when no recycled view is offered; otherwise the holder comes back from
			// the view's tag.
			if (convertView == null) {
				// 获取view
				convertView = inflater.inflate(
						R.layout.item_activity_car_limit_adapter, parent, false);
				holder = new DayViewHolder();
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_day1);
				holder.dayText = (TextView) convertView.findViewById(R.id.tv_day1);
				holder.dayIcon = (ImageView) convertView.findViewById(R.id.iv_day1);
				convertView.setTag(holder);
			} else {
				holder = (DayViewHolder) convertView.getTag();
			}
			DayLimit limit = dayList.get(position);
			holder.dayText.setText(limit.text);
			// The icon is set in both branches because a recycled cell still carries the previous
			// day's icon.
			if (limit.limited) {
				// 限行
				holder.dayIcon.setImageResource(R.drawable.icon_car_limit);
			} else {
				holder.dayIcon.setImageResource(R.drawable.icon_car);
			}
			return convertView;
		}
	}

	/**
	 * Returns an empty list when the map is null or empty, so the grid then shows no days.
	 * Otherwise it yields seven entries for today plus 0 to 6 days: index 0 is labelled 今天, index
	 * 1 明天, and indexes 2 to 6 get the short weekday name.
	 */
	public List<DayLimit> getDailyLimits(String carNumber) {
		List<DayLimit> dayList = new ArrayList<DayLimit>();
		Map<String, String> limitMap = CarLimitManager.getDaliyLimits(carNumber);
		if (limitMap != null && limitMap.size() > 0) {
			List<Date> days = new ArrayList<Date>();
			for (int i = 0; i < 7; i++) {
				DayLimit daylimit = new DayLimit();
				Date now = new Date();
				days.add(DateUtils.addDays(now, i));
				daylimit.date = DateUtils.formatDate(days.get(i), DateUtils.DATE_FORMAT);
				daylimit.text = DateUtils.getWeekdayShort(days.get(i));
				if (i == 0) {
					daylimit.text = "今天";
				} else if (i == 1) {
					daylimit.text = "明天";
				}
				// Only the exact value "1" marks a restriction; a date missing from the map gives
				// null and stays unrestricted.
				if ("1".equals(limitMap.get(daylimit.date))) {
					daylimit.limited = true;
				}
				dayList.add(daylimit);
			}
		}
		return dayList;
	}

	@Override
	public String getTitleText() {
		return MainApplication.loadString(R.string.event_cxyapp_p_global_carLimit);
	}
}
