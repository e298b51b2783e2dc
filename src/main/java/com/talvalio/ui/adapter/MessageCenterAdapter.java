package com.talvalio.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarinor.applib.utils.DateUtils;
import com.talvalio.R;
import com.talvalio.model.entity.MessageCategory;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.widget.thirdparty.BadgeView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Lists message categories with icon, unread badge or read dot, latest content, title and date.
 */
public class MessageCenterAdapter extends BaseAdapter {
    private final FinalBitmap finalBitmap;
    private List<MessageCategory> mListMessage=new ArrayList<MessageCategory>();
    Activity context;

    public MessageCenterAdapter(Activity context, FinalBitmap finalBitmap) {
        this.context = context;
        this.finalBitmap = finalBitmap;
    }

    public List<MessageCategory> getMessageList() {
        return mListMessage;
    }

    /**
     * 设置消息列表
     */
    public void setListMessage(List<MessageCategory> mListMessage) {
        this.mListMessage.clear();
        this.mListMessage.addAll(mListMessage);
    }

    @Override
    public int getCount() {
        return mListMessage.size();
    }

    @Override
    public MessageCategory getItem(int position) {
        return mListMessage.get(position);
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_message_center_item, null, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MessageCategory messageCategory = mListMessage.get(position);

        // 显示消息种类图片
        finalBitmap.display(viewHolder.imgTypeIcon, messageCategory.getCategoryIconUrl(), BitmapUtils2.loadResourceBitmap(R.drawable.img_common_loading), BitmapUtils2.loadResourceBitmap(R.drawable.img_common_loading));

        // 消息数目显示
        viewHolder.bvMsg.setTargetView(viewHolder.tvMessageNumber);
        // Only level "1" categories show a count; other levels with unread messages show the
        // read-state icon instead. getCategoryLevel must be non-null when there are unread
        // messages.
        if (messageCategory.getCategoryUnReadNumber() > 0) {
            if (messageCategory.getCategoryLevel().equals("1")) {
                configBadgeView(viewHolder.bvMsg, false);
                // Counts above 99 show "..." instead of a number.
                if (messageCategory.getCategoryUnReadNumber() > 99) {
                    viewHolder.bvMsg.setText("...");
                } else {
                    viewHolder.bvMsg.setBadgeCount(messageCategory.getCategoryUnReadNumber());
                }

                viewHolder.tvMessageIsRead.setVisibility(View.GONE);
                viewHolder.tvMessageNumber.setVisibility(View.VISIBLE);
            } else {
                setUnReadViewGone(viewHolder);
                viewHolder.tvMessageIsRead.setVisibility(View.VISIBLE);
            }
        } else {
            setUnReadViewGone(viewHolder);
        }

        // 设置消息内容
        viewHolder.tvMsgContent.setText(messageCategory.getCategoryMsgContent());

        // 设置消息标题
        viewHolder.tvCategoryName.setText(messageCategory.categoryName);

        // 消息日期
        viewHolder.tvMsgDate.setText(DateUtils.formatRelativeDate(messageCategory.getCategoryMsgTime(), messageCategory.getCategoryMsgTime()));

        viewHolder.rlTypeSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置消息未读数消失
                messageCategory.setCategoryUnReadNumber(0);
            }
        });

        return convertView;
    }

    /**
     * 设置badgeview为消失
     */
    private void setUnReadViewGone(ViewHolder viewHolder) {
        viewHolder.bvMsg.setText("");
        viewHolder.bvMsg.setHideOnNull(true);
        viewHolder.tvMessageIsRead.setVisibility(View.GONE);
        viewHolder.tvMessageNumber.setVisibility(View.GONE);
    }

    /**
     * 配置badgeview
     */
    private void configBadgeView(BadgeView badgeView, boolean hideOnNull) {
        // Set again on every bind because the BadgeView is reused with recycled rows.
        badgeView.setHideOnNull(hideOnNull);
        badgeView.setBadgeBackground(9, Color.parseColor("#fa3f3f"));
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMaxNumDisp(99);
    }

    class ViewHolder {
        ImageView imgTypeIcon;
        ImageView tvMessageIsRead;
        TextView tvMessageNumber;
        BadgeView bvMsg;
        TextView tvMsgContent;
        ImageView ivNext;
        TextView tvCategoryName;
        TextView tvMsgDate;
        RelativeLayout rlTypeSelect;

        ViewHolder(View view) {
            rlTypeSelect = (RelativeLayout) view.findViewById(R.id.rl_message_type_select);
            imgTypeIcon = (ImageView) view.findViewById(R.id.img_type_icon);
            tvMessageIsRead = (ImageView) view.findViewById(R.id.tv_message_is_read);
            tvMessageNumber = (TextView) view.findViewById(R.id.tv_message_number);
            tvMsgDate = (TextView) view.findViewById(R.id.tv_date);
            ivNext = (ImageView) view.findViewById(R.id.iv_next);
            tvMsgContent = (TextView) view.findViewById(R.id.tv_message_content);
            tvCategoryName = (TextView) view.findViewById(R.id.tv_message_title);
            // 未读消息数量小标
            bvMsg = new BadgeView(context);
        }
    }

}
