/*
 * Feeds the rows of a ListPopupWindow menu, one row per MenuItem showing an icon, a title and a
 * divider. getView recycles row views through ViewHolder tags. notifyDataSetChanged also resizes
 * the popup to fit the longest title, so it should be called after the item list changes.
 */
package com.talvalio.ui.webview.common;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;

import java.util.ArrayList;
import java.util.List;

public class WebViewTitleAdapter extends BaseAdapter {

	private final Context context;
	private ListPopupWindow popupWindow;

	/**
	 * Held by reference, not copied, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	private List<MenuItem> items;

	public WebViewTitleAdapter(Context context, List<MenuItem> items, ListPopupWindow popupWindow) {
		this.context = context;
		this.items = items;
		this.popupWindow = popupWindow;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; otherwise its ViewHolder is
		// read back from the tag set here.
		if (convertView == null) {
			convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(
					R.layout.item_webview_title_listpopwindow_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuItem item = items.get(position);

		holder.title.setText(FormatUtils.toSafeString((Object) item.title));

		ImageView imageView = holder.icon;
		// Icon priority: a non-empty iconUrl is loaded by Glide with the default image as
		// placeholder, then iconRes when it is not -1, otherwise the default image.
		if (!TextUtils.isEmpty(item.iconUrl)) {
			Glide.with(context).load(item.iconUrl).placeholder(R.drawable.img_webview_title_listpopwindow_adapter_default).thumbnail(0.1f).into(imageView);
		} else {
			if (item.iconRes != -1) {
				holder.icon.setImageDrawable(MainApplication.loadDrawable(item.iconRes));
			} else if (TextUtils.isEmpty(item.iconUrl) && item.iconRes == -1) {
				holder.icon.setImageResource(R.drawable.img_webview_title_listpopwindow_adapter_default);
			}
		}

		// 屏蔽掉最后一根分割线
		if (position == items.size() - 1) {
			holder.divider.setBackgroundColor(MainApplication.loadColor(R.color.transparent));
		} else {
			// Both branches set the color because a recycled view may still carry the last row's
			// transparent divider.
			holder.divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
		}

		return convertView;
	}

	/**
	 * iconRes -1 and an empty iconUrl mean no icon, which getView shows as the default image.
	 */
	public static class MenuItem {
		public String iconUrl = "";
		public int iconRes = -1;
		public String title = "";
		public String key = "";

		public static final String FRESH_KEY = "defaultFresh";
		public static final String CLOSE_KEY = "defaultClose";
		public static final String SHARE_KEY = "defaultShare";
		public static final String EXTERNALPEN_KEY = "defaultExternalpen";

		/**
		 * Builds a new list on each call with two entries, refresh then close, each using a local
		 * drawable rather than a URL.
		 */
		public static List<MenuItem> createDefaultItems() {
			List<MenuItem> items = new ArrayList<>();
			MenuItem menuItem = new MenuItem();
			menuItem.iconRes = R.drawable.img_item_webview_title_listpopwindow_refresh;
			menuItem.title = "刷新";
			menuItem.key = MenuItem.FRESH_KEY;
			items.add(menuItem);

			menuItem = new MenuItem();
			menuItem.iconRes = R.drawable.img_item_webview_title_listpopwindow_close;
			menuItem.title = "关闭";
			menuItem.key = MenuItem.CLOSE_KEY;
			items.add(menuItem);
			return items;
		}
	}

	public class ViewHolder {

		public ImageView icon;
		public ImageView divider;
		public TextView title;

		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.imageView);
			divider = (ImageView) view.findViewById(R.id.iv_divideLine);
			title = (TextView) view.findViewById(R.id.textView);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The width is computed in dp and converted to pixels; popupWindow must be non-null here.
		popupWindow.setWidth(DisplayUtils.dpToPx((Context) MainApplication.getInstance(), (float) computeContentWidth()));
	}

	private int computeContentWidth() {
		int maxWord = 0;
		for (MenuItem item : items) {
			if (item.title.length() > maxWord) {
				maxWord = item.title.length();
			}
		}
		// Width grows linearly with the longest title's character count: a 2-character title gives
		// (2*30+142+20)/2 = 111 dp, and an empty list gives 81.
		return (maxWord * 30 + 142 + 20) / 2;
	}
}
