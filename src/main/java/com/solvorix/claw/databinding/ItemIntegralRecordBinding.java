/*
 * Data binding class for one integral record row, exposing its title, time and score texts.
 * inflate hands the layout id and attach flag straight to DataBindingUtil, while bind wraps an
 * existing view using the default component. The fields are resolved after the superclass has
 * tagged the root, and each must exist in the layout or construction throws.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.solvorix.claw.R;

/** Binding of R.layout.item_integral_record (created through DataBindingUtil, see DataBinderMapperImpl). */
public final class ItemIntegralRecordBinding extends LayoutDataBinding {
    public final TextView tvTitle;
    public final TextView tvTime;
    public final TextView tvScore;

    public ItemIntegralRecordBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvTitle = Views.find(root, R.id.tv_title);
        tvTime = Views.find(root, R.id.tv_time);
        tvScore = Views.find(root, R.id.tv_score);
    }

    public static ItemIntegralRecordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemIntegralRecordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_integral_record, parent, attachToParent);
    }

    public static ItemIntegralRecordBinding bind(View view) {
        // The result is cast from the generic binding, so a different class registered for this
        // layout would make it throw.
        return (ItemIntegralRecordBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_integral_record);
    }
}
