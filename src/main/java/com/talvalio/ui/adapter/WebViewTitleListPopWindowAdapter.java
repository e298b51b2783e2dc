/*
 * Feeds rows of icon and text to a ListPopupWindow used as a web page title menu, and sizes that
 * popup from its longest label. Items come from the caller or from getDefaultItems, which gives
 * refresh and close entries with built-in icons. Each row takes its icon from a url loaded through
 * Glide, a drawable resource, or a default image, and the last row's divider is transparent. The
 * overridden notifyDataSetChanged recomputes the popup width, so the width is set only once that
 * method has been called.
 */
package com.talvalio.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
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

public class WebViewTitleListPopWindowAdapter extends BaseAdapter {

    private List<WebViewTitleListPopWindowItem> items;
    private final Fragment fragment;
    private ListPopupWindow mListPopupWindow;

    public WebViewTitleListPopWindowAdapter(Fragment fragment, List<WebViewTitleListPopWindowItem> items, ListPopupWindow mListPopupWindow) {
        this.fragment = fragment;
        this.items = items;
        this.mListPopupWindow = mListPopupWindow;
    }

    public static class WebViewTitleListPopWindowItem {
        /**
         * iconUrl wins over iconResourceId, where -1 means no resource icon; callbackMethodName
         * names the action of the entry, and the constants below are the names used by built-in
         * entries.
         */
        public String iconUrl = "";
        public int iconResourceId = -1;
        public String text = "";
        public String callbackMethodName = "";

        public static final String DEFAULT_FUNCTION_NAME_FRESH = "defaultFresh";
        public static final String DEFAULT_FUNCTION_NAME_CLOSE = "defaultClose";
        public static final String DEFAULT_FUNCTION_NAME_SHARE = "defaultShare";

        /**
         * Returns a new list with two entries, refresh then close, each using a drawable icon.
         */
        public static List<WebViewTitleListPopWindowItem> getDefaultItems() {
            List<WebViewTitleListPopWindowItem> items = new ArrayList();
            WebViewTitleListPopWindowItem item_fresh = new WebViewTitleListPopWindowItem();
            item_fresh.iconResourceId = R.drawable.img_item_webview_title_listpopwindow_refresh;
            item_fresh.text = "刷新";
            item_fresh.callbackMethodName = DEFAULT_FUNCTION_NAME_FRESH;
            items.add(item_fresh);

            WebViewTitleListPopWindowItem item_close = new WebViewTitleListPopWindowItem();
            item_close.iconResourceId = R.drawable.img_item_webview_title_listpopwindow_close;
            item_close.text = "关闭";
            item_close.callbackMethodName = DEFAULT_FUNCTION_NAME_CLOSE;
            items.add(item_close);

            return items;
        }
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
        // Row ids are the positions themselves, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycles rows through a ViewHolder stored as the view tag; new rows are inflated from
        // the application context without a parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_webview_title_listpopwindow_adapter,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        WebViewTitleListPopWindowItem item = items.get(position);

        holder.textView.setText(FormatUtils.toSafeString((Object) item.text));

        ImageView imageView = holder.imageView;
        // Icon priority: a non-empty url through Glide with a placeholder and a 10% thumbnail,
        // else a resource id other than -1, else the default image.
        if (!TextUtils.isEmpty(item.iconUrl)) {
            Glide.with(fragment)
                    .load(item.iconUrl)
                    .placeholder(R.drawable.img_webview_title_listpopwindow_adapter_default)
                    .thumbnail(0.1f)
                    .into(imageView);
        } else if (item.iconResourceId != -1) {
            holder.imageView.setImageDrawable(MainApplication.loadDrawable(item.iconResourceId));
        } else if (TextUtils.isEmpty(item.iconUrl) && item.iconResourceId == -1){
            holder.imageView.setImageResource(R.drawable.img_webview_title_listpopwindow_adapter_default);
        }

        // Only the last row hides its divider, by making it transparent.
        if (position == this.items.size() -1){
            holder.ivDivideLine.setBackgroundColor(MainApplication.loadColor(R.color.transparent));
        }else{
            holder.ivDivideLine.setBackgroundColor(Color.parseColor("#DDDDDD"));
        }
        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The popup width tracks the data: each notify converts the computed dp width to pixels
        // and applies it.
        mListPopupWindow.setWidth(DisplayUtils.dpToPx((Context) MainApplication.getInstance(), (float) getPopWindowWithDP()));
    }

    /**
     * Width grows by 15 dp per character of the longest label. Example: a longest label of "刷新" (2
     * chars) gives (142 + 60 + 20) / 2 = 111 dp, and an empty list gives 81 dp.
     */
    private int getPopWindowWithDP(){
        int maxWidth = 0;
        for (WebViewTitleListPopWindowItem item : this.items) {
            if (item.text.length() > maxWidth){
                maxWidth = item.text.length();
            }
        }
        return (142 + maxWidth * 30 + 20)/2;
    }

    /**
     * Row views are looked up once per inflated row.
     */
    public class ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public ImageView ivDivideLine;

        public ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageView);
            ivDivideLine = (ImageView) view.findViewById(R.id.iv_divideLine);
            textView = (TextView) view.findViewById(R.id.textView);
        }
    }
}
