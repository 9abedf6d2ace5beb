/*
 * Keeps one shared instance whose list of pending PermissionsResultAction objects links each
 * request to its later result. A request first drops the permissions already granted; if none
 * remain the action is answered at once, otherwise it records the missing ones, is queued, and the
 * system is asked with request code 1. When the results are forwarded to notifyPermissionsChange,
 * each queued action reads them in order and leaves the queue once it is answered. The methods
 * that change the queue are synchronized on the instance.
 */
package com.jalronex.tinsecret.chat.runtimepermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks for runtime permissions not yet granted and runs the waiting actions when the results
 * come back (the activity forwards them with notifyPermissionsChange).
 */
public class PermissionsManager {

    /**
     * One code for every request; results reach actions by permission name, not by code.
     */
    private static final int REQUEST_CODE = 1;

    private static final PermissionsManager ourInstance = new PermissionsManager();

    public static PermissionsManager getInstance() {
        return ourInstance;
    }

    private final List<PermissionsResultAction> mPendingActions = new ArrayList<>();

    private PermissionsManager() {
    }

    /**
     * With a null activity nothing is asked and the action is never called.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        if (activity == null) {
            return;
        }
        List<String> missing = missing(activity, permissions);
        // Everything already granted: onGranted runs at once, on the caller's thread, and no
        // dialog appears.
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        String[] perms = missing.toArray(new String[0]);
        // Without an action the permissions are still requested, but nothing receives the result.
        if (action != null) {
            action.registerPermissions(perms);
            mPendingActions.add(action);
        }
        // The answer arrives later in the activity's result callback, which has to pass it to
        // notifyPermissionsChange.
        ActivityCompat.requestPermissions(activity, perms, REQUEST_CODE);
    }

    /**
     * Same flow for a support fragment: the checks use its host activity, while the request goes
     * through the fragment so the results arrive in the fragment's own callback.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Fragment fragment, String[] permissions, PermissionsResultAction action) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        String[] perms = missing.toArray(new String[0]);
        if (action != null) {
            action.registerPermissions(perms);
            mPendingActions.add(action);
        }
        fragment.requestPermissions(perms, REQUEST_CODE);
    }

    /**
     * Same request, answered through a PermissionCallBack.
     */
    public void requestPermissions(String[] permissions, Activity activity, final PermissionCallBack callBack) {
        // Adapts a PermissionCallBack: all granted becomes onSuccess, the first denial onFailure.
        requestPermissionsIfNecessaryForResult(activity, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onDenied(String permission) {
                if (callBack != null) {
                    callBack.onFailure();
                }
            }
        });
    }

    public boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The permissions not yet granted, in the given order; an empty input gives an empty list.
     */
    private List<String> missing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Hands the request results to the waiting actions.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // Pairs names with results by index, only up to the shorter array.
        int size = Math.min(permissions.length, results.length);
        Iterator<PermissionsResultAction> iterator = mPendingActions.iterator();
        while (iterator.hasNext()) {
            PermissionsResultAction action = iterator.next();
            // An action leaves the queue once onResult reports it finished. For example an action
            // waiting on A and B that gets only A granted stays queued for B.
            for (int i = 0; i < size; i++) {
                if (action.onResult(permissions[i], results[i])) {
                    iterator.remove();
                    break;
                }
            }
        }
    }
}
