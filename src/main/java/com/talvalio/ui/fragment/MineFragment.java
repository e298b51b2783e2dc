/*
 * Builds the "mine" tab. Its view puts a profile header, three summary slots (asset, coupon,
 * integral) and a recycler of grouped blocks into the base container, then starts two background
 * tasks keyed by request codes. runInBackground fetches the blocks or the VIP status, and
 * onTaskResult binds them: head blocks fill the three slots and the rest are grouped for
 * MineBlocksGroupAdapter. EventBus events are handed to a Handler that holds only a weak reference
 * and triggers reloads or a badge update. Clicks open web pages or activities, with a login prompt
 * first where needed, and a flag-guarded check can react to an expired login.
 */
package com.talvalio.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.common.task.RefreshUserTask;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.model.UserStatus;
import com.talvalio.model.entity.Block;
import com.talvalio.model.manager.BlocksManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.IntegralActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.MyInfoActivity;
import com.talvalio.ui.activity.SetupActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.adapter.MineBlocksGroupAdapter;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的
 */
public class MineFragment extends BaseTabFragment {

    protected static final String TAG = "";
    /**
     * Request codes passed to startTaskOnExecutor and executeTask, and switched on in
     * runInBackground and onTaskResult; any other code falls through to the superclass.
     */
    private static final int REQUEST_BLOCKS = 10;
    private static final int REQUEST_USER_STATUS = 11;

    private ImageView headImage;
    private TextView nickView;
    private TextView userComment;
    private ImageButton setupButton;
    private TextView assetView;
    private TextView assetNameView;
    private TextView couponView;
    private TextView couponNameView;
    private TextView integralView;
    private TextView integralNameView;
    private BadgeView setupBadge;
    private BadgeView assetBadge;
    private BadgeView couponBadge;
    private BadgeView integralBadge;

