package com.jalronex.tinsecret.chat.runtimepermission;

import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Answer to one permission request: onGranted once every permission asked is granted, or
 * onDenied with the first one refused.
 */
public abstract class PermissionsResultAction {

    private final Set<String> mPermissions = new HashSet<>(1);

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void registerPermissions(String[] perms) {
        Collections.addAll(mPermissions, perms);
    }

    /**
     * Takes one result; true when this action is finished (all granted or one denied).
     */
    synchronized final boolean onResult(String permission, int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            mPermissions.remove(permission);
            if (mPermissions.isEmpty()) {
                onGranted();
                return true;
            }
        } else {
            onDenied(permission);
            return true;
        }
        return false;
    }
}
