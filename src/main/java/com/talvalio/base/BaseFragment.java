/*
 * Base fragment that keeps its hidden state across recreation and reports page statistics under
 * the key from getPageKey. onSaveInstanceState stores isHidden under "isFragmentHidden", and
 * onCreate reads it back and commits a hide transaction, so a hidden fragment stays hidden after
 * the activity is rebuilt. onResume records the end event and cancels the last toast, and onPause
 * posts the event, both using pageKey.
 */
package com.talvalio.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.cxystatistics.Statistics;
import com.talvalio.util.StatisticsUtil;

/**
 * Fragment的基类
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected String pageKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageKey is fixed once from the abstract getPageKey, before any view exists.
        pageKey = getPageKey();

        FragmentActivity activity = getActivity();
        // All conditions must hold; a missing bundle, a missing or false flag, or a detached
        // activity leaves visibility as restored.
        if(savedInstanceState != null && savedInstanceState.getBoolean("isFragmentHidden", false) && activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if(fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if(transaction != null) {
                    transaction.hide(this);
                    transaction.commit();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null until the view is created.
        this.rootView = view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the framework saves its own state; onCreate reads this key back.
        outState.putBoolean("isFragmentHidden", isHidden());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtil.recordEndEvent(pageKey);

        ToastUtils.cancelLastToast();
    }

    @Override
    public void onPause() {
        super.onPause();
        Statistics.postEventById(pageKey);
    }

    public void recordEvent(String msg) {
        StatisticsUtil.recordEvent(msg);
    }

    public void recordEventWithValue(String eventId, int resId, String attach) {
        StatisticsUtil.recordEventWithValue(eventId, resId, attach);
    }

    public void recordEvent(@StringRes int resid) {
        // -1 is treated as "no resource" and ignored.
        if(-1 == resid) {
            return;
        }
        recordEvent(getString(resid));
    }

    public abstract String getPageKey();

    /**
     * Empty by default; subclasses override it to react to the back key.
     */
    public void onBackKeyPressed() {

    }

}
