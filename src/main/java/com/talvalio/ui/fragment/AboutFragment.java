/*
 * Builds the about page, which shows the app version and up to two customer-service phone numbers;
 * tapping a number starts a call to it. The context is captured in onCreate and read later by the
 * click handlers. Each handler dials whatever text its view shows at the moment of the tap, so a
 * number taken from settings replaces the layout's default text only when it is non-empty.
 */
package com.talvalio.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseFragment;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.util.AppActionUtils;

public class AboutFragment extends BaseFragment {
    private TextView hotlinePhoneView;
    private TextView hotlinePhone2View;

    /**
     * Activity captured in onCreate; both click handlers check it for null before dialing.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView verText = (TextView) view.findViewById(R.id.text_version);
        verText.setText(getVersionText());// 获取版本号

        hotlinePhoneView = (TextView)view.findViewById(R.id.tv_hotlinePhone);
        hotlinePhone2View = (TextView)view.findViewById(R.id.tv_hotlinePhone2);
        // A null or empty setting leaves the layout's own text in place, so the view is never
        // blanked.
        String hotlinePhoneString = AppBaseSettingManager.getCustomerServicePhoneNumber();
        if (!TextUtils.isEmpty(hotlinePhoneString)) {
            hotlinePhoneView.setText(hotlinePhoneString);
        }
        String hotlinePhone2String = AppBaseSettingManager.getCustomerServicePhoneNumber2();
        if (!TextUtils.isEmpty(hotlinePhone2String)) {
            hotlinePhone2View.setText(hotlinePhone2String);
        }

        hotlinePhoneView.setOnClickListener(new View.OnClickListener() {  //设置客服电话点击事件
            @Override
            public void onClick(View v) {
                // The event is recorded before the running check, so a tap is counted even when no
                // call is placed.
                recordEvent(R.string.umeng_event_me_setting_about_us_hot_line);
                // Static flag on MainActivity; when it is false the tap ends after recording the
                // event.
                if(!MainActivity.isRunning) {
                    return;
                }
                if (context != null) {
                    // Reads the number back from the view, so it dials either the configured
                    // number or the layout default, with surrounding spaces trimmed.
                    final String phoneNumber = hotlinePhoneView.getText().toString().trim();
                    AppActionUtils.callPhone2(context, phoneNumber);
                }
            }
        });
        hotlinePhone2View.setOnClickListener(new View.OnClickListener() {  //设置客服电话点击事件
            @Override
            public void onClick(View v) {
                recordEvent(R.string.umeng_event_me_setting_about_us_hot_line);
                if(!MainActivity.isRunning) {
                    return;
                }
                if (context != null) {
                    final String phoneNumber = hotlinePhone2View.getText().toString().trim();
                    AppActionUtils.callPhone2(context, phoneNumber);
                }
            }
        });
        /**
         * 测试用
         */
        view.findViewById(R.id.ll_about_test_note).setVisibility(View.GONE);
        return view;
    }

    @Override
    public String getPageKey() {
        return MainApplication.loadString(R.string.event_cxyapp_p_about_aboutUs);
    }

    /**
     * Joins the version name and code: name "3.2.1" with code 45 gives "3.2.1(45)". Any exception
     * is logged and the text built so far is returned, so the result may be only the name or an
     * empty string.
     */
    private String getVersionText() {
        String version = "";
        try {
            PackageManager pm = getActivity().getPackageManager();
            if (pm != null) {
                version = pm.getPackageInfo(getActivity().getPackageName(), 0).versionName.trim();
            }
            int versionCode = AppUtils.getVersionCode(context);
            // A negative code is skipped, which leaves the bare name.
            if (versionCode >= 0) {
                version = version + "(" + versionCode + ")";
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
        return version;
    }

}
