package com.solvorix.claw.base.utils;

import android.content.Context;

import com.solvorix.claw.MyApplication;

/**
 * Returns the application context, which is null before MyApplication.onCreate runs.
 */
public class ContextUtils {

    public static Context getContext() {
        return MyApplication.getContext();
    }
}
