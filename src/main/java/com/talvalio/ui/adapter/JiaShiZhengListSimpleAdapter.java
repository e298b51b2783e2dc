/*
 * Shows driving-licence entries as a single-choice list, each row with the driver name and a
 * select button whose selected state marks the current choice. The choice is kept in
 * mCurrentSelect. When nothing is chosen yet, rendering picks the first entry if it has a phone
 * number. Rows match the choice by licence id, not by object identity. The list is held by
 * reference from the caller, and notifyDataSetChanged also resets the ListView height.
 */
package com.talvalio.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarinor.applib.util.ListViewUtil;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.model.entity.JiaShiZheng;

import java.util.Comparator;
import java.util.List;

public class JiaShiZhengListSimpleAdapter extends BaseAdapter {

    public static final String TAG = JiaShiZhengListSimpleAdapter.class.getSimpleName();

    /**
     * 当前选中驾驶证对象
     */
    JiaShiZheng mCurrentSelect;
    private BaseActivity mContext;
    /**
     * 整列表
     */
    List<JiaShiZheng> mJiaShiZhengList;
    private ListView mListView;
    private String mCarId = "";

    /**
     * The given list is used directly, not copied, so later changes by the caller appear on the
     * next refresh.
     */
    public JiaShiZhengListSimpleAdapter(BaseActivity context, ListView listView, List<JiaShiZheng> list,
            String carId) {
        mContext = context;
        mJiaShiZhengList = list;
        mListView = listView;
        mCarId = carId;
    }

    @Override
    public int getCount() {
        return mJiaShiZhengList.size();
    }

    @Override
    public JiaShiZheng getItem(int position) {
        return mJiaShiZhengList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps in a new list reference without redrawing; call notifyDataSetChanged afterwards.
     */
    public void setViolationList(List<JiaShiZheng> list) {
        mJiaShiZhengList = list;
    }

    public List<JiaShiZheng> getViolationList() {
        return mJiaShiZhengList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_jia_shi_zheng_list_simple_adapter, null);
            viewholder = new ViewHolder(convertView);
            convertView.setTag(viewholder);

        } else {
            viewholder = (ViewHolder) convertView.getTag();

        }

        // 尚未选中时，若第一条驾驶证有手机号则默认选中它
        if (mJiaShiZhengList.size() > 0 && mCurrentSelect == null) {
            // Because this runs inside getView, the default choice is made as a side effect of
            // rendering; if entry 0 has no phone number, nothing is chosen and every button stays
            // unselected.
            if (!TextUtils.isEmpty(mJiaShiZhengList.get(0).getCellphone())) {
                mCurrentSelect = mJiaShiZhengList.get(0);
            }

        }

        JiaShiZheng jiaShiZheng = mJiaShiZhengList.get(position);
        viewholder.tvDriverName.setText(jiaShiZheng.getDriverName());

        // Matching uses equals on licence ids, so a selection object taken from another list still
        // highlights the row with the same id.
        if (mCurrentSelect != null && jiaShiZheng.getJiaShiZhengId().equals(mCurrentSelect.getJiaShiZhengId())) {
            viewholder.ibSelect.setSelected(true);
        } else {
            viewholder.ibSelect.setSelected(false);
        }

        // 设置按钮点击事件
        viewholder.llWholeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    public JiaShiZheng getCurrentSelect() {
        return mCurrentSelect;
    }

    /**
     * Null is ignored, so this method can change the selection but never clear it.
     */
    public void setCurrentSelect(JiaShiZheng jiaShiZheng) {
        if (jiaShiZheng != null)
            mCurrentSelect = jiaShiZheng;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        ListViewUtil.setListViewHeight(mListView);
    }

    /**
     * Non-static inner class, so creating it needs an adapter instance. Entries without a phone
     * number sort last; entries with the same phone state compare as 0.
     */
    public class JiaShiZhengComparator implements Comparator<JiaShiZheng> {

        @Override
        public int compare(JiaShiZheng object1, JiaShiZheng object2) {
            // 将手机号为空的排在后边
            boolean empty1 = TextUtils.isEmpty(object1.getCellphone());
            boolean empty2 = TextUtils.isEmpty(object2.getCellphone());
            // For example, an empty phone compared with a filled one returns 1, placing the empty
            // entry after it; two filled or two empty entries return 0.
            return empty1 == empty2 ? 0 : (empty1 ? 1 : -1);
        }
    }

    class ViewHolder {
        private ImageButton ibSelect;
        private TextView tvDriverName;

        private LinearLayout llWholeItem;

        ViewHolder(View rowView) {
            ibSelect = (ImageButton) rowView.findViewById(R.id.ib_select);
            tvDriverName = (TextView) rowView.findViewById(R.id.tv_driverName);
            llWholeItem = (LinearLayout) rowView.findViewById(R.id.ll_wholeItem);
        }
    }

}
