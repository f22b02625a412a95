/*
 * Hands out MyApplication's context to code that has none of its own.
 */
package com.solvorix.claw.utils;

import android.content.Context;

import com.solvorix.claw.MyApplication;

public class ContextUtilsNew {

    public static Context getContext() {
        return MyApplication.getContext();
    }
}
