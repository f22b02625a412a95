/*
 * Reads the IMEI and the Android ID, turning each into an empty string when the system cannot
 * supply it.
 */
package com.solvorix.claw.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

/**
 * 设备标识（用于请求头，永不返回 null）
 */
public class DeviceIdManager {

    /**
     * IMEI：Android 10 起及未授予 READ_PHONE_STATE 时不可得，返回 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImeiOrEmpty(Context context) {
        // A null context returns before the permission check runs. API 29 and later return early
        // even when the permission is granted.
        if (context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getImei exists from API 26; older releases only offer getDeviceId.
        String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        return imei == null ? "" : imei;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        // Settings.Secure.getString returns null when the key has no value, hence the empty-string
        // fallback.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
