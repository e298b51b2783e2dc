/*
 * Hosts a single about-us fragment inside a settings-style layout. On create it reads which
 * fragment to show from saved state or the launching intent, removes any fragment left under the
 * tag by an earlier instance, then adds and shows a fresh one. The chosen tag is kept in
 * currentFragment and written back on each state save, so a recreated activity asks for the same
 * one. Only the value 4 maps to a fragment; any other value leaves the container empty.
 */
package com.talvalio.ui.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.utils.AppUtils;
import com.talvalio.R;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.ui.fragment.AboutFragment;

/**
 * 关于我们页面
 */
public class AboutUsActivity extends BaseFragmentActivity {
    // fragment的"Tag"
    public static final int FRAGMENT_TAG = 4;
    private FragmentManager fragmentManager;
    public TextView titleView;

    private AboutFragment aboutUsFragment;
    /**
     * Starts at -1, which prepareFragment maps to no fragment; only FRAGMENT_TAG makes something
     * appear.
     */
    private int currentFragment = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageInfo(this, getResources().getString(R.string.fragment_activity_code_detail));
        setContentView(R.layout.activity_setting_detail);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id.vg_toolbar));

        // Saved state takes priority over the intent; a missing intent extra yields -1, so nothing
        // is shown.
        if (savedInstanceState != null) {
            currentFragment = savedInstanceState.getInt("currentFragment");
        } else {
            currentFragment = getIntent().getIntExtra("currentFragment", -1);
        }

        titleView = (TextView) findViewById(R.id.tv_title);
        // Cleared so prepareFragment builds and adds a new instance instead of reusing a
        // reference.
        aboutUsFragment = null;

        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager may bring back the old fragment under tag "4";
        // removing it first stops it from sitting alongside the one added next.
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(FRAGMENT_TAG));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.commit();

        // Runs as a separate transaction after the removal above has been committed.
        showFragment(currentFragment);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.event_cxyapp_p_global_aboutUs);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read back in onCreate.
        outState.putInt("currentFragment", currentFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putInt("currentFragment", currentFragment);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Builds one transaction in which prepareFragment may add the fragment, then shows it;
     * currentFragment is updated even when no fragment matched.
     */
    private void showFragment(int fragmentTag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = prepareFragment(fragmentTransaction, fragmentTag);
        if (fragment != null) {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commit();
        currentFragment = fragmentTag;
    }

    /**
     * For tag 4 it sets the title and returns the cached fragment, or creates one and adds it to
     * R.id.fragment_setting under the same tag string onCreate searches for; any other tag returns
     * null.
     */
    private Fragment prepareFragment(FragmentTransaction fragmentTransaction, int fragmentTag) {
        Fragment fragment = null;
        switch (fragmentTag) {
            case FRAGMENT_TAG:
                titleView.setText(R.string.about_us);
                fragment = aboutUsFragment;
                if (fragment == null) {
                    fragment = aboutUsFragment = new AboutFragment();
                    fragmentTransaction.add(R.id.fragment_setting, fragment, String.valueOf(FRAGMENT_TAG));
                }
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * Only the toolbar's left area reacts, closing the page.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_toolbar_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the cached fragment reference before the activity goes away.
        aboutUsFragment = null;
        super.onDestroy();
    }
}
