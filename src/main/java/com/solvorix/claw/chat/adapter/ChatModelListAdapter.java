/*
 * Shows a list of models as rows with one text field, the model name, using data binding on the
 * item_model_list layout. The base adapter owns dataList and calls getViewHolder to create rows
 * and onBindMyViewHolder to fill them.
 */
package com.solvorix.claw.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lihang.nbadapter.BaseAdapter;
import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseViewHolder;
import com.solvorix.claw.chat.bean.ChatModelListBean;
import com.solvorix.claw.databinding.ItemModelListBinding;

public class ChatModelListAdapter extends BaseAdapter<ChatModelListBean> {

    private Context context;
    private Activity activity;


    public ChatModelListAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

    }




    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView attaches the view itself.
        ItemModelListBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.item_model_list, parent, false);
        return new BaseViewHolder(binding);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindMyViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because getViewHolder always wraps an ItemModelListBinding in a
        // BaseViewHolder.
        ItemModelListBinding binding = (ItemModelListBinding) ((BaseViewHolder) holder).binding;
        ChatModelListBean bean = dataList.get(position);
        binding.tvTitle.setText(bean.getName());

    }


}
