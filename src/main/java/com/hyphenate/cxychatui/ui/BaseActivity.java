/*
 * Base activity that wires a swipe-back helper into the activity lifecycle, reports resume and
 * pause to an analytics agent, sets a white status bar, and passes activity results down the whole
 * fragment tree. The swipe-back helper is set up in onCreate, has its layer replaced in
 * onPostCreate and is torn down in onDestroy. Each of those three calls receives the current value
 * of isSwipeEnabled().
 */
package com.hyphenate.cxychatui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.widget.swipe.SwipeBackHelper;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("Registered")
public class BaseActivity extends EaseBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so in subclasses such as ChatActivity the helper is set
        // up before they call setContentView in their own onCreate.
        initSwipLayout(this);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.white));
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass onCreate has finished, so the content view set
        // there already exists when the layer is replaced.
        swipeLayoutRelaceLayer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        swipLayoutDestory(this);
        super.onDestroy();
    }

    /**
     * 有时在Activity中的子Fragment中使用startActivityForResult调用跳转时,
     * 系统并不会回调到子Fragment的onActivityResult(requestCode, resultCode, data)中，为此作此修改
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Each top-level fragment of the support manager goes to handleResult, which also reaches
        // that fragment's nested children.
        int count = fragmentManager.getFragments().size();
        for (int index = 0; index < count; index++) {
            Fragment fragment = fragmentManager
                                .getFragments()
                                .get(index);
            handleResult(fragment, requestCode, resultCode, data);
        }
    }

    /**
     * handle result
     */
    private void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Walks depth first, parent before children: with fragment A holding child B, A gets the
        // result and then B does. Every fragment in the tree receives it whatever the requestCode,
        // so each must filter by requestCode itself.
        fragment.onActivityResult(requestCode, resultCode, data);
        List<Fragment> childFragment = fragment.getChildFragmentManager().getFragments();
        // A null child list and null entries in it are skipped.
        if (childFragment != null) {
            for (Fragment f : childFragment) {
                if (f != null) {
                    handleResult(f, requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * 初始化左滑返回
     */
    protected void initSwipLayout(Activity activity){
        SwipeBackHelper.init(activity,isSwipeEnabled());
    }

    /**
     * 替换左滑返回布局
     */
    protected void swipeLayoutRelaceLayer(Activity activity){
        SwipeBackHelper.replaceLayer(activity,isSwipeEnabled());
    }

    /**
     * 销毁左滑返回布局
     */
    protected void swipLayoutDestory(Activity activity){
        SwipeBackHelper.destroy(activity,isSwipeEnabled());
    }

    /**
     * 设置是否可以全屏滑动，默认是可以滑动
     * @return 是否可以全屏滑动
     */
    public boolean isSwipeEnabled(){

        // Subclasses override this to return false to turn swiping off; it is read again at each
        // of the three helper calls.
        return true;
    }

}
