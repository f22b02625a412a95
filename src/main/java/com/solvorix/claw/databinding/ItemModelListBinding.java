/*
 * Data binding class for a model list item, exposing only its title text. Both static entry points
 * pass through DataBindingUtil. inflate lets it inflate and attach, and bind wraps a view inflated
 * elsewhere with the default component.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.solvorix.claw.R;

/** Binding of R.layout.item_model_list (created through DataBindingUtil, see DataBinderMapperImpl). */
public final class ItemModelListBinding extends LayoutDataBinding {
    public final TextView tvTitle;

    public ItemModelListBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvTitle = Views.find(root, R.id.tv_title);
    }

    public static ItemModelListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemModelListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Unlike the view-binding classes, attachToParent goes straight to the inflater, so no
        // separate addView step is needed here.
        return DataBindingUtil.inflate(inflater, R.layout.item_model_list, parent, attachToParent);
    }

    public static ItemModelListBinding bind(View view) {
        return (ItemModelListBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_model_list);
    }
}
