/*
 * A settings screen that shows the current cache size and clears the cache after confirmation. It
 * also launches message settings, the about page, update checks, app sharing and the app-market
 * page. onCreate builds the title and a badge on the update entry, then calls refreshCacheSize.
 * That method shows loadingBar while CacheManager.CalculateCacheSizeTask runs and hides it when
 * the size callback arrives. The visibility of loadingBar and the text in cacheInfoText act as
 * shared state, which onClick reads to decide whether a cache clean may start. onActivityResult
 * passes results on to the share SDK so that sharing flows started here can complete.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.dialog.DialogHelper;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ConfirmDialog;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.manager.CacheManager;
import com.talvalio.common.manager.NetworkHelper;
import com.talvalio.share.ShareHelper;
import com.talvalio.share.ShareManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.CommonUtil;

import java.util.Locale;

public class SetupActivity extends TaskActivity {

    /**
     * onClick compares the displayed text against this value to detect that there is nothing to
     * clean. formatCacheSize must therefore return exactly this string for small sizes.
     */
    private static final String ZERO_SIZE_TEXT = "0 M";                     // cacheInfoText在清除缓存成功后的默认显示

    private TextView cacheInfoText;
    private View loadingBar;                //用于读取缓存数据，此时处于加载状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String pageTag = getResources().getString(R.string.activity_setup);
        setPageInfo(this, pageTag);
        setContentView(R.layout.activity_setup);

        //修改状态栏颜色
        AppUtils.setStatusBarColorForceWithView(this, ContextCompat.getColor(SetupActivity.this, android.R.color.transparent), findViewById(R.id.in_title));

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(pageTag);

        BadgeView badgeView = new BadgeView(this);
        badgeView.setTargetView(findViewById(R.id.tv_check_update));
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        badgeView.setBadgeMargin(0, 0, 38, 0);
        badgeView.setHideOnNull(true);
        badgeView.setPadding(DisplayUtils.dpToPx(this, 7.0F), 0, DisplayUtils.dpToPx(this, 7.0F), 0);
        // The badge reads "NEW" unless MainApplication.appState is "2", in which case it gets
        // empty text.
        badgeView.setText("2".equals(MainApplication.appState) ? "" : "NEW");

        cacheInfoText = (TextView) findViewById(R.id.tv_cache_info);
        loadingBar = findViewById(R.id.pb_loading);
        refreshCacheSize();
    }

    /**
     * 读取当前的缓存数据,更新文本
     */
    private void refreshCacheSize() {
        // Shown before the task starts, so onClick refuses a clean request while the calculation
        // is running.
        if (loadingBar.getVisibility() != View.VISIBLE) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        new CacheManager.CalculateCacheSizeTask(new CacheManager.CacheSizeCallback() {
            @Override
            public void onSizeCalculated(long size) {
                // The callback both hides the progress bar and writes the formatted size, so the
                // two stay in step once the calculation ends.
                loadingBar.setVisibility(View.GONE);
                cacheInfoText.setText(formatCacheSize(size));
            }
        }).execute();
    }

    /**
     * 格式化文件大小，单位为G或M
     */
    private String formatCacheSize(long size) {

        // Any size under 1 MB, including 0 bytes, shows the placeholder rather than a fraction
        // such as 0.5 M.
        if (size < 1024 * 1024) {
            return ZERO_SIZE_TEXT;
        }

        // size=size>>10，指size=size/1024 单位由byte变成k,1k=1024byte
        size = size >> 10;

        // Example: 5,242,880 bytes becomes 5,120 KB here and prints "5.0 M". 2,147,483,648 bytes
        // becomes 2,097,152 KB, fails this test, is shifted again to 2,048 MB and prints "2.0 G".
        // The second shift drops any remainder below 1 MB before the division.
        if (size < 1024 * 1024) {
            // 此时size以k计，小于1G时单位设为M，否则单位设为G
            float displaySize = size / 1024.f;
            return String.format(Locale.getDefault(), "%1$.1f M", displaySize);
        } else {
            size = size >> 10; //size=size/1024
            float displaySize = size / 1024.f;
            return String.format(Locale.getDefault(), "%1$.1f G", displaySize);
        }
    }

    public void onClick(View v) {
        // Clicks that CommonUtil.isFastClick rejects are ignored, for every button handled here.
        if (CommonUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            // 工具栏左按钮
            case R.id.ll_toolbar_left:
                finish();
                break;

            // 消息推送设置
            case R.id.tv_push_conf:
                recordEvent(R.string.umeng_event_me_setting_new_message);
                startActivity(new Intent(this, MsgConfigActivity.class));
                break;

            // 关于我们
            case R.id.tv_about:
                recordEvent(R.string.umeng_event_me_setting_about_us);
                Intent intent = new Intent(this, AboutUsActivity.class);
                intent.putExtra("currentFragment", 4);
                startActivity(intent);
                break;

            // 清理缓存
            case R.id.ll_cache_clean:
                // The clean is refused while the size is still being calculated. When the text
                // equals the zero placeholder there is nothing to clean. The confirm dialog
                // therefore opens only once a size of at least 1 MB is displayed.
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    ToastUtils.makeShortToastRes(R.string.wait_a_minute);
                } else if (ZERO_SIZE_TEXT.equals(cacheInfoText.getText())) {
                    ToastUtils.makeShortToast("当前还没产生缓存");
                } else {
                    DialogHelper.showConfirmDialog(this, getString(R.string.cache_clean), getString(R.string.cache_clean_confirm_msg), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onClickConfirm(View v) {
                            new CacheManager.ClearCacheTask(SetupActivity.this, new CacheManager.ClearCallback() {
                                @Override
                                public void onClearFinished(boolean success, String reason) {
                                    // On success the text is set to the placeholder without
                                    // recalculating. On failure the size is recalculated so the
                                    // text reflects what is actually left.
                                    if (success) {
                                        cacheInfoText.setText(ZERO_SIZE_TEXT);
                                    } else {
                                        ToastUtils.makeShortToast(reason);
                                        refreshCacheSize();
                                    }
                                }
                            }).execute();
                        }

                        @Override
                        public void onClickCancel(View v) {
                        }
                    });
                }
                break;

            // 检查更新
            case R.id.tv_check_update:
                recordEvent(R.string.umeng_event_me_setting_check_update);
                // The click event is recorded first, so it is counted even when the network check
                // stops the update.
                if (!NetworkHelper.checkNetworkAvailable()) {
                    return;
                }

                ToastUtils.showShortRes(this, R.string.begin_updating);

                AppActionUtils.checkForUpdate(this, 0, true);
                break;

            // 分享
            case R.id.tv_share:
                recordEvent(R.string.umeng_event_me_setting_share);
                if (!NetworkHelper.checkNetworkAvailable()) {
                    return;
                }
                ShareHelper shareHelper = new ShareHelper(this);
                shareHelper.setCallback(new ShareManager.ShareCallback() {

                    @Override
                    public void callback(int action, String msg, SHARE_MEDIA share_media) {
                        ToastUtils.makeShortToast(msg);
                    }

                }).share();
                break;

            // 支持作者
            case R.id.tv_support:
                recordEvent(R.string.umeng_event_me_setting_encourage);
                if (!NetworkHelper.checkNetworkAvailable()) {
                    return;
                }
                try {
                    // The market: scheme needs an installed app-store app. Without one,
                    // startActivity throws and the catch shows a toast instead of crashing.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                } catch (Exception e) {
                    LogUtils.logErrorThrowable("", e);
                    ToastUtils.showShort(this, MainApplication.loadString(R.string.have_not_install_app_market));
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed so the share SDK receives results from the platform screens it opened for
        // ShareHelper.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_global_setup);
    }
}
