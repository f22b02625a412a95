/*
 * Shows a list of points changes as RecyclerView rows. getViewHolder inflates each row with data
 * binding and wraps the binding in a BaseViewHolder. onBindMyViewHolder then looks up the record
 * at that position in dataList and fills in the reason, the time, and a coloured amount with its
 * sign.
 */
package com.solvorix.claw.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lihang.nbadapter.BaseAdapter;
import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseViewHolder;
import com.solvorix.claw.databinding.ItemIntegralRecordBinding;
import com.solvorix.claw.user.bean.UserIntegralRecordBean;

public class IntegralRecordAdapter extends BaseAdapter<UserIntegralRecordBean.RecordsBean> {

    private Context context;
    private Activity activity;

    private int recordType;

    public IntegralRecordAdapter(Context context, Activity activity, int recordType) {
        this.context = context;
        this.activity = activity;
        this.recordType = recordType;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because the RecyclerView attaches rows itself. Keeping the
        // binding inside BaseViewHolder lets the bind step reach the row's views without calling
        // findViewById.
        ItemIntegralRecordBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_integral_record, parent, false);
        return new BaseViewHolder(binding);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindMyViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast only holds because getViewHolder builds every holder as a BaseViewHolder
        // around this binding type.
        ItemIntegralRecordBinding itemBinding = (ItemIntegralRecordBinding) ((BaseViewHolder) holder).binding;
        UserIntegralRecordBean.RecordsBean record = dataList.get(position);
        itemBinding.tvTitle.setText(record.getChangeReason());
        itemBinding.tvTime.setText(record.getChangeTime());
        // Change type 1 counts as a gain and is shown in blue with a forced plus, so an amount of
        // 20 reads "+20". Every other type is shown in red with the amount unchanged, so a minus
        // appears only if the value already carries one.
        if (record.getChangeType() == 1) {
            itemBinding.tvScore.setTextColor(Color.parseColor("#4080FF"));
            itemBinding.tvScore.setText("+"+record.getChangeAmount());
        } else { //  支出（消耗积分）
            itemBinding.tvScore.setTextColor(Color.parseColor("#FF6E6E"));
            // Joining the amount with "" hands setText a string, whatever type the getter returns.
            itemBinding.tvScore.setText(""+record.getChangeAmount());
        }
    }

}
