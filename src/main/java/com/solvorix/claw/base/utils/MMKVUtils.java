package com.solvorix.claw.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvorix.claw.MyApplication;

/**
 * 键值存储，存在 SharedPreferences 中；
 * flag 为 true 时存入第二个文件（会话列表缓存），get 与 put 保持一致
 */
public class MMKVUtils {

    private static final String FILE_DEFAULT = "mmkv_default";
    private static final String FILE_FLAG = "mmkv_flag";

    /**
     * Each call looks the preferences file up again, so MyApplication must already have been
     * created.
     */
    private static SharedPreferences prefs(boolean flag) {
        return MyApplication.getContext().getSharedPreferences(flag ? FILE_FLAG : FILE_DEFAULT, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value, boolean flag) {
        // Every value is stored as its String.valueOf text, and a null value removes the key;
        // apply writes to disk in the background.
        prefs(flag).edit().putString(key, value == null ? null : String.valueOf(value)).apply();
    }

    /**
     * Returns the stored String, not the original type: after put("n", 5, false), get("n", 0,
     * false) gives "5".
     */
    public static Object get(String key, Object defaultValue, boolean flag) {
        String value = prefs(flag).getString(key, null);
        return value == null ? defaultValue : value;
    }

    public static String getString(String key) {
        return getString(key, false);
    }

    public static String getString(String key, boolean flag) {
        // A missing key gives an empty string rather than null.
        return prefs(flag).getString(key, "");
    }
}
