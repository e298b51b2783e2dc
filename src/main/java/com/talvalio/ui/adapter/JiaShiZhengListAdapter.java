/*
 * Renders driving-licence entries as collapsible cards. Each row shows the driver name, the masked
 * licence and record numbers, and either a clamped, colour-coded score or an error notice when the
 * entry's info flag is not "1". getView builds the rows with a cached ViewHolder. Tapping a title
 * flips the expanded flag stored on the entity itself. Every notifyDataSetChanged also has
 * ListViewUtil reset the ExpandedListView height. Data arrives through setJiaShiZhengList, which
 * copies the caller's items but does not refresh the view by itself.
 */
package com.talvalio.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarinor.applib.util.ListViewUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.model.entity.JiaShiZheng;
import com.drarinor.applib.utils.CastUtils;
import com.talvalio.widget.customlistview.ExpandedListView;

import java.util.ArrayList;
import java.util.List;

public class JiaShiZhengListAdapter extends BaseAdapter {

    public static final String TAG = JiaShiZhengListSimpleAdapter.class.getSimpleName();
    /**
     * 整列表
     */
    private List<JiaShiZheng> mListJiaShiZheng = new ArrayList<JiaShiZheng>();
    Context mContext;

    private ExpandedListView mListView;

    /**
     * The list view is kept only so notifyDataSetChanged can reset its height after each data
     * change.
     */
    public JiaShiZhengListAdapter(Context context, ExpandedListView listView) {
        this.mContext = context;
        mListView = listView;
    }

    /**
     * Clears the list and refills it with a copy of the given items; null just leaves the list
     * empty. Callers must call notifyDataSetChanged afterwards to redraw.
     */
    public void setJiaShiZhengList(List<JiaShiZheng> listJiaShiZheng) {
        mListJiaShiZheng.clear();
        if (listJiaShiZheng != null) {
            mListJiaShiZheng.addAll(listJiaShiZheng);
        } else {
            listJiaShiZheng = new ArrayList<JiaShiZheng>();
        }
    }

    /**
     * Returns the live internal list, which is never reassigned, only cleared and refilled, so the
     * reference stays valid across updates and changes made through it show on the next refresh.
     */
    public List<JiaShiZheng> getJiaShiZhentList() {
        return mListJiaShiZheng;
    }

    @Override
    public int getCount() {
        return mListJiaShiZheng.size();
    }

