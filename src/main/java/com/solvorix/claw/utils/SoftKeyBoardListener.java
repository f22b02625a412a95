/*
 * Reports soft keyboard show and hide from changes in the window's visible height, checked on each
 * global layout of the decor view.
 */
package com.solvorix.claw.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 软键盘显示/隐藏监听：根据窗口可见区域高度的变化判断
 */
public class SoftKeyBoardListener {

    //可见高度变化超过该值才视为键盘弹出/收起
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View rootView;
    private final OnSoftKeyBoardChangeListener listener;
    /**
     * 0 means not yet measured; the value moves only when a show or hide is reported.
     */
    private int rootViewVisibleHeight;

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this::onGlobalLayout);
    }

    private void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight;
            return;
        }
        int diff = rootViewVisibleHeight - visibleHeight;
        // Example: a baseline of 2000 px and a visible height of 1200 px give a diff of 800, so
        // keyBoardShow(800) fires and 1200 becomes the baseline. Returning to 2000 gives -800 and
        // keyBoardHide(800). A change of 150 px reports nothing and keeps the baseline.
        if (diff > MIN_KEYBOARD_HEIGHT) {
            rootViewVisibleHeight = visibleHeight;
            listener.keyBoardShow(diff);
        } else if (-diff > MIN_KEYBOARD_HEIGHT) {
            rootViewVisibleHeight = visibleHeight;
            listener.keyBoardHide(-diff);
        }
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The instance stays reachable only through the registered layout listener, which is never
        // removed.
        new SoftKeyBoardListener(activity, listener);
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
