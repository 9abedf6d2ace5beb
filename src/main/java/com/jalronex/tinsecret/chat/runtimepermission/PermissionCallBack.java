package com.jalronex.tinsecret.chat.runtimepermission;

/**
 * Outcome of PermissionsManager.requestPermissions: all granted, or not.
 */
public interface PermissionCallBack {
    void onSuccess();

    void onFailure();
}