    @Override
    public JiaShiZheng getItem(int position) {
        return mListJiaShiZheng.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not follow an item when others are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Rows are recycled: a row is inflated and its ViewHolder stored as the tag only when no
        // old view is offered; otherwise the cached holder is reused and every field below is
        // overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_jiashiazheng_list_adapter, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final JiaShiZheng jiaShiZheng = mListJiaShiZheng.get(position);

        viewHolder.tvDriverName.setText(jiaShiZheng.getDriverName());

        // 驾驶证号和档案编号超过8位时只保留前后4位，中间用*号屏蔽
        String tempJiaShiZhengNum = jiaShiZheng.getJiaShiZhengNum();
        String tempDrivingrecordNum = jiaShiZheng.getDangAnBianHao();
        // Masking keeps the first four and last four characters and puts exactly four asterisks
        // between them, e.g. "1234567890" has indices 4 to 5 replaced, giving "1234****7890";
        // values of eight characters or fewer are shown unchanged.
        if (tempJiaShiZhengNum.length() > 8) {
            StringBuilder tempJiaShiZhengNumBuilder = new StringBuilder(tempJiaShiZhengNum);
            tempJiaShiZhengNumBuilder.replace(4, tempJiaShiZhengNum.length() - 4, "****");
            tempJiaShiZhengNum = tempJiaShiZhengNumBuilder.toString();
        }

        // Same rule for the record number: the nine-character value "123456789" loses only index 4
        // and becomes "1234****6789".
        if (tempDrivingrecordNum.length() > 8) {
            StringBuilder DrivingrecordNumBuilder = new StringBuilder(tempDrivingrecordNum);
            DrivingrecordNumBuilder.replace(4, tempDrivingrecordNum.length() - 4, "****");
            tempDrivingrecordNum = DrivingrecordNumBuilder.toString();
        }

        viewHolder.tvDriverNum.setText(tempJiaShiZhengNum);
        viewHolder.tvDriverDangAnBianHao.setText(tempDrivingrecordNum);

        String isInfoCorrect = jiaShiZheng.getIsInfoCorrect();
        jiaShiZheng.getCheckType();
        // Only the exact string "1" counts as correct; null or any other value shows the error
        // text and hides the score and its unit.
        if ("1".equals(isInfoCorrect)) {
            // 信息正常，显示分数显示不显示提示
            viewHolder.tvError.setVisibility(View.GONE);
            viewHolder.tvScore.setVisibility(View.VISIBLE);
            viewHolder.tvScoreUnit.setVisibility(View.VISIBLE);
            // The score string is converted with CastUtils, with 0 passed as the fallback value.
            int scoreNum = CastUtils.castToInt(jiaShiZheng.getScore(), 0);
            ColorStateList colorResource;
            // Scores of 6 or more use the full-score colour and lower ones the other colour; a
            // negative value such as -3 is clamped and shown as "0".
            if (scoreNum >= 6) {
                colorResource = MainApplication.loadColorStateList(R.color.activity_jiashizheng_list_full_score_font);
                viewHolder.tvScore.setTextColor(colorResource);
            } else {
                if (scoreNum < 0) {
                    scoreNum = 0;
                }
                colorResource = MainApplication.loadColorStateList(R.color.activity_jiashizheng_list_less_score_font);
                viewHolder.tvScore.setTextColor(colorResource);
            }

            viewHolder.tvScore.setText(scoreNum + "");
        } else {
            // 信息有误，分数显示隐藏，提示显示
            viewHolder.tvError.setVisibility(View.VISIBLE);
            viewHolder.tvScore.setVisibility(View.GONE);
            viewHolder.tvScoreUnit.setVisibility(View.GONE);
        }

        // Visibility comes from the expanded flag on the entity, so the open or closed state
        // follows the item, not the recycled row view.
        viewHolder.rlContent.setVisibility(jiaShiZheng.isExpanded() ? View.VISIBLE : View.GONE);

        // 点击标题标签，展开内容
        viewHolder.rlTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flipping the flag and refreshing re-runs getView for the visible rows, which
                // redraws this row's content visibility and resets the list height.
                jiaShiZheng.setExpanded(!jiaShiZheng.isExpanded());
                notifyDataSetChanged();
            }

        });

        // A listener, even an empty one, makes the content area clickable, so taps on it are
        // consumed here and do nothing.
        viewHolder.rlContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击标签内容，不处理
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Each refresh also asks ListViewUtil to reset the height of the held ExpandedListView.
        ListViewUtil.setListViewHeight(mListView);
    }

    /**
     * Caches a row's sub-views once per inflated row, so findViewById is not repeated on every
     * bind.
     */
    class ViewHolder {
        private TextView tvDriverName;
        private RelativeLayout rlTitle;
        private RelativeLayout rlContent;
        private TextView tvDriverNum;
        private TextView tvDriverDangAnBianHao;
        private TextView tvScore;
        private TextView tvScoreUnit;
        private TextView tvError;

        ViewHolder(View convertView) {
            rlTitle = (RelativeLayout) convertView.findViewById(R.id.rl_title);
            rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            tvDriverName = (TextView) convertView.findViewById(R.id.tv_driver_name);
            tvDriverNum = (TextView) convertView.findViewById(R.id.tv_driver_num);
            tvDriverDangAnBianHao = (TextView) convertView.findViewById(R.id.tv_driver_dangAnBianHao);
            tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            tvScoreUnit = (TextView) convertView.findViewById(R.id.tv_score_unit);
            tvError = (TextView) convertView.findViewById(R.id.tv_error);
        }
    }
}