    /**
     * Cast from getActivity in onCreate and again in bindUser, so it is null if the fragment is
     * not attached to a MainActivity at those points.
     */
    private MainActivity mainActivity = null;
    /**
     * Set only after the child views and badges are bound, so a true value from isViewCreated
     * means the view fields are usable.
     */
    private boolean viewCreated = false;
    //公共业务区域
    private RecyclerView blocksRecycler = null;
    private MineBlocksGroupAdapter blocksAdapter = null;
    /**
     * The same list instance is given to the adapter and later mutated in place, so the adapter
     * sees each change once it is notified.
     */
    private List<List<Block>> blockGroups = new ArrayList<>();
    /**
     * Created in onCreate, before any EventBus event can arrive, because onEventMessage posts
     * through it.
     */
    private MineHandler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        handler = new MineHandler(this);
        // Paired with the unregister call in onDestroy.
        EventUtils.register(this);
        showLoading = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Passing container as root attaches the layout to the base FrameLayout, and inflate then
        // returns the root, so childView is the container holding the new views.
        View childView = inflater.inflate(R.layout.fragment_tab_mine, container);
        // From KitKat on, the header drops fitsSystemWindows and adds the status bar height
        // itself: at density 2 with a 48 px status bar, the top margin is 37dp = 74 px + 48 = 122
        // px, and the title background grows to 340 + 48 = 388 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View userHeadLayout = childView.findViewById(R.id.rl_mine_user_head);
            if (userHeadLayout != null) {
                userHeadLayout.setFitsSystemWindows(false);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userHeadLayout.getLayoutParams();
                int topSkip = DisplayUtils.getStatusBarHeight(MainApplication.getInstance());
                lp.setMargins(DisplayUtils.dpToPx(MainApplication.getInstance(), 16.0F),
                        DisplayUtils.dpToPx(MainApplication.getInstance(), 37.0F) + topSkip,
                        DisplayUtils.dpToPx(MainApplication.getInstance(), 16.0F),
                        DisplayUtils.dpToPx(MainApplication.getInstance(), 12.0F));
                // v_title is looked up only when rl_mine_user_head exists; its height is changed
                // in place on the existing LayoutParams object.
                View vTitle = childView.findViewById(R.id.v_title);
                ViewGroup.LayoutParams vlp = vTitle.getLayoutParams();
                vlp.height = DisplayUtils.dpToPx(MainApplication.getInstance(), 170.0F) + topSkip;
            }
        }
        AppUtils.setLightStatusBar(getActivity(), false);
        bindViews(childView);
        initBadges();
        // The superclass callback runs after binding; viewCreated is set and loading starts only
        // after it, so task results find bound views.
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadData();
    }

    private void loadData() {
        // Blocks go to the shared task executor while the VIP status uses executeTask, so the two
        // requests can finish in either order.
        startTaskOnExecutor(Constants.TASK_EXECUTOR, true, REQUEST_BLOCKS);
        executeTask(REQUEST_USER_STATUS);
        // Must run after initBadges, since it writes to setupBadge.
        updateSetupBadge();
    }

    private void bindViews(View rootView) {
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        nickView = (TextView) rootView.findViewById(R.id.tv_nick);
        userComment = (TextView) rootView.findViewById(R.id.tv_user_comment);
        setupButton = (ImageButton) rootView.findViewById(R.id.ib_setup);

        assetView = (TextView) rootView.findViewById(R.id.tv_user_asset);
        assetNameView = (TextView) rootView.findViewById(R.id.tv_user_asset_name);

        couponView = (TextView) rootView.findViewById(R.id.tv_coupon);
        couponNameView = (TextView) rootView.findViewById(R.id.tv_coupon_name);

        integralView = (TextView) rootView.findViewById(R.id.tv_integral);
        integralNameView = (TextView) rootView.findViewById(R.id.tv_integral_name);
        blocksRecycler = (RecyclerView) rootView.findViewById(R.id.rv_mine_blocks);

        rootView.findViewById(R.id.ll_user_asset).setOnClickListener(this);
        rootView.findViewById(R.id.ll_coupon).setOnClickListener(this);
        rootView.findViewById(R.id.ll_integral).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mine_user_head).setOnClickListener(this);
        setupButton.setOnClickListener(this);
        userComment.setOnClickListener(this);
    }

    private void initBadges() {
        // The settings badge sits at the top end of the setup button, while the three slot badges
        // use applyBadgeDefaults and sit at the top start.
        setupBadge = new BadgeView(mainActivity);
        setupBadge.setBadgeGravity(Gravity.END | Gravity.TOP);
        setupBadge.setHideOnNull(true);
        setupBadge.setBadgeBackground(9, android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.color_accent));
        setupBadge.setMaxNumDisp(99);
        setupBadge.setBadgeMargin(0, 4, 4, 0);
        setupBadge.setTargetView(setupButton);
        setupBadge.setText("");

        assetBadge = new BadgeView(mainActivity);
        assetBadge.setTargetView(assetView);
        applyBadgeDefaults(assetBadge);
        assetBadge.setText("");

        couponBadge = new BadgeView(mainActivity);
        couponBadge.setTargetView(couponView);
        applyBadgeDefaults(couponBadge);
        couponBadge.setText("");

        integralBadge = new BadgeView(mainActivity);
        integralBadge.setTargetView(integralView);
        applyBadgeDefaults(integralBadge);
        integralBadge.setText("");

        // post defers the header load to a later pass of the UI thread, after the current view
        // setup has finished.
        headImage.post(new Runnable() {
            @Override
            public void run() {
                loadUserHead();
            }
        });
    }

    /**
     * Shared settings for the three slot badges; the margin is adjusted through
     * MineBlocksGroupAdapter so these badges match those drawn in the block list.
     */
    private void applyBadgeDefaults(BadgeView badge) {
        badge.setBadgeGravity(Gravity.START | Gravity.TOP);
        badge.setHideOnNull(true);
        badge.setBadgeBackground(9, android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.color_accent));
        badge.setMaxNumDisp(99);
        MineBlocksGroupAdapter.adjBlockBadgeMargin(badge);
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    @Override
    protected Object runInBackground(int code, Object... params) throws NormalException {
        switch (code) {
            case REQUEST_BLOCKS:
                return BlocksManager.getBlocks("mine");
            case REQUEST_USER_STATUS:
                return UserNetManager.getVipStatus();
            default:
                return super.runInBackground(code, params);
        }
    }

    @Override
    protected void onTaskResult(int code, Object[] params, Object result) throws NormalException {

        // The superclass runs first, and only the two codes defined here are handled after it.
        super.onTaskResult(code, params, result);
        switch (code) {
            case REQUEST_BLOCKS:
                // The cast matches the value BlocksManager.getBlocks returns in runInBackground.
                showMineBlocks((List<Block>) result);
                break;
            case REQUEST_USER_STATUS:
                UserStatus status = (UserStatus) result;
                // The status is stored on the view so a later click on the comment can read its
                // VIP link.
                userComment.setTag(status);
                userComment.setSelected(status.isVip());
                String vipSummary;
                // Text choice: logged in and VIP gives the VIP login text, logged in and not VIP
                // gives the non-VIP login text, and logged out gives the logout text whatever the
                // VIP flag says.
                if (UserManager.isLogined()) {
                    vipSummary = status.isVip() ? status.getVipLoginText() : status.getNotVipLoginText();
                } else {
                    vipSummary = status.getVipLogoutText();
                }
                userComment.setText(FormatUtils.toSafeString((Object) vipSummary));
                break;
        }
    }

    private void showMineBlocks(List<Block> blocks) {
        // Works on a copy, so removing the message block does not change the list the task
        // returned.
        List<Block> blockList = new ArrayList<>();
        blockList.addAll(blocks);
        //报表区域的摆放：需要时才更新
        updateBlockViews(BlocksManager.findHeadBlocks(blockList));
        //其它区域，分组显示
        Block msgBlock = BlocksManager.getMyMsgBlock();
        if (msgBlock != null) {
            blockList.remove(msgBlock);
        }
        // Grouping runs on the list with the message block removed; the head blocks were already
        // taken from the full copy above.
        List newGroups = BlocksManager.groupBlocks(blockList);
        // An empty grouping leaves the current groups and adapter as they are.
        if (newGroups.size() > 0) {
            // The first non-empty result creates the adapter over blockGroups; later results
            // replace the content only when BlocksManager.isEquals reports a difference.
            if (blocksAdapter == null) {
                //第一次需要创建出适配器来
                blockGroups.addAll(newGroups);
                blocksRecycler.setLayoutManager(new LinearLayoutManager(mainActivity));
                // Nested scrolling is turned off, so the recycler does not scroll on its own
                // inside the page.
                blocksRecycler.setNestedScrollingEnabled(false);
                blocksRecycler.setItemAnimator(new DefaultItemAnimator());
                blocksAdapter = new MineBlocksGroupAdapter(mainActivity, this, blockGroups);
                blocksRecycler.setAdapter(blocksAdapter);
            } else if (!BlocksManager.isEquals(blockGroups, newGroups)) {
                //非第一次，当前页面有服务，对新的数据，需要刷新分组后的内容
                int count = blockGroups.size();
                // All old rows are removed and then all new ones inserted: with 3 old and 2 new
                // groups this sends removed(0, 3) and then inserted(0, 2). The count check avoids
                // sending a removal of zero rows.
                if (count > 0) {
                    blockGroups.clear();
                    blocksAdapter.notifyItemRangeRemoved(0, count);
                }
                blockGroups.addAll(newGroups);
                blocksAdapter.notifyItemRangeInserted(0, newGroups.size());
            }
        }
    }

    /**
     * 报表区域（对单个区域进行摆放）
     */
    private void updateBlockViews(List<Block> blocks) {
        for (Block block : blocks) {
            String eventId = block.getEventId();
            // 按事件 id 选择对应的区域
            int index = -1;
            // The hash is only a quick filter and equals confirms the id, so an id that shares a
            // hash but differs in text keeps index -1, and that block falls through the switch
            // without being shown.
            int hashCode = eventId.hashCode();
            if (hashCode != 1030962617) {
                if (hashCode != 1039573571) {
                    if (hashCode == 1948704381 && eventId.equals(BlocksManager.BLOCK_EVENT_ID_COUPON)) {
                        index = 1;
                    }
                } else if (eventId.equals(BlocksManager.BLOCK_EVENT_ID_INTAGRAL)) {
                    index = 2;
                }
            } else if (eventId.equals(BlocksManager.BLOCK_EVENT_ID_USER_ASSET)) {
                index = 0;
            }
            switch (index) {
                case 0:
                    bindBlock(assetView, assetNameView, assetBadge, block);
                    // Runs after bindBlock so the size is chosen from the newly set value text: 14
                    // if it contains Chinese, otherwise 18, in the scaled units used by
                    // setTextSize(float).
                    setAssetTextSize(assetView, 14, 18);    //根据content文字是否有中文进行动态调整
                    break;
                case 1:
                    bindBlock(couponView, couponNameView, couponBadge, block);
                    break;
                case 2:
                    bindBlock(integralView, integralNameView, integralBadge, block);
                    break;
            }
        }
    }

    /**
     * 设置用户资产字体大小
     */
    private void setAssetTextSize(TextView assetTextView, int chineseTextSize, int defaultTextSize) {
        String content = assetTextView.getText().toString();
        if (CommonUtil.containsChinese(content)) {
            assetTextView.setTextSize(chineseTextSize);
        } else {
            assetTextView.setTextSize(defaultTextSize);
        }
    }

    private void bindBlock(TextView valueView, TextView nameView, BadgeView badgeView, Block block) {
        // The badge is set first, and its margin is adjusted again at the end, once the value text
        // is in place.
        MineBlocksGroupAdapter.setBlockBadge(badgeView, block);
        nameView.setText(block.getName());
        // This tag is the one onClick reads; until a block has been bound, a click on that slot
        // finds null and does nothing.
        nameView.setTag(block);
        if (UserManager.isLogined()) {
            // The value follows the current login state, and an empty value is shown as "--".
            valueView.setText(TextUtils.isEmpty(block.getValueLogin()) ? "--" : block.getValueLogin());
        } else {
            valueView.setText(TextUtils.isEmpty(block.getValueLogout()) ? "--" : block.getValueLogout());
        }
        MineBlocksGroupAdapter.adjBlockBadgeMargin(badgeView);
    }

    /**
     * Reloads both tasks and the header; the handler calls it when user info or the login state
     * changes.
     */
    public void refreshData2() {
        startTaskOnExecutor(Constants.TASK_EXECUTOR, true, REQUEST_BLOCKS);
        executeTask(REQUEST_USER_STATUS);
        loadUserHead();
    }

    /**
     * 检测登录态和登录超时
     */
    public void recheckLoginTimeout() {
        checkLoginTimeout();
    }

    public void updateSetupBadge() {
        // Whether the badge hides on a null value depends on whether MainApplication.appState
        // equals "2"; the text is then reset to empty.
        setupBadge.setHideOnNull("2".equals(MainApplication.appState));
        setupBadge.setText("");
    }

    /**
     * Being a static class holding only a weak reference, a queued message does not keep a
     * destroyed fragment reachable; once the fragment is gone, messages are ignored.
     */
    private static class MineHandler extends Handler {

        WeakReference<MineFragment> fragmentRef;
        public MineHandler(MineFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MineFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // A message without an object is replaced by a new Event, so getEventId can still be
            // called; ids not listed below are ignored.
            Event event = msg.obj == null ? new Event() : (Event) msg.obj;
            if ("App_UserInfoChanged".equals(event.getEventId())) {
                fragment.refreshData2();
            } else if ("App_LoginStateChanged".equals(event.getEventId())) {
                fragment.refreshData2();
            } else if ("App_UpdateBlocks".equals(event.getEventId())) {
                // A blocks update reloads only the blocks, not the VIP status or the header.
                fragment.startTaskOnExecutor(Constants.TASK_EXECUTOR, true, REQUEST_BLOCKS);
            } else if ("App_HasNewVersion".equals(event.getEventId())) {
                fragment.updateSetupBadge();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops EventBus delivery that began with the register call in onCreate.
        EventUtils.unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Each time the tab reports itself invisible, a login-expiry check is also started.
        checkLoginTimeout();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Set before a check starts. It is cleared in each branch of the callback, but in the dialog
     * case only once one of the buttons is pressed.
     */
    private boolean loginCheckRunning = false;

    /**
     * 检测登录态是否过期
     */
    public void checkLoginTimeout() {
        // Nothing happens when logged out, when this fragment's check is still pending, or when
        // any RefreshUserTask is running, going by its static isRunning flag.
        if (!UserManager.isLogined() || loginCheckRunning || RefreshUserTask.isRunning) {
            return;
        }
        loginCheckRunning = true;
        new RefreshUserTask(new RefreshUserTask.RefreshUserCallback() {
            @Override
            public void onFinished(boolean expired) { //刷新用户信息之后的回调
                // The callback may arrive after the activity has closed; the flag is cleared so a
                // later check can run.
                if (mainActivity == null || mainActivity.isFinishing()) {
                    loginCheckRunning = false;
                    return;
                }
                // The dialog is shown only if the user is still logged in when the refresh reports
                // expiry.
                if (UserManager.isLogined() && expired) {
                    DialogHelper.showDialog(mainActivity, "",
                            MainApplication.loadString(R.string.login_or_not_after_time_out),
                            MainApplication.loadString(R.string.no), MainApplication.loadString(R.string.yes),
                            new DialogHelper.DialogCallback() {
                                @Override
                                public void onClick(final AlertDialog d) {
                                    // The first callback does the guest login and then the local
                                    // logout on a background AsyncTask and dismisses the dialog at
                                    // once. The flag is cleared after that work finishes, even if
                                    // the network call throws.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            try {
                                                UserNetManager.guestLogin();
                                                UserManager.onLogout();
                                            } catch (NormalException e) {
                                                LogUtils.logErrorThrowable(TAG, e);
                                            }
                                            loginCheckRunning = false;
                                            return null;
                                        }
                                    }.execute();
                                    DialogHelper.dismissDialog(d);
                                }
                            }, new DialogHelper.DialogCallback() {
                                @Override
                                public void onClick(AlertDialog d) {
                                    // The activity is checked again because the button press may
                                    // come long after the dialog was shown.
                                    if (mainActivity == null || mainActivity.isFinishing()) {
                                        loginCheckRunning = false;
                                        return;
                                    }
                                    UserManager.goToLoginActivity(mainActivity);
                                    DialogHelper.dismissDialog(d);
                                    loginCheckRunning = false;
                                }
                            }, false, false);
                } else {
                    loginCheckRunning = false;
                }
            }
        }).execute();
    }

    /**
     * When logged out it starts LoginActivity through the activity, so the result goes to
     * MainActivity, and returns false so the caller stops.
     */
    private boolean ensureLoggedIn() {
        boolean logined = UserManager.isLogined();
        if (!logined) {
            mainActivity.startActivityForResult(new Intent(mainActivity, LoginActivity.class), 103);
        }
        return logined;
    }

    @Override
    public void onClick(View v) {
        // Two separate fast-click guards run, and either one can drop the click.
        if (AppUtils.isFastClick()) {
            return;
        }
        super.onClick(v);
        if (CommonUtil.isFastClick()) {
            return;
        }
        int vid = v.getId();
        switch (vid) {
            case R.id.ll_user_asset: {
                // Slot clicks read the Block that bindBlock put on the name view. Asset, coupon
                // and integral all log the same event string with values 0, 1 and 2 to tell them
                // apart.
                Block block = (Block) assetNameView.getTag();
                if (block != null) {
                    recordEventWithValue(getString(R.string.dynamics_event_mine_user_asset), 0, block.getEventId());
                    if (ensureLoggedIn()) {
                        BaseWebViewManager.openPage(mainActivity, block.getTargetUrl());
                    }
                }
                break;
            }
            case R.id.ll_coupon: {
                Block block = (Block) couponNameView.getTag();
                if (block != null) {
                    recordEventWithValue(getString(R.string.dynamics_event_mine_user_asset), 1, block.getEventId());
                    if (ensureLoggedIn()) {
                        BaseWebViewManager.openPage(mainActivity, block.getTargetUrl());
                    }
                }
                break;
            }
            case R.id.ll_integral: {
                Block block = (Block) integralNameView.getTag();
                boolean isOpen = false;
                if (block != null) {
                    recordEventWithValue(getString(R.string.dynamics_event_mine_user_asset), 2, block.getEventId());
                    // A non-empty target URL opens without any login check; only when no page
                    // opens does the click fall back to IntegralActivity behind the login check.
                    String url = block.getTargetUrl();
                    if (!TextUtils.isEmpty(url)) {
                        BaseWebViewManager.openPage(mainActivity, url);
                        isOpen = true;
                    }
                }
                if (!isOpen && ensureLoggedIn()) {
                    IntegralActivity.start(getActivity());
                }
                break;
            }
            case R.id.rl_mine_user_head: {
                if (ensureLoggedIn()) {
                    recordEvent(R.string.event_cxyapp_e_my_head);
                    MyInfoActivity.startForResult(mainActivity, 104);
                }
                break;
            }
            case R.id.ib_setup:     //设置
                recordEvent(R.string.event_cxyapp_e_my_settings);
                mainActivity.startActivity(new Intent(mainActivity, SetupActivity.class));
                break;
            case R.id.tv_user_comment: {      //用户评语
                boolean isOpen = false;
                // Same pattern: a VIP URL from the stored status opens directly; otherwise a
                // logged-in user goes to MyInfoActivity.
                UserStatus status = (UserStatus) userComment.getTag();
                if (status != null) {
                    String vipUrl = status.getVipUrl();
                    if (!TextUtils.isEmpty(vipUrl)) {
                        recordEvent(R.string.event_cxyapp_e_my_vipIcon);
                        BaseWebViewManager.openPage(mainActivity, vipUrl);
                        isOpen = true;
                    }
                }
                if (!isOpen && ensureLoggedIn()) {
                    recordEvent(R.string.event_cxyapp_e_my_head);
                    MyInfoActivity.startForResult(mainActivity, 104);
                }
                break;
            }
        }
    }

    /**
     * Passing an empty URL makes bindUser choose between the default logged-in image and the
     * user's own image URL.
     */
    public void loadUserHead() {
        showUserInfo("");
    }

    /**
     * 显示用户信息
     *
     * @param headUrl 头像地址
     */
    public void showUserInfo(String headUrl) {
        if (UserManager.isLogined()) {
            User user = UserManager.getUser();
            bindUser(headUrl, user);
        } else {
            nickView.setText(R.string.unlogin);
            // Without a context, Glide is skipped and the old head image stays; only the nickname
            // changes.
            if (getContext() != null) {
                Glide.with(getContext()).load(Integer.valueOf(R.drawable.img_ib_common_head_default))
                        .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(mainActivity)}).into(headImage);
            }
        }
    }

    /**
     * 重置用户的资产信息
     */
    public void resetAssetDefaults() {
        couponView.setText(R.string.user_coupon_default);
        assetView.setText(R.string.user_asset_default);
        integralView.setText(R.string.user_integral_default);
    }

    private void bindUser(String headUrl, User user) {
        String name = user.getName();
        // The phone number is shown in place of the name when the name is empty.
        String mobile = FormatUtils.toSafeString((Object) user.getPhone());
        if (TextUtils.isEmpty(name)) {
            nickView.setText(mobile);
        } else {
            nickView.setText(name);
        }
        mainActivity = (MainActivity) getActivity();
        DrawableTypeRequest request = null;
        if (!TextUtils.isEmpty(headUrl) && getContext() != null) { //头像地址
            request = Glide.with(getContext()).load(headUrl);
        }
        if (request == null && getContext() != null) {
            request = Glide.with(getContext()).load(Integer.valueOf(R.drawable.img_ib_common_head_default_logined));
        }
        if (!TextUtils.isEmpty(user.getImage()) && user.getImage().startsWith("http") && getContext() != null) {
            request = Glide.with(getContext()).load(user.getImage());
        }
        // request stays null only when there is no context. The thumbnail loads at 10% size first,
        // and the result is cropped to a circle.
        if (request != null) {
            request.placeholder(R.drawable.img_ib_common_head_default_logined).thumbnail(0.1f)
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(mainActivity)}).into(headImage);
        }
    }

    @Override
    public String getPageKey() {
        // Identifies this page for analytics with a string resource.
        return MainApplication.loadString(R.string.event_cxyapp_p_main_mine);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Event ev) {
        // Events arrive on the main thread and are posted again through the handler, so they are
        // handled on a later pass of the message loop through the weak reference.
        Message msg = handler.obtainMessage();
        msg.obj = ev;
        handler.sendMessage(msg);
    }

    @Override
    public void refresh() {
        // Re-applies the same status bar setting used in onViewCreated when the tab is refreshed.
        AppUtils.setLightStatusBar(getActivity(), false);
    }
}
