/** Stand-in for xuexiangjys XUtil's DensityUtils (not served here): screen size from the display metrics. */
package com.xuexiang.xutil.display;

import android.content.res.Resources;

public final class DensityUtils {

    private DensityUtils() {
    }

    /** Width of the screen in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
