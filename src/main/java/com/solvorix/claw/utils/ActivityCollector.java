package com.solvorix.claw.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录登录相关页面，退出登录/登录成功/会话失效时一并关闭
 */
public class ActivityCollector {

    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * 关闭调用时已记录的页面；可在任意线程调用（如 OkHttp 拦截器），在主线程执行
     */
    public static void finishAll() {
        final List<Activity> toFinish = new ArrayList<>();
        synchronized (ActivityCollector.class) {
            for (WeakReference<Activity> ref : activities) {
                Activity activity = ref.get();
                if (activity != null) {
                    toFinish.add(activity);
                }
            }
            activities.clear();
        }
        Runnable finish = () -> {
            for (Activity activity : toFinish) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finish.run();
        } else {
            new Handler(Looper.getMainLooper()).post(finish);
        }
    }
}
