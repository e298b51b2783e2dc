/*
 * Abstract base for tab pages. It inflates a shared shell layout and keeps its FrameLayout in
 * container, where subclasses place their own content through addContentView or by inflating into
 * it directly. On resume it cancels the last toast and, if the host activity is present and not
 * finishing, notifies DialogHelper before the superclass resume runs. tabName is passed to
 * applyTabTitle both when the view is created and again from onInvisible.
 */
package com.talvalio.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.AsyncTaskFragment;
import com.talvalio.base.Refreshable;
import com.talvalio.common.manager.DialogHelper;

public abstract class BaseTabFragment extends AsyncTaskFragment implements View.OnClickListener,Refreshable {

    protected String tabName;
    /**
     * Holds the FrameLayout from the shell layout; it is null until onCreateView has run.
     */
    protected FrameLayout container;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_tab_base_fragment, container, false);
        // The shell is inflated without attaching (false), so the fragment framework attaches
        // rootView itself; only the inner frame is kept for subclasses.
        this.container = (FrameLayout) rootView.findViewById(R.id.fl_baseFragmentContainer);
        applyTabTitle(tabName);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResume() {
        ToastUtils.cancelLastToast();
        Activity activity = getActivity();
        // getActivity returns null once the fragment is detached, and a finishing activity is
        // skipped so DialogHelper is not handed an activity on its way out.
        if (activity != null && !activity.isFinishing()) {
            DialogHelper.onResume(activity);
        }
        // The toast and dialog work runs before the superclass resume.
        super.onResume();
    }

    private void applyTabTitle(String name) {
        if (MainApplication.loadString(R.string.fragment_tab1).equals(name)) {
        } else if (MainApplication.loadString(R.string.fragment_tab2).equals(name)) {
        } else if (MainApplication.loadString(R.string.fragment_tab3).equals(name)) {
        } else if (MainApplication.loadString(R.string.fragment_tab4).equals(name)) {
        } else if (MainApplication.loadString(R.string.fragment_tab_mine).equals(name)) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void addContentView(View view) {
        // Views added before onCreateView has set container are dropped silently instead of
        // throwing.
        if(container != null){
            container.addView(view);
        }
    }
    public void refreshTab(){

    }

    /**
     * Re-applies the title for the current tabName; MineFragment extends this to also start a
     * login-expiry check.
     */
    public void onInvisible() {
        applyTabTitle(tabName);
    }

}
