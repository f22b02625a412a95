/*
 * Hands out MyApplication's app-wide context, typed as Application, to code that has no context of
 * its own.
 */
package com.solvorix.claw.utils;

import android.app.Application;

import com.solvorix.claw.MyApplication;

public class LeoUtils {

    public static Application getApplication() {
        return (Application) MyApplication.getContext();
    }
}
