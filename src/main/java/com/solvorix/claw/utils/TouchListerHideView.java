/*
 * Helpers for touch handling that check a view's own visibility and whether a touch falls outside
 * its on-screen rectangle.
 */
package com.solvorix.claw.utils;

import android.view.MotionEvent;
import android.view.View;

public class TouchListerHideView {

    /**
     * 判断view是否显示
     */

    public static boolean isViewShown(View view) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false, and the visibility of parent
        // views is not checked.
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 判断点击位置在view之外
     */
    public static boolean isClickOutsideView(View view,MotionEvent event) {
        //可通过getRawX() getRawY()获取触摸点在屏幕中的位置
        int[] location = new int[2];
        // Both the view position and the touch point are in screen coordinates, so the comparison
        // works whatever the parent layout is.
        view.getLocationOnScreen(location);
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();

        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();

        // Edges count as inside. With left 100 and width 50, x 150 is inside and x 151 is outside.
        return x<left || x>right || y<top || y>bottom;
    }


}
