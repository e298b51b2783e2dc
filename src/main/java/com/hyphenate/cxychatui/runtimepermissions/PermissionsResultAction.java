package com.hyphenate.cxychatui.runtimepermissions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What to do once the permissions asked for are all granted, or one is denied.
 */
public abstract class PermissionsResultAction {

    private final Set<String> waiting = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void waitFor(List<String> permissions) {
        waiting.addAll(permissions);
    }

    /** Takes one answer; true once this action is done (all granted, or one denied). */
    synchronized boolean onResult(String permission, Permissions result) {
        if (!waiting.remove(permission)) {
            return false;
        }
        if (result == Permissions.DENIED) {
            onDenied(permission);
            return true;
        }
        if (waiting.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
