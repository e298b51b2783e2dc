/*
 * Shows a server-settings panel inside the given root and fills its two URL fields with values
 * saved in the "server_setting" preferences, or with defaults. Each of the four buttons updates
 * CouponConfig.cachedValue or CouponConfig.enabled. The two OK buttons also save the edited URL,
 * and the production button also sets AppConfig.environment. Every button then hides the panel and
 * calls the finish callback. CouponConfig is static, so these settings are shared with the rest of
 * the app.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.config.AppConfig;
import com.talvalio.R;
import com.talvalio.base.PermissionKeyHandler;
import com.talvalio.common.Constants;
import com.talvalio.common.config.CouponConfig;

public class ServerSettingAdapter implements View.OnClickListener {
    /**
     * It must also be an Activity, because init casts it to get SharedPreferences.
     */
    private PermissionKeyHandler activity;
    private View vgRoot;
    private SharedPreferences sp;
    private OnFinishListener onServerSettingFinishedCallback;

    private EditText et_serverSetting1;
    private EditText et_serverSetting2;

    /**
     * Preference keys under which the two edited URLs are stored.
     */
    private static final String SERVER="server";
    private static final String SERVER2="server2";

    public ServerSettingAdapter(PermissionKeyHandler activity, ViewGroup vgRoot, OnFinishListener onServerSettingFinishedCallback){
        this.activity = activity;
        this.onServerSettingFinishedCallback = onServerSettingFinishedCallback;
        init( vgRoot);
    }

    private void init(ViewGroup vgRoot){
        // Enabled as soon as the panel opens, before any button is pressed.
        CouponConfig.enabled = true;
        // The field keeps only the inner panel so onClick can hide it; the widgets below are
        // looked up from the root that was passed in.
        this.vgRoot = vgRoot.findViewById(R.id.vg_server_setting);
        this.vgRoot.setVisibility(View.VISIBLE);
        et_serverSetting1 = (EditText) vgRoot.findViewById(R.id.et_serverSetting1);
        et_serverSetting2 = (EditText) vgRoot.findViewById(R.id.et_serverSetting2);

        sp = ((Activity) activity).getSharedPreferences("server_setting", android.content.Context.MODE_PRIVATE);
        // A URL saved earlier takes precedence; otherwise the default is shown.
        String currentServerUrl = sp.getString(SERVER,"http://test.appserver.example:29080/appgw");
        et_serverSetting1.setText(currentServerUrl);
        String currentServerUrl2 = sp.getString(SERVER2,"https://pre.appserver.example:59081/appgw");
        et_serverSetting2.setText(currentServerUrl2);
        Button ok1 = (Button) vgRoot.findViewById(R.id.bt_ok1);
        Button ok2 = (Button) vgRoot.findViewById(R.id.bt_ok2);
        Button product = (Button) vgRoot.findViewById(R.id.bt_product);
        Button normal = (Button) vgRoot.findViewById(R.id.bt_def);
        ok1.setOnClickListener(this);
        ok2.setOnClickListener(this);
        product.setOnClickListener(this);
        normal.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The first field's text becomes the cached value and is saved under SERVER; commit
            // writes synchronously.
            case R.id.bt_ok1:
                CouponConfig.cachedValue =  et_serverSetting1.getText().toString();
                LogUtils.logDebugTagged("test","xxx = serverUrl " +CouponConfig.cachedValue );
                CouponConfig.enabled = true;
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SERVER, et_serverSetting1.getText().toString() );
                editor.commit();
                break;
            case R.id.bt_ok2:
                // The same as the first button, but for the second field and the SERVER2 key.
                CouponConfig.cachedValue = et_serverSetting2.getText().toString();
                CouponConfig.enabled = true;
                SharedPreferences.Editor editor2 = sp.edit();
                editor2.putString(SERVER2, et_serverSetting2.getText().toString() );
                editor2.commit();
                break;
            case R.id.bt_product:
                // A fixed URL is used and the environment is switched to production; nothing is
                // saved to preferences.
                CouponConfig.cachedValue = "https://mobile.appserver.example:1443/appgw";
                CouponConfig.enabled = true;
                AppConfig.environment = Constants.Env.PRODUCTION;
                break;
            default:
                // Reached by the default button or any other id; it turns the setting off and
                // leaves cachedValue as it was.
                CouponConfig.enabled = false;
                break;
        }
        // Every branch ends here, so the callback must be non-null and runs exactly once per
        // click.
        vgRoot.setVisibility(View.GONE);
        onServerSettingFinishedCallback.onFinish();
    }
}
