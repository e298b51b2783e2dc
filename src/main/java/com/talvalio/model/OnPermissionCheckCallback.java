/*
 * Callback receiving a permission check's outcome: success flag, denied permissions, grant
 * results.
 */
package com.talvalio.model;

public interface OnPermissionCheckCallback {
    void onFinish(boolean isSuccess, String[] deniedPermissions, int[] grantResults);
}
