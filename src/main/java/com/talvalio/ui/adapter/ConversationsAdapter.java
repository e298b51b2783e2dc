/*
 * Feeds a swipe-menu RecyclerView of chat conversations from a list the adapter owns, which
 * callers replace or extend through resetDatas and addDatas. Each row shows the shop icon, shop
 * name, last message, last chat time and an unread-count badge. Tapping a row shows a loading
 * dialog and starts a chat with that shop through EaseChatUtil. The shared imStarting flag keeps a
 * second chat from starting until the callback reports success or failure.
 */
package com.talvalio.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.LoadingDialog;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.model.entity.Conversation;
import com.talvalio.model.entity.EaseShop;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 *  会话列表适配器
 *
 */
public class ConversationsAdapter extends SwipeMenuAdapter<RecyclerView.ViewHolder> {

    /**
     * getDatas returns this same list, not a copy, so changes made through it show up in the rows.
     */
    private List<Conversation> mConversations = new ArrayList<>();
    /**
     * Set just before startChat and cleared in both callback branches; while it is true, row taps
     * are ignored.
     */
    private boolean imStarting = false;

    public BaseActivity mActivity;

    public ConversationsAdapter(BaseActivity activity) {
        super();
        this.mActivity = activity;
    }

    public List<Conversation> getDatas() {
        return mConversations;
    }

    /**
     * Copies the entries into the owned list instead of keeping the caller's list. Neither this
     * method nor addDatas notifies the RecyclerView, so the caller must refresh it.
     */
    public void resetDatas(List<Conversation> datas) {
        mConversations.clear();
        mConversations.addAll(datas);
    }

    public void addDatas(List<Conversation> datas) {
        mConversations.addAll(datas);
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the row gets the parent's layout params.
        // SwipeMenuAdapter wraps this view in its swipe container.
        return LayoutInflater.from(mActivity).inflate(R.layout.item_adapter_activity_conversation, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        // realContentView is the view passed in by SwipeMenuAdapter and is where the holder looks
        // up its child views.
        return new ItemViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // If the position lies past the list, binding is skipped and the row keeps whatever it
            // showed before.
            if (mConversations.size() > position)
                itemViewHolder.setView(position);
        }
    }

    @Override
    public int getItemCount() {
        return mConversations.size();
    }

    /**
     * 配置badge
     */
    private void configBadgeView(BadgeView badgeView, boolean hideOnNull) {
        // Places the badge at the end of its target and centres it vertically, 15 from the right
        // edge. The display is capped at 99.
        badgeView.setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        badgeView.setBadgeMargin(0, 0, 15, 0);
        badgeView.setHideOnNull(hideOnNull);

        badgeView.setBadgeBackground(9, ContextCompat.getColor(badgeView.getContext(), R.color.color_accent));

        badgeView.setMaxNumDisp(99);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is only one view type.
        return 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llContent;
        LinearLayout llHead;
        TextView tvTitle;
        TextView tvSubTitle;
        ImageView ivHead;
        TextView tvLastChatTime;
        View vLine;
        BadgeView bvMsg;

        public ItemViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            tvLastChatTime = (TextView) itemView.findViewById(R.id.tv_last_chat_time);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
            vLine = itemView.findViewById(R.id.v_line);
            llContent = (LinearLayout) itemView.findViewById(R.id.ll_content);
            llHead = (LinearLayout) itemView.findViewById(R.id.ll_head);

            tvTitle.setSingleLine();
            tvSubTitle.setSingleLine();

            // One badge is made per holder and attached to the subtitle once. Later binds only
            // change its text.
            bvMsg = new BadgeView(mActivity);
            configBadgeView(bvMsg, true);
            bvMsg.setTargetView(tvSubTitle);
        }

        public void setView(final int position) {
            Conversation conversation = mConversations.get(position);

            // With no icon URL the image is not reset, so a recycled row keeps the icon of its
            // previous conversation.
            if (!TextUtils.isEmpty(conversation.getShopIconUrl())) {
                Glide.with(mActivity)
                        .load(conversation.getShopIconUrl())
                        .bitmapTransform(new CropCircleTransformation(mActivity))
                        .crossFade(1000)
                        .into(ivHead);
            }
            tvTitle.setText(conversation.getShopName());
            tvSubTitle.setText(conversation.getLastChatContent());
            tvLastChatTime.setText(conversation.getLastChatTime());

            // Only the last row hides its divider. With 3 conversations, position 2 hides it and
            // positions 0 and 1 show it.
            if (position == mConversations.size() - 1) {
                vLine.setVisibility(View.GONE);
            } else {
                vLine.setVisibility(View.VISIBLE);
            }

            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while a chat start is still pending or when AppUtils
                    // reports a double fast click.
                    if (AppUtils.isDoubleFastClick() || imStarting) {
                        return;
                    }

                    // The position captured at bind time is looked up again at click time, so the
                    // tap uses whatever entry sits at that index then.
                    final Conversation selectedConversation = mConversations.get(position);
                    EaseShop shop = new EaseShop(selectedConversation);
                    final LoadingDialog pd = DialogUtils.showLoading(mActivity, false);

                    EaseChatUtil.ChatCallback chatCallback = new EaseChatUtil.ChatCallback() {
                        @Override
                        public void success() {
                            if (pd != null)
                                pd.dismiss();
                            imStarting = false;
                        }

                        @Override
                        public void fail(final String msg) {
                            imStarting = false;
                            if (pd != null)
                                pd.dismiss();
                            // The toast is shown only while the activity is still active. It is
                            // posted through llContent so that it runs on the UI thread.
                            if (mActivity != null && mActivity.active) {
                                llContent.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.makeShortToast(msg);
                                    }
                                });
                            }
                        }
                    };
                    // The flag is raised before startChat so that a second tap during the start is
                    // ignored.
                    imStarting = true;
                    new EaseChatUtil().startChat(mActivity, shop, false, chatCallback, 129);
                }
            });

            int unReadCounts = conversation.getUnReadCounts();
            // Counts up to 99 show as digits; 100 or more shows "...". For example, 42 shows "42"
            // and 150 shows "...".
            if (100 > unReadCounts) {
                bvMsg.setText(String.valueOf(unReadCounts));
            } else {
                bvMsg.setText(String.valueOf("..."));
            }
        }
    }


}
