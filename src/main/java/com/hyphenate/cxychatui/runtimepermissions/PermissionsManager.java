package com.hyphenate.cxychatui.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and hands the answers, which the activity passes to
 * notifyPermissionsChange, to the actions waiting for them.
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 1;
    private static final PermissionsManager instance = new PermissionsManager();

    private final List<PermissionsResultAction> pendingActions = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return instance;
    }

    /** Runs action.onGranted at once when all permissions are held, else asks for the missing ones. */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        action.waitFor(missing);
        pendingActions.add(action);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            Permissions result = results[i] == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED : Permissions.DENIED;
            for (PermissionsResultAction action : new ArrayList<>(pendingActions)) {
                if (action.onResult(permissions[i], result)) {
                    pendingActions.remove(action);
                }
            }
        }
    }
}
