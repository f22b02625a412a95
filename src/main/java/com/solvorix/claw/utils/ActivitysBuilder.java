/*
 * Wraps an explicit Intent for a target activity, collects string extras and an optional
 * enter/exit transition, then starts the target from the given activity.
 */
package com.solvorix.claw.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 链式启动页面：携带参数与转场动画
 */
public class ActivitysBuilder {

    private final Activity activity;
    private final Intent intent;
    /**
     * Marks whether withAnimation was called, so resource ids of 0 are never passed on when no
     * transition was asked for.
     */
    private boolean withAnim;
    private int enterAnim;
    private int exitAnim;

    private ActivitysBuilder(Activity activity, Class<?> target) {
        this.activity = activity;
        this.intent = new Intent(activity, target);
    }

    public static ActivitysBuilder build(Activity activity, Class<?> target) {
        return new ActivitysBuilder(activity, target);
    }

    public ActivitysBuilder putExtra(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public ActivitysBuilder withAnimation(int enterAnim, int exitAnim) {
        this.withAnim = true;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public void startActivity() {
        activity.startActivity(intent);
        // overridePendingTransition has to come right after startActivity to apply to this launch;
        // without withAnimation the system's default transition stays.
        if (withAnim) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
