/*
 * Gives typed access to the count text, tab strip and pager of the integral record screen. Both
 * inflate overloads inflate the layout and pass the root to bind. The constructor then resolves
 * every field once through Views.find, so a layout missing any of these ids fails at bind time
 * with a NullPointerException that names the id.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solvorix.claw.R;

/** Binding of R.layout.activity_integral_record. */
public final class ActivityIntegralRecordBinding implements ViewBinding {
    private final View rootView;
    public final TextView tvMyIntegralCount;
    public final TabLayout xTablayout;
    public final ViewPager advViewpager;

    private ActivityIntegralRecordBinding(View rootView) {
        this.rootView = rootView;
        tvMyIntegralCount = Views.find(rootView, R.id.tv_my_integral_count);
        xTablayout = Views.find(rootView, R.id.xTablayout);
        advViewpager = Views.find(rootView, R.id.adv_viewpager);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityIntegralRecordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityIntegralRecordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. When attachToParent is true the root is
        // added separately below, so parent must then be non-null.
        View root = inflater.inflate(R.layout.activity_integral_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityIntegralRecordBinding bind(View rootView) {
        return new ActivityIntegralRecordBinding(rootView);
    }
}
