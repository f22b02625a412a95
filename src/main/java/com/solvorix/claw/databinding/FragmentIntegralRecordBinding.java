/*
 * Gives typed access to the integral record list page: the records RecyclerView, the
 * SmartRefreshLayout and the empty-state layout. inflate defers to bind, and the constructor
 * resolves the three views once through Views.find. A layout without any of these ids fails there
 * with a NullPointerException naming it, rather than leaving a null field.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.solvorix.claw.R;

/** Binding of R.layout.fragment_integral_record. */
public final class FragmentIntegralRecordBinding implements ViewBinding {
    private final View rootView;
    public final RecyclerView rvBananaRecord;
    public final SmartRefreshLayout smartRefreshLayout;
    public final LinearLayout llEmpty;

    private FragmentIntegralRecordBinding(View rootView) {
        this.rootView = rootView;
        rvBananaRecord = Views.find(rootView, R.id.rv_banana_record);
        smartRefreshLayout = Views.find(rootView, R.id.smartRefreshLayout);
        llEmpty = Views.find(rootView, R.id.ll_empty);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentIntegralRecordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentIntegralRecordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against parent for layout params but never attached by the inflater. The attach
        // step below is separate and requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_integral_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentIntegralRecordBinding bind(View rootView) {
        return new FragmentIntegralRecordBinding(rootView);
    }
}
