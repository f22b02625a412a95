/*
 * Callbacks for an activity's own destruction and for moves to the foreground or background.
 */
package com.solvorix.claw.base;

/**
 * @ClassName ActivityLifecycleCallback
 */

public interface ActivityLifecycleCallback {
    void onDestroyedSelf();
    void onForeground();
    void onBackground();
}
