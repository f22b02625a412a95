/*
 * Callback reporting whether a view can still scroll upward.
 */
package com.solvorix.claw.base.utils;

public interface OnCanScrollInterface {
    void onCanScroll(boolean canScrollUp);
}
