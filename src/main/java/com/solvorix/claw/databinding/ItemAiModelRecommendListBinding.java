/*
 * Data binding class for the recommendation list item. inflate delegates entirely to
 * DataBindingUtil, which builds the view and calls the constructor, while bind wraps an already
 * inflated view with the default component. The constructor calls the superclass first, which tags
 * the root and marks the binding dirty, and only then resolves the text view.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.solvorix.claw.R;

/** Binding of R.layout.item_ai_model_recommend_list (created through DataBindingUtil, see DataBinderMapperImpl). */
public final class ItemAiModelRecommendListBinding extends LayoutDataBinding {
    public final TextView tvRecommend;

    public ItemAiModelRecommendListBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvRecommend = Views.find(root, R.id.tv_recommend);
    }

    public static ItemAiModelRecommendListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemAiModelRecommendListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_ai_model_recommend_list, parent, attachToParent);
    }

    public static ItemAiModelRecommendListBinding bind(View view) {
        return (ItemAiModelRecommendListBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_ai_model_recommend_list);
    }
}
