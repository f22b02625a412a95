/*
 * Wraps XXPermissions so callers get one callback with two flags instead of separate granted and
 * denied callbacks.
 */
package com.solvorix.claw.utils;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 权限申请的简化封装（基于 XXPermissions）
 */
public class PermissionWrapper {

    public interface Callback {
        /**
         * @param granted       全部授予
         * @param doNotAskAgain 被拒绝且不再询问
         */
        void onResult(boolean granted, boolean doNotAskAgain);
    }

    /**
     * 是否有权限未授予且系统不会再弹出申请（需去设置中开启）
     */
    public static boolean checkPermanentDenied(Activity activity, String[] permissions) {
        return XXPermissions.isPermanentDenied(activity, permissions);
    }

    /**
     * callback must be non-null, because every result path below calls it.
     */
    public static void request(Activity activity, String[] permissions, Callback callback) {
        XXPermissions.with(activity)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        //部分授予时还会回调 onDenied，由其报告结果
                        if (all) {
                            callback.onResult(true, false);
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        // never is passed on as doNotAskAgain. For example, with two permissions
                        // where one is granted and one refused once, the callback gets (false,
                        // false) from here while onGranted stays silent.
                        callback.onResult(false, never);
                    }
                });
    }
}
