/*
 * Lets the user set four push options, kept locally in SPManager and synced with the server
 * through AppApiClient. setupListeners starts a REQUEST_LOAD task that copies the server config
 * into SPManager in the background. The switches first show the local values and are refreshed
 * from them one second after the load returns. Turning push on or off starts or releases
 * LifecycleHelper and stores the status at once. On finish the switch states are written locally
 * and sent in a REQUEST_SAVE task, with a toast if the server reports failure.
 */
package com.talvalio.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.thirdparty.SwitchView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.manager.LifecycleHelper;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.AppApiClient;

import java.util.Map;

/**
 * 消息推送设置页面
 */
public class MsgConfigActivity extends TaskActivity {

    /**
     * Request codes that doTaskInBackground and onTaskResult switch on to tell the fetch from the
     * upload.
     */
    public static final int REQUEST_LOAD = 10;
    public static final int REQUEST_SAVE = 11;

    // UI
    private SwitchView pushSwitch;
    private SwitchView detailSwitch;
    private SwitchView voiceSwitch;
    private SwitchView vibrationSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getResources().getString(R.string.activity_msg_config);
        setPageInfo(this, title);
        setContentView(R.layout.activity_msg_config);
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        // bindViews must come before setupListeners, which reads and wires the switches.
        bindViews();
        setupListeners();
    }

    private void bindViews() {
        pushSwitch = (SwitchView) findViewById(R.id.sv_push_switch);
        detailSwitch = (SwitchView) findViewById(R.id.sv_showdetail_switch);
        voiceSwitch = (SwitchView) findViewById(R.id.sv_voice_switch);
        vibrationSwitch = (SwitchView) findViewById(R.id.sv_vibration_switch);
    }

    private void setupListeners() {
        // The fetch runs in the background, so the refresh just after it shows stored values until
        // onTaskResult refreshes again.
        executeTask(REQUEST_LOAD);

        refreshSwitches();

        //消息推送状态监听
        pushSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                ((SwitchView) view).toggleSwitch(true);
                // Push on starts LifecycleHelper and stores ON right away, without waiting for
                // finish.
                LifecycleHelper.init();
                SPManager.setPushStatus(SPManager.PushStatus.ON);
            }

            @Override
            public void toggleToOff(View view) {
                ((SwitchView) view).toggleSwitch(false);
                LifecycleHelper.release();
                SPManager.setPushStatus(SPManager.PushStatus.OFF);
            }
        });
        //详细推送信息监听
        detailSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                ((SwitchView) view).toggleSwitch(true);
                // The detail and voice switches only record an event when toggled; their values
                // are saved from isOpened in saveSwitches.
                recordEvent(MainApplication.loadString(R.string.umeng_event_me_setting_new_message_setting_detail_switch));
            }

            @Override
            public void toggleToOff(View view) {
                ((SwitchView) view).toggleSwitch(false);
                recordEvent(MainApplication.loadString(R.string.umeng_event_me_setting_new_message_setting_detail_switch));
            }
        });
        //语音
        voiceSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                ((SwitchView) view).toggleSwitch(true);
                recordEvent(MainApplication.loadString(R.string.umeng_event_me_setting_new_message_setting_voice_switch));
            }

            @Override
            public void toggleToOff(View view) {
                ((SwitchView) view).toggleSwitch(false);
                recordEvent(MainApplication.loadString(R.string.umeng_event_me_setting_new_message_setting_voice_switch));
            }
        });
    }

    private void refreshSwitches() {
        // The three boolean options default to true when nothing is stored.
        boolean pushOn = SPManager.getPushStatus() == SPManager.PushStatus.ON;
        boolean detailOn = SPManager.getBooleanValue("push_show_detail", true);
        boolean voiceOn = SPManager.getBooleanValue("push_voice", true);
        boolean vibOn = SPManager.getBooleanValue("push_vibration", true);
        // XOR is true only when the switch and the stored value differ, so setOpened runs only on
        // a mismatch. An open switch with pushOn false gives true ^ false = true and gets closed;
        // matching values skip the call.
        if (pushSwitch.isOpened() ^ pushOn) pushSwitch.setOpened(pushOn);
        if (detailSwitch.isOpened() ^ detailOn) detailSwitch.setOpened(detailOn);
        if (voiceSwitch.isOpened() ^ voiceOn) voiceSwitch.setOpened(voiceOn);
        if (vibrationSwitch.isOpened() ^ vibOn) vibrationSwitch.setOpened(vibOn);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ll_toolbar_left) {
            finish();
        }
    }

    private void saveSwitches() {
        // Push status is stored as the PushStatus enum, the others as booleans under the same keys
        // refreshSwitches reads.
        SPManager.setPushStatus(pushSwitch.isOpened() ?
                SPManager.PushStatus.ON : SPManager.PushStatus.OFF);
        SPManager.putBooleanValue("push_show_detail", detailSwitch.isOpened());
        SPManager.putBooleanValue("push_voice", voiceSwitch.isOpened());
        SPManager.putBooleanValue("push_vibration", vibrationSwitch.isOpened());
    }

    @Override
    public void finish() {
        // Stored locally before the upload starts, whatever its outcome. The four booleans go in
        // the order push, detail, voice, vibration, matching params[0] to params[3] in
        // doTaskInBackground.
        saveSwitches();
        executeTaskWithFlag(false, REQUEST_SAVE,
                pushSwitch.isOpened(), detailSwitch.isOpened(),
                voiceSwitch.isOpened(), vibrationSwitch.isOpened());
        super.finish();
    }

    @Override
    protected Object doTaskInBackground(int requestCode, Object[] params) throws NormalException {
        switch (requestCode) {
            case REQUEST_LOAD: {
                // Server values overwrite the local ones here, off the main thread; the switches
                // pick them up in onTaskResult.
                Map<String, Boolean> result = AppApiClient.fetchPushConfig();
                SPManager.setPushStatus(result.get("push_status") ?
                        SPManager.PushStatus.ON : SPManager.PushStatus.OFF);
                SPManager.putBooleanValue("push_show_detail", result.get("push_show_detail"));
                SPManager.putBooleanValue("push_voice", result.get("push_voice"));
                SPManager.putBooleanValue("push_vibration", result.get("push_vibration"));
                return null;
            }
            case REQUEST_SAVE: {
                // Returns the Boolean that onTaskResult reads as the save outcome.
                return AppApiClient.updatePushConfig((Boolean) params[0], (Boolean) params[1],
                        (Boolean) params[2], (Boolean) params[3]);
            }
            default:
                return super.doTaskInBackground(requestCode, params);
        }
    }

    @Override
    protected void onTaskResult(int requestCode, Object[] params, Object result) throws NormalException {
        super.onTaskResult(requestCode, params, result);
        switch (requestCode) {
            case REQUEST_LOAD: {
                // Once the load returns, showProgress is cleared and refreshSwitches is posted
                // 1000 ms later to copy the fetched values onto the switches.
                showProgress = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshSwitches();
                    }
                }, 1_000);
                break;
            }
            case REQUEST_SAVE: {
                // A false result from updatePushConfig leads to a toast asking the user to reopen
                // the page.
                final boolean saved = (Boolean) result;
                if (!saved) {
                    ToastUtils.makeShortToast("消息配置同步失败，请重新进入该页面");
                }
                break;
            }
        }
    }

    @Override
    protected void onTaskError(int requestCode, Object[] params, Exception exp) {
        super.onTaskError(requestCode, params, exp);
        // A failed load only clears showProgress; the switches keep the local values already
        // shown.
        if (requestCode == REQUEST_LOAD) {
            showProgress = false;
        }
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_global_msgSetup);
    }
}
