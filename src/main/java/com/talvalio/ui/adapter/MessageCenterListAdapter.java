/*
 * Backs the message-center RecyclerView. Each MsgCenterItemBean's viewType chooses the row: 1
 * loading, 2 empty, 3 network error, 4 message category, 5 bulk divider, 6 bulk message, 7 footer
 * loading, 8 tap-to-load-more, 9 footer end. Only types 4 and 6 get a MsgCenterVh and are bound to
 * data; the other rows are set up once when created. The static genItemBeen and genBulkItemBeen
 * build items from server categories and bulk messages, while onLoadError and updateImUnreadCount
 * change the activity's list in place and send the matching notify calls. Taps on category rows
 * record an analytics event and open either the chat conversation list or MessageActivity; taps on
 * bulk rows open the row's action URL in a web page.
 */
package com.talvalio.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.model.MsgCenterItemBean;
import com.talvalio.model.entity.MessageBulk;
import com.talvalio.model.entity.MessageCategory;
import com.talvalio.ui.activity.MessageActivity;
import com.talvalio.ui.activity.usergrant.MessageCenterActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterListAdapter extends RecyclerView.Adapter {

    /**
     * The host activity supplies the inflation context, string resources, analytics through
     * recordEvent, paging through loadMore, and the target for startActivityForResult.
     */
    private MessageCenterActivity activity;
    /**
     * The activity's own list, kept by reference. The adapter reads rows from it and also changes
     * it.
     */
    private List<MsgCenterItemBean> itemBeen;

    public MessageCenterListAdapter(MessageCenterActivity activity, List<MsgCenterItemBean> itemBeen) {
        this.activity = activity;
        this.itemBeen = itemBeen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen from the viewType that getItemViewType read from the bean at that
        // position.
        TypedViewHolder holder = null;
        switch (viewType) {
            case 1:
                View viewVgCommonLoadingView = LayoutInflater.from(activity).inflate(R.layout.vg_common_loading_view, parent, false);
                holder = new TypedViewHolder(viewVgCommonLoadingView, viewType);
                break;
            case 2:
                View viewVgCommonEmptyView = LayoutInflater.from(activity).inflate(R.layout.vg_common_empty_view, parent, false);
                // The empty state reuses the common empty layout, hides its action and second text
                // line, and sets the no-messages text and icon.
                viewVgCommonEmptyView.findViewById(R.id.tv_emptyAction).setVisibility(View.GONE);
                viewVgCommonEmptyView.findViewById(R.id.tv_emptyText2).setVisibility(View.GONE);
                ((TextView) viewVgCommonEmptyView.findViewById(R.id.tv_emptyText1)).setText(activity.getString(R.string.activity_message_nothing));
                ((ImageView) viewVgCommonEmptyView.findViewById(R.id.iv_emptyIcon)).setImageResource(R.drawable.img_iv_activity_message_nothing);
                holder = new TypedViewHolder(viewVgCommonEmptyView, viewType);
                break;
            case 3:
                // The network-error state reuses the same layout but leaves tv_emptyAction
                // visible.
                View viewVgCommonEmptyViewNetworkError = LayoutInflater.from(activity).inflate(R.layout.vg_common_empty_view, parent, false);
                viewVgCommonEmptyViewNetworkError.findViewById(R.id.tv_emptyText2).setVisibility(View.GONE);
                ((TextView) viewVgCommonEmptyViewNetworkError.findViewById(R.id.tv_emptyText1)).setText(activity.getString(R.string.net_error));
                ((ImageView) viewVgCommonEmptyViewNetworkError.findViewById(R.id.iv_emptyIcon)).setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
                viewVgCommonEmptyViewNetworkError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder = new TypedViewHolder(viewVgCommonEmptyViewNetworkError, viewType);
                break;
            case 4:
                View viewItemMsgCenterMsgGroup = LayoutInflater.from(activity).inflate(R.layout.item_msg_center_msg_group, parent, false);
                holder = new MsgCenterVh(viewItemMsgCenterMsgGroup, viewType);

                break;
            case 5:
                View viewItemMsgCenterBulkMsgDivider = LayoutInflater.from(activity).inflate(R.layout.item_msg_center_bulk_msg_div, parent, false);
                holder = new TypedViewHolder(viewItemMsgCenterBulkMsgDivider, viewType);

                break;
            case 6:
                View viewItemMsgCenterBulkMsg = LayoutInflater.from(activity).inflate(R.layout.item_msg_center_bulk_msg, parent, false);
                holder = new MsgCenterVh(viewItemMsgCenterBulkMsg, viewType);
                break;
            case 7:
                View viewVgCommFoLoading = LayoutInflater.from(activity).inflate(R.layout.vg_common_list_footer_loading, parent, false);
                viewVgCommFoLoading.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
                ((TextView) viewVgCommFoLoading.findViewById(R.id.tv_desc)).setText(R.string.common_loading);
                holder = new TypedViewHolder(viewVgCommFoLoading, viewType);
                break;
            case 8:
                View viewVgLoadMore = LayoutInflater.from(activity).inflate(R.layout.vg_common_list_footer_loading, parent, false);
                viewVgLoadMore.findViewById(R.id.pb_loading).setVisibility(View.GONE);
                ((TextView) viewVgLoadMore.findViewById(R.id.tv_desc)).setText(R.string.common_click_load_more);
                viewVgLoadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Paging is handled by the activity; this footer only forwards the tap.
                        MessageCenterListAdapter.this.activity.loadMore();
                    }
                });
                holder = new TypedViewHolder(viewVgLoadMore, viewType);
                break;
            case 9:
                View viewVgCommListFooterEnd = LayoutInflater.from(activity).inflate(R.layout.vg_common_list_footer_end, parent, false);
                holder = new TypedViewHolder(viewVgCommListFooterEnd, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only MsgCenterVh rows, types 4 and 6, have data to bind; all other rows stay as built in
        // onCreateViewHolder.
        if (holder instanceof MsgCenterVh) {

            MsgCenterVh vh = (MsgCenterVh) holder;
            final MsgCenterItemBean msgCenterItemBean = itemBeen.get(position);

            switch (msgCenterItemBean.getViewType()) {
                case 4:
                    vh.tvTitle.setText(msgCenterItemBean.getTitle());
                    vh.tvContent.setText(msgCenterItemBean.getContent());
                    vh.tvUpdateTime.setText(DateUtils.formatRelativeDate(msgCenterItemBean.getDateTime(), msgCenterItemBean.getDateTime()));

                    Glide.with(activity).load(msgCenterItemBean.getIconUrl())
                            .placeholder(R.drawable.img_common_loading)
                            .into(vh.ivIcon);
                    if (msgCenterItemBean.isShowBadge()) {
                        vh.bv.setHideOnNull(false);
                        // The badge is turned into a string, and its length sets the right padding
                        // that keeps the title clear of the badge.
                        String badge = FormatUtils.toSafeString((Object) msgCenterItemBean.getBadge());
                        vh.bv.setText(badge);

                        int px;
                        // Badge length 1 gives 20dp, 2 gives 28dp and 3 gives 36dp. Any other
                        // length gives 16dp, including an empty badge shown as a mark only. For
                        // example, "7" pads 20dp and "120" pads 36dp.
                        switch (badge.length()){
                            case 1:
                                px = getPx(20);
                                break;
                            case 2:
                                px = getPx(28);
                                break;
                            case 3:
                                px = getPx(36);
                                break;
                            default:
                                px = getPx(16);
                                break;

                        }
                        vh.tvTitle.setPadding(0,0,px,0);

                        LogUtils.logDebugTagged("--->", "position:"+position +", badge updated: " + msgCenterItemBean.getTitle() + ", badge:" + msgCenterItemBean.getBadge());
                    } else {
                        // Holders are recycled, so a row without a badge must get back the base
                        // 16dp padding and an empty, hidden badge, or it would keep the previous
                        // row's badge.
                        vh.tvTitle.setPadding(0, 0, getPx(16), 0);
                        vh.bv.setHideOnNull(true);
                        vh.bv.setText("");
                    }
                    break;
                case 6:
                    vh.tvTitle.setText(msgCenterItemBean.getTitle());
                    vh.tvContent.setText(msgCenterItemBean.getContent());
                    // Bulk rows show the time string as given; only category rows use the relative
                    // date format.
                    vh.tvUpdateTime.setText(msgCenterItemBean.getDateTime());

                    Glide.with(activity).load(msgCenterItemBean.getIconUrl())
                            .placeholder(R.drawable.img_common_loading)
                            .into(vh.ivIcon);
                    break;
            }
        }
    }

    /**
     * Converts dp to pixels for the activity's screen.
     */
    private int getPx(int dp) {
        return DisplayUtils.dpToPx((Context) activity, (float) dp);
    }

    @Override
    public int getItemCount() {
        return itemBeen.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the bean itself, so the list's contents decide which layouts
        // appear.
        return itemBeen.get(position).getViewType();
    }

    /**
     * Replaces the whole list with one network-error row of type 3. For example, with 5 rows it
     * sends notifyItemRangeRemoved(0, 5) and then inserts the error row at position 0. Because the
     * list belongs to the activity, the activity's data is also cleared.
     */
    public void onLoadError() {
        MsgCenterItemBean itemBean = new MsgCenterItemBean();
        itemBean.setViewType(3);
        if (getItemCount() > 0) {
            int oldListCount = getItemCount();
            itemBeen.clear();
            notifyItemRangeRemoved(0, oldListCount);
        }
        itemBeen.add(itemBean);
        notifyItemRangeInserted(0, 1);
    }

    /**
     * Records the type the holder was created for, so click handlers can check that the bean now
     * at the position still has that type.
     */
    class TypedViewHolder extends RecyclerView.ViewHolder {

        int viewType;

        TypedViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
        }
    }

    private class MsgCenterVh extends TypedViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvUpdateTime;
        private BadgeView bv;

        /**
         * Type 4 rows get a BadgeView attached to the title, capped by setMaxNumDisp(99) and
         * hidden while its text is empty. Type 6 rows have no badge, so bv stays null for them.
         */
        MsgCenterVh(View itemView, final int viewType) {
            super(itemView, viewType);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvUpdateTime = (TextView) itemView.findViewById(R.id.tv_update_time);
            if (viewType == 4) {
                bv = new BadgeView(activity);
                bv.setBadgeGravity(8388629);
                bv.setHideOnNull(true);
                bv.setBadgeBackground(9, ContextCompat.getColor(activity, R.color.color_accent));
                bv.setMaxNumDisp(99);
                bv.setTargetView(tvTitle);
                bv.setText("");
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can fall outside the list, for example during layout
                    // changes, so out-of-range positions are ignored.
                    int position = getAdapterPosition();
                    if (position < 0 || position > itemBeen.size() - 1) {
                        return;
                    }

                    MsgCenterItemBean msgCenterItemBean = itemBeen.get(position);
                    // Ignores the tap if the bean now at this position has a different type from
                    // the one this holder was built for.
                    if (msgCenterItemBean == null || msgCenterItemBean.getViewType() != viewType) {
                        return;
                    }

                    switch (viewType) {
                        case 4:
                            onClickMsgGroup(msgCenterItemBean);
                            break;
                        case 6:
                            activity.recordEvent(R.string.event_cxyapp_e_msg_contentList);
                            BaseWebViewManager.openPage(activity, msgCenterItemBean.getActionUrl());
                            break;
                    }

                }

                // Maps the category type to an analytics event string; any type not listed is
                // recorded as "other".
                private void onClickMsgGroup(MsgCenterItemBean msgCenterItemBean) {
                    Intent intent = new Intent();
                    String eventString;
                    switch (msgCenterItemBean.getItemType()) {
                        case "system":
                            eventString = activity.getString(R.string.event_cxyapp_e_msg_systemMsg);
                            break;
                        case "order":
                            eventString = activity.getString(R.string.event_cxyapp_e_msg_orderMsg);
                            break;
                        case "violation":
                            eventString = activity.getString(R.string.event_cxyapp_e_msg_violationMsg);
                            break;
                        case "merchant":
                            eventString = activity.getString(R.string.event_cxyapp_e_msg_chatMsg);
                            break;
                        default:
                            eventString = activity.getString(R.string.event_cxyapp_e_msg_otherMsg);
                            break;
                    }
                    activity.recordEvent(eventString);

                    // "merchant" categories open the chat conversation list. Every other category
                    // opens MessageActivity with the type and title as extras, using request code
                    // 113 so that the activity gets the result back.
                    if ("merchant".equals(msgCenterItemBean.getItemType())) {
                        EaseChatUtil easeChatUtil = new EaseChatUtil();
                        easeChatUtil.openConversations(activity);
                    } else {
                        intent.putExtra("msgBizType", msgCenterItemBean.getItemType());
                        intent.putExtra("msgBizTypeName", msgCenterItemBean.getTitle());
                        intent.setClass(activity, MessageActivity.class);
                        activity.startActivityForResult(intent, 113);
                    }
                }
            });
        }
    }

    /**
     * Changes the badge of every "merchant" row in place. A count of 3 shows badge "3"; a count of
     * 0 or less hides the badge. Each changed row is refreshed on its own with
     * notifyItemChanged(i).
     */
    public void updateImUnreadCount(int count) {
        if (itemBeen != null) {
            for (int i = 0; i < itemBeen.size(); i++) {
                MsgCenterItemBean itemBean = itemBeen.get(i);
                if ("merchant".equals(itemBean.getItemType())) {
                    if (count > 0) {
                        itemBean.setShowBadge(true);
                        itemBean.setBadge(String.valueOf(count));
                    } else {
                        itemBean.setShowBadge(false);
                        itemBean.setBadge("");
                    }
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 将消息分类列表转成item
     */
    public static List<MsgCenterItemBean> genItemBeen(List<MessageCategory> msgCategories) {
        // A null or empty input gives an empty list. Every category becomes a type 4 row in the
        // same order.
        List<MsgCenterItemBean> msgCenterItemBeenList = new ArrayList<>();
        if (msgCategories != null && msgCategories.size() > 0) {
            for (MessageCategory msgCate : msgCategories) {
                MsgCenterItemBean itemBean = new MsgCenterItemBean();
                itemBean.setViewType(4);
                itemBean.setIconUrl(msgCate.getCategoryIconUrl());
                itemBean.setTitle(msgCate.getCategoryName());
                itemBean.setItemType(msgCate.getCategoryType());
                itemBean.setContent(msgCate.getCategoryMsgContent());
                itemBean.setDateTime(msgCate.getCategoryMsgTime());
                int badge = msgCate.getCategoryUnReadNumber();
                // Zero or negative unread counts show no badge. Otherwise the count is shown, for
                // example 5 unread gives "5", unless the category's level is "2".
                if (badge <= 0) {
                    itemBean.setShowBadge(false);
                    itemBean.setBadge("");
                } else {
                    //level为2时只显示标记，不显示数字
                    if ("2".equals(msgCate.getCategoryLevel())) {
                        itemBean.setShowBadge(true);
                        itemBean.setBadge("");
                    } else {
                        itemBean.setShowBadge(true);
                        itemBean.setBadge(String.valueOf(badge));
                    }
                }
                msgCenterItemBeenList.add(itemBean);
            }
        }
        return msgCenterItemBeenList;
    }


    public static boolean isScrollToBottomArea(RecyclerView recyclerView) {
        boolean isScrollToBottomArea = false;
        if (recyclerView == null) {
            return isScrollToBottomArea;
        }
        /**
         * 距列表底部不足屏幕高度的1/5时，视为滚动到底部区域
         */
        int areaHeight = DisplayUtils.getScreenHeight(MainApplication.getInstance()) / 5;
        // The list counts as near the bottom when the visible extent plus the scroll offset, plus
        // one fifth of the screen height, reaches the scroll range. For example, on a 2000px
        // screen (400px area), an extent of 1500 and an offset of 3100 against a range of 5000
        // give 5000 ≥ 5000, so the result is true. A null view gives false.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView
                .computeVerticalScrollOffset() + areaHeight >= recyclerView
                .computeVerticalScrollRange()) {
            isScrollToBottomArea = true;
        }
        return isScrollToBottomArea;
    }

    /**
     * Each bulk message becomes a type 6 row with no badge. Its target URL is stored as the action
     * URL that the click handler opens. A null or empty input gives an empty list.
     */
    public static List<MsgCenterItemBean> genBulkItemBeen(List<MessageBulk> msgBulkList) {
        List<MsgCenterItemBean> itemBeanList = new ArrayList<>();
        if (msgBulkList != null && msgBulkList.size() > 0) {
            for (MessageBulk msgBulk : msgBulkList) {
                MsgCenterItemBean itemBean = new MsgCenterItemBean();
                itemBean.setViewType(6);
                itemBean.setIconUrl(msgBulk.getIconUrl());
                itemBean.setTitle(msgBulk.getMsgTitle());
                itemBean.setItemType(msgBulk.getType());
                itemBean.setContent(msgBulk.getMsgSummary());
                itemBean.setDateTime(msgBulk.getUpdateTime());
                itemBean.setActionUrl(msgBulk.getTargetUrl());
                itemBean.setShowBadge(false);
                itemBean.setBadge("");
                itemBeanList.add(itemBean);
            }
        }
        return itemBeanList;
    }


}
