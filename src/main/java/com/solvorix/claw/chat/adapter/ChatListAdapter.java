/*
 * Shows chat sessions as rows of titles in a RecyclerView, highlights the row whose id matches the
 * selected id, and opens a small popup with a delete entry when a row is long-pressed. Rows are
 * created with data binding in getViewHolder and filled in onBindMyViewHolder from the dataList
 * held by the base adapter. A long press passes the row's session id and position to
 * showMenuPopup, which places the popup using calculatePopWindowPos. Tapping delete forwards both
 * values to the OnActionListener set through setOnActionListener and closes the popup.
 */
package com.solvorix.claw.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.lihang.nbadapter.BaseAdapter;
import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseViewHolder;
import com.solvorix.claw.base.utils.ScreenUtils;
import com.solvorix.claw.chat.bean.ChatHistoryListBean;
import com.solvorix.claw.databinding.ItemChatListBinding;

public class ChatListAdapter extends BaseAdapter<ChatHistoryListBean> {


    private Context context;
    private Activity activity;
    /**
     * Id of the row to highlight. While it is null no row is highlighted, because the match in
     * onBindMyViewHolder calls equals with this value.
     */
    private String selectedId = null;

    public ChatListAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

    }

    /**
     * 设置选中的项（用于高亮显示当前对话）
     */
    public void setSelectedId(String id) {
        this.selectedId = id;
        // Rebinds every visible row so the old highlight is cleared and the new one drawn, since
        // the adapter does not record which position held the previous id.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the item view itself.
        ItemChatListBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.item_chat_list, parent, false);
        return new BaseViewHolder(binding);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindMyViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemChatListBinding binding = (ItemChatListBinding) ((BaseViewHolder) holder).binding;
        ChatHistoryListBean bean = dataList.get(position);
        binding.tvTitle.setText(bean.getTitle());
        // Rows with a null id are never highlighted, and equals against a null selectedId is
        // false.
        boolean isSelected = bean.getId() != null && bean.getId().equals(selectedId);
        // Passing 0 removes the background, which a recycled row needs when it last showed the
        // highlight.
        binding.llItemRoot.setBackgroundResource(isSelected ? R.drawable.shape_r8_eff2ff : 0);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position passed here is the one captured when the row was bound.
                showMenuPopup(v, bean.getId(), position);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    private void showMenuPopup(View targetView, String sessionId, int position) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_long_touch_menu, null, false);
        // The last argument makes the popup focusable, so it receives touch and key input while
        // shown.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnim);
        popupView.findViewById(R.id.ll_delete_chat).setOnClickListener(view -> {
            // The listener is read when delete is tapped, so setOnActionListener must have been
            // called by then.
            listener.onDelete(sessionId, position);
            popupWindow.dismiss();
        });
        int[] point = calculatePopWindowPos(targetView, popupView);
        // Coordinates are absolute screen pixels measured from the top-left corner, and x is
        // shifted right by 20dp converted to pixels.
        popupWindow.showAtLocation(targetView, Gravity.TOP | Gravity.START, point[0] + ConvertUtils.dp2px(20), point[1]);
    }

    /**
     * Returns {x, y}. x centres the popup across the screen. y places it above the row when the
     * space below the row is shorter than the popup, and below the row otherwise, with 55dp of
     * overlap in both cases. Example: screen height 2000, row top 1800, row height 150 and popup
     * height 200 give 2000-1800-150 = 50 < 200, so y = 1800 - 200 + 55dp in pixels.
     */
    private int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        final int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        final int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());
        // The popup view has not been laid out yet, so it is measured with no limits to get its
        // natural size. Without this call the measured width and height would be zero.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        Log.i("AAAA", "screenWidth = " + screenWidth + "---windowWidth=" + windowWidth);
        if (isNeedShowUp) {
            // Example: a screen width of 1080 and a popup width of 400 give x = 340.
            windowPos[0] = (screenWidth - windowWidth) / 2;
            windowPos[1] = anchorLoc[1] - windowHeight + ConvertUtils.dp2px(55);
        } else {
            windowPos[0] = (screenWidth - windowWidth) / 2;
            windowPos[1] = anchorLoc[1] + anchorHeight - ConvertUtils.dp2px(55);
        }
        return windowPos;

    }

    private OnActionListener listener;

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the delete entry. position is the adapter position at the time the row was
     * bound.
     */
    public interface OnActionListener{
        void onDelete(String sessionId,int position);
    }


}
