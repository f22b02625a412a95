/*
 * Shows a list of recommendation strings in a RecyclerView: getViewHolder inflates one data-bound
 * item row and wraps it in a BaseViewHolder, and onBindMyViewHolder later unwraps that same
 * binding to put the string at the given position into its text view.
 */
package com.solvorix.claw.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lihang.nbadapter.BaseAdapter;
import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseViewHolder;
import com.solvorix.claw.databinding.ItemAiModelRecommendListBinding;

public class AiModelRecommendAdapter extends BaseAdapter<String> {
    private Context context;

    public AiModelRecommendAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int viewType) {
        ItemAiModelRecommendListBinding binding =
                DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.item_ai_model_recommend_list, viewGroup, false);
        return new BaseViewHolder(binding);
    }

    @Override
    public void onBindMyViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This cast holds only because getViewHolder always returns a BaseViewHolder that wraps
        // this binding type.
        ItemAiModelRecommendListBinding binding = (ItemAiModelRecommendListBinding) ((BaseViewHolder) viewHolder).binding;
        binding.tvRecommend.setText(dataList.get(position));
    }

}
