/*
 * Data binding class for a chat list item, exposing its root LinearLayout and title text. Both
 * static entry points go through DataBindingUtil with this layout's id. The superclass constructor
 * runs before the lookups, so the root is tagged and a rebind requested before either field is
 * assigned.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.solvorix.claw.R;

/** Binding of R.layout.item_chat_list (created through DataBindingUtil, see DataBinderMapperImpl). */
public final class ItemChatListBinding extends LayoutDataBinding {
    public final LinearLayout llItemRoot;
    public final TextView tvTitle;

    public ItemChatListBinding(DataBindingComponent component, View root) {
        super(component, root);
        llItemRoot = Views.find(root, R.id.ll_item_root);
        tvTitle = Views.find(root, R.id.tv_title);
    }

    public static ItemChatListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemChatListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_chat_list, parent, attachToParent);
    }

    public static ItemChatListBinding bind(View view) {
        // The cast holds only while this layout id maps to this class; otherwise it throws
        // ClassCastException.
        return (ItemChatListBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_chat_list);
    }
}
