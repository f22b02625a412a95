/*
 * View binding for activity_common_web. It looks up a LeoTitleBar, a FrameLayout and an ImageView
 * from the root into public final fields, and offers the usual inflate, bind and getRoot entry
 * points.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvorix.claw.R;
import com.solvorix.claw.base.customview.LeoTitleBar;

/** Binding of R.layout.activity_common_web. */
public final class ActivityCommonWebBinding implements ViewBinding {
    private final View rootView;
    /**
     * LeoTitleBar inflates its own toolbar when constructed, so its txt_title and bar_left_btn
     * fields are ready as soon as this binding exists.
     */
    public final LeoTitleBar titleBar;
    public final FrameLayout frameLayout;
    public final ImageView ivShareLocal;

    private ActivityCommonWebBinding(View rootView) {
        // Each final field is assigned here exactly once; a new view needs both a field and a
        // lookup line.
        this.rootView = rootView;
        titleBar = Views.find(rootView, R.id.title_bar);
        frameLayout = Views.find(rootView, R.id.frameLayout);
        ivShareLocal = Views.find(rootView, R.id.iv_share_local);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityCommonWebBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes cannot become layout params.
        return inflate(inflater, null, false);
    }

    public static ActivityCommonWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the returned view is the layout root; addView attaches it
        // afterwards when requested.
        View root = inflater.inflate(R.layout.activity_common_web, parent, false);
        // attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCommonWebBinding bind(View rootView) {
        return new ActivityCommonWebBinding(rootView);
    }
}
