/*
 * Holds a RecyclerView row whose item view is the binding's root, so adapters reach row views
 * through binding.
 */
package com.solvorix.claw.base;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * 持有条目 binding 的 ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public final ViewBinding binding;

    public BaseViewHolder(ViewBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
