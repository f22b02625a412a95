/*
 * Thin wrappers over android.util.Log that use the tag Claw unless a tag is given.
 */
package com.solvorix.claw.base.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "Claw";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null, since Log rejects a null
        // message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
