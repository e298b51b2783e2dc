/*
 * A RecyclerView adapter in which each item is one group of blocks: a title row above a nested
 * grid RecyclerView. A group whose first block has type "me_myOrder" gets its own view type. Its
 * grid uses one column per block, and its title opens an order page whose URL is fetched
 * asynchronously when the adapter is built. The inner MineBlocksAdapter binds each block's name,
 * icon and login-dependent badge. A tap records an event and then opens the camera scanner, opens
 * a login-gated page, or opens the block's target URL.
 */
package com.talvalio.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.R;
import com.talvalio.base.BaseFragment;
import com.talvalio.common.Constants;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.model.entity.Block;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class MineBlocksGroupAdapter extends RecyclerView.Adapter {
    /**
     * The order group needs a span count equal to its block count, so it is told apart from the
     * four-column groups by view type.
     */
    private final static int VIEW_TYPE_MY_ORDER = 1;
    private final static int VIEW_TYPE_OTHER = 2;

    private MainActivity activity;
    private BaseFragment fragment;
    /**
     * Held by reference and indexed directly by adapter position; changes made by the caller show
     * up only after the caller notifies this adapter.
     */
    private List<List<Block>> blocksGrouped;

    /**
     * Null until the settings callback in the constructor runs; until then, tapping the order
     * title does nothing.
     */
    private String myOrderUrl;

    private class BlockGroupVh extends RecyclerView.ViewHolder {
        private ViewGroup vgTitle;
        private TextView tvTitle;
        private TextView tvTitleInfo;
        private RecyclerView rvBlocks;
        private MineBlocksAdapter blocksAdapter;

        BlockGroupVh(View itemView) {
            super(itemView);
            vgTitle = (ViewGroup) itemView.findViewById(R.id.ll_block_group_title);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_block_group_title);
            tvTitleInfo = (TextView) itemView.findViewById(R.id.tv_block_group_title_info);
            rvBlocks = (RecyclerView) itemView.findViewById(R.id.rv_mine_block);
            LogUtils.logInfoTagged("--->", "rvBlocks hash: " + rvBlocks.hashCode());
            vgTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 (NO_POSITION) when the holder is no longer
                    // bound to data; such clicks are dropped.
                    if( AppUtils.isFastClick() ) return;
                    int position = getAdapterPosition();
                    if (position < 0 || position > blocksGrouped.size()) return;
                    List<Block> blocks = blocksGrouped.get(position);
                    // Only the order group's title acts on a tap. It records the all-orders event
                    // and opens the URL only when the URL is known and the login check passes.
                    if (blocks != null && blocks.size() > 0 && "me_myOrder".equals(blocks.get(0).getType())) {
                        activity.recordEvent(R.string.event_cxyapp_e_my_allOrder);
                        if( !TextUtils.isEmpty(myOrderUrl) && UserManager.checkIfLoginAndGoToLoginActivityIfNot(activity) )
                            BaseWebViewManager.openPage(activity, myOrderUrl);
                    }
                }
            });
        }

        /**
         * The title and its info line come from the first block of the group. A missing type name
         * hides the whole title row, and a missing info text hides only the info line.
         */
        public void setupViews(List<Block> blocks, int viewType) {
            if (blocks == null || blocks.size() <= 0) return;
            String title = blocks.get(0).getTypeName();
            if (TextUtils.isEmpty(title)) {
                vgTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
                String tiltInfo = blocks.get(0).getTypeInfo();
                if (TextUtils.isEmpty(tiltInfo)) tvTitleInfo.setVisibility(View.GONE);
                else { tvTitleInfo.setText(tiltInfo); tvTitleInfo.setVisibility(View.VISIBLE); }
                vgTitle.setVisibility(View.VISIBLE);
            }

            // The inner adapter is created on the first bind. For the order type it is rebuilt
            // when the block count changes, because the span count tracks that count. Other groups
            // keep reusing one adapter.
            boolean justCreateNewAdapter = false;

            if (blocksAdapter == null) {
                blocksAdapter = new MineBlocksAdapter(activity, blocks);
                justCreateNewAdapter = true;
            } else {
                if (viewType == VIEW_TYPE_MY_ORDER) {
                    int oldBlockCount = blocksAdapter.blocks.size();
                    if (oldBlockCount != blocks.size()) {
                        blocksAdapter.blocks.clear();
                        blocksAdapter.notifyItemRangeRemoved(0, oldBlockCount);
                        blocksAdapter = new MineBlocksAdapter(activity, blocks);
                        justCreateNewAdapter = true;
                    }
                }
            }

            // Four columns by default; an order group with 5 blocks gets spanCount 5, so all its
            // blocks sit in one row.
            int spanCount = 4;
            if (viewType == VIEW_TYPE_MY_ORDER) spanCount = blocks.size();
            // A fresh adapter gets a new grid layout manager with nested scrolling turned off, so
            // only the outer list scrolls.
            if (justCreateNewAdapter) {
                rvBlocks.setLayoutManager(new GridLayoutManager(activity, spanCount));
                rvBlocks.setNestedScrollingEnabled(false);
                DefaultItemAnimator animator = new DefaultItemAnimator();
                rvBlocks.setItemAnimator(animator);
                rvBlocks.setAdapter(blocksAdapter);
            } else {
                int oldCount = blocksAdapter.blocks.size();
                blocksAdapter.blocks.clear();
                blocksAdapter.notifyItemRangeRemoved(0, oldCount);

                RecyclerView.LayoutManager layoutManager = rvBlocks.getLayoutManager();
                if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                    ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
                }
                blocksAdapter.blocks.addAll(blocks);
                blocksAdapter.notifyItemRangeInserted(0, blocks.size());
            }
        }
    }

    /**
     * Binds the blocks of one group into grid cells; setupViews edits its blocks list directly.
     */
    private class MineBlocksAdapter extends RecyclerView.Adapter {
        private MainActivity activity;
        private List<Block> blocks;

        /**
         * Stores a copy of the given list.
         */
        MineBlocksAdapter(MainActivity activity, List<Block> blocks) {
            this.activity = activity;
            // Because the list is separate, the clear and addAll calls in setupViews never change
            // the lists inside blocksGrouped.
            this.blocks = new ArrayList<>(blocks);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BlockVh(LayoutInflater.from(activity).inflate(R.layout.item_mine_block, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BlockVh blockVh = (BlockVh) holder;
            Block block = blocks.get(position);
            if (block == null) return;
            blockVh.tv.setText(block.getName());
            // Glide is tied to the fragment's lifecycle. With no icon URL, a null model is loaded
            // so a recycled cell does not keep the previous icon.
            if (!TextUtils.isEmpty(block.getIconUrl()))
                Glide.with(fragment).load(block.getIconUrl()).placeholder(R.drawable.img_common_loading).dontAnimate().into(blockVh.iv);
            else
                Glide.with(fragment).load((String) null).into(blockVh.iv);

            setBlockBadge(blockVh.bv, block);
        }

        @Override
        public int getItemCount() {
            return blocks.size();
        }

        private class BlockVh extends RecyclerView.ViewHolder {
            private ImageView iv;
            private TextView tv;
            private BadgeView bv;

            BlockVh(View itemView) {
                super(itemView);
                // Each cell scales with a factor of .8 while it is pressed.
                itemView.setOnTouchListener(AppActionUtils.createScaleTouchListener(.8f));
                iv = (ImageView) itemView.findViewById(R.id.iv_icon);
                tv = (TextView) itemView.findViewById(R.id.tv_name);

                // Each cell gets one badge attached to its icon: top-start gravity, hidden on null
                // text, number display capped by setMaxNumDisp(99), and a single ellipsized line.
                bv = new BadgeView(activity);
                bv.setBadgeGravity(Gravity.TOP | Gravity.START);
                bv.setHideOnNull(true);
                bv.setBadgeBackground(9, ContextCompat.getColor(activity, R.color.color_accent));
                bv.setMaxNumDisp(99);
                bv.setMaxLines(1);
                bv.setEllipsize(TextUtils.TruncateAt.END);
                bv.setTargetView(iv);
                bv.setText("");
                adjBlockBadgeMargin(bv);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if( AppUtils.isFastClick() ) return;
                        int pos = getAdapterPosition();
                        // Unlike the group title, this check rejects every position outside the
                        // list.
                        if (pos < 0 || pos > blocks.size() - 1) return;
                        final Block block = blocks.get(pos);
                        // Order blocks are recorded under the order event and all others under the
                        // grid event, each with the position and the block's event id.
                        if( ! "me_myOrder".equals(block.getType()) )
                            fragment.recordEventWithValue( activity.getString(R.string.dynamics_event_mine_nine_lattice) , pos, block.getEventId());
                        else
                            fragment.recordEventWithValue( activity.getString(R.string.dynamics_event_mine_order) , pos, block.getEventId());
                        // The scan block asks for the camera permission first. Once it is granted,
                        // CaptureActivity is started with request code 100, so the result comes
                        // back to the activity's onActivityResult; if it is denied, a short toast
                        // asks the user to allow the camera.
                        if("cxyapp_e_my_add_scan".equals(block.getEventId())) {
                            OnPermissionCheckCallback onPermissionCheckCallback = new OnPermissionCheckCallback(){
                                @Override
                                public void onFinish(boolean allPermissionsGot, String[] deniedPermissions, int[] neverAskAgains) {
                                    if(allPermissionsGot){
                                        //创建二维码扫面对象
                                        Intent openCameraIntent = new Intent(activity, CaptureActivity.class);
                                        //开启二维码扫描Activity
                                        activity.startActivityForResult(openCameraIntent, 100);
                                    }else{
                                        ToastUtils.makeShortToast("请打开相机权限");
                                    }
                                }
                            };
                            String[] needRequestPermissionOfCamera = new String[] {android.Manifest.permission.CAMERA};
                            activity.requestPermissions2(onPermissionCheckCallback, needRequestPermissionOfCamera);
                        }
                        else if("me_myOrder".equals(block.getType())
                                || "cxyapp_e_my_add_myComment".equals(block.getEventId())
                                || "cxyapp_e_my_add_myPost".equals(block.getEventId())) {
                            if(UserManager.checkIfLoginAndGoToLoginActivityIfNot(activity))
                                BaseWebViewManager.openPage(activity, block.getTargetUrl());
                        } else {
                            // Any other block opens its target URL without a login check.
                            BaseWebViewManager.openPage(activity, block.getTargetUrl());
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the asynchronous lookup of the "h5IndexOrderList" setting. Its value becomes
     * myOrderUrl, and the URL from Constants is used instead when the setting is missing or empty.
     */
    public MineBlocksGroupAdapter(MainActivity activity, BaseFragment fragment, List<List<Block>> blocksGrouped) {
        this.activity = activity;
        this.fragment = fragment;
        this.blocksGrouped = blocksGrouped;

        AppBaseSettingManager.getAppBaseSettingByNameInAsyncTask("h5IndexOrderList",
                new AppBaseSettingManager.AppBaseSettingGotCallback() {
                    @Override
                    public void onAppBaseSettingGot(@Nullable AppBaseSetting appBaseSetting) {
                        if( appBaseSetting != null )
                            MineBlocksGroupAdapter.this.myOrderUrl = appBaseSetting.getModelValue();

                        if( TextUtils.isEmpty(MineBlocksGroupAdapter.this.myOrderUrl) )
                            MineBlocksGroupAdapter.this.myOrderUrl = Constants.H5Url.getMyOrderUrl();
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlockGroupVh(LayoutInflater.from(activity).inflate(R.layout.item_mine_block_group, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlockGroupVh blocksGroupVh = (BlockGroupVh) holder;
        List<Block> blocks = blocksGrouped.get(position);
        // The view type is passed along so setupViews can choose the span count and decide whether
        // to rebuild the inner adapter.
        blocksGroupVh.setupViews(blocks, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return blocksGrouped.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the first block's type; an empty or null group counts as
        // the other type.
        List<Block> blocks = blocksGrouped.get(position);
        if (blocks != null && blocks.size() > 0 && "me_myOrder".equals(blocks.get(0).getType())) {
            return VIEW_TYPE_MY_ORDER;
        } else return VIEW_TYPE_OTHER;
    }

    /**
     * The badge text depends on the login state. show() is called only for non-empty text; in
     * every case the text is set, leaving the rest to the hide-on-null setting applied just
     * before.
     */
    public static void setBlockBadge(BadgeView bv, Block block) {
        bv.setHideOnNull(true);
        String badgeText;
        if (UserManager.isLogined()) badgeText = block.getBadgeTextLogin();
        else badgeText = block.getBadgeTextLogout();
        if (!TextUtils.isEmpty(badgeText)) bv.show();
        bv.setText(badgeText);
    }

    /**
     * Posted to the view so the icon's width is measured before it is read. For a 96px-wide icon
     * where 3dp converts to 9px, the left margin is 48 + 9 = 57px, and the top margin is 6dp.
     */
    public static void adjBlockBadgeMargin(BadgeView bv) {
        final View targetView = bv.getTargetView();
        if (targetView == null) return;
        targetView.post(new Runnable() {
            @Override
            public void run() {
                int marginLeft = targetView.getWidth() / 2 + DisplayUtils.dpToPx(bv.getContext(), 3.0F);
                int marginTop = DisplayUtils.dpToPx(bv.getContext(), 6.0F);
                bv.setBadgePosition(marginLeft, marginTop, 0, 0);
            }
        });
    }
}
