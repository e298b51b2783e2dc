package com.talvalio.base;

import android.view.KeyEvent;

import com.talvalio.model.OnPermissionCheckCallback;

/**
 * 权限申请与返回键处理，由BaseActivity和BaseFragmentActivity实现
 */
public interface PermissionKeyHandler {

    /**
     * Requests the permissions not granted yet; the callback gets the result.
     */
    void requestPermissions2(OnPermissionCheckCallback callback, String... permissions);

    /**
     * Handles the back key; true when it was consumed.
     */
    boolean handleKeyEvent(KeyEvent event);

    /**
     * 页面统计名称
     */
    String getScreenName();
}
