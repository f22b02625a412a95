/*
 * Stores the running Application in a static field at startup and initializes ARouter, so static
 * helpers can reach an application Context.
 */
package com.solvorix.claw;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 应用入口：持有全局 Context（ContextUtils、ContextUtilsNew、LeoUtils 都由此取得），初始化路由
 */
public class MyApplication extends Application {

    private static MyApplication context;

    public static Context getContext() {
        // Null until onCreate has run.
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        ARouter.init(this);
    }
}
