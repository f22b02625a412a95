/** Stand-in for com.hjq:XXPermissions (not served here): the answer to XXPermissions.request. */
package com.hjq.permissions;

import android.util.Log;

import java.util.List;

public interface OnPermissionCallback {

    /** The permissions granted; allGranted when none of the requested ones was denied. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** The permissions denied; doNotAskAgain when the system will no longer ask for one of them. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
        Log.w("XXPermissions", "denied " + permissions + (doNotAskAgain ? " for good" : ""));
    }
}
