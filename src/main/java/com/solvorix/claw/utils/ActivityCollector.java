/*
 * Tracks registered activities through weak references, so the list never keeps a closed activity
 * alive, and finishes all still-live ones at once.
 */
package com.solvorix.claw.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录注册进来的页面，退出登录/登录成功/会话失效时一并关闭
 */
public class ActivityCollector {

    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * 关闭调用时已记录的页面（在主线程调用）
     */
    public static synchronized void finishAll() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied after finishing, which drops cleared references too. Activities must register
        // again to be tracked.
        activities.clear();
    }
}
