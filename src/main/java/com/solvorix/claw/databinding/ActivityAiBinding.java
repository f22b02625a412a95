/*
 * View binding for activity_ai, the screen with the most views here. inflate builds the layout
 * from a LayoutInflater, bind wraps an already inflated root, and getRoot returns that root. The
 * private constructor looks up every view once, by the id of matching name, into a public final
 * field. Callers then reach drawer, list, input, recording and status views through fields instead
 * of repeated findViewById calls.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.solvorix.claw.R;

/** Binding of R.layout.activity_ai. */
public final class ActivityAiBinding implements ViewBinding {
    private final View rootView;
    /**
     * Found by its own id, so it is a separate reference from rootView as far as this class knows.
     */
    public final DrawerLayout drawerLayout;
    public final LinearLayout llModelChoose;
    public final RelativeLayout rllayout;
    public final LinearLayout llBottom;
    public final ImageView ivAdd;
    /**
     * This binding holds four RecyclerViews: rvChatRecommand, rvAiChat, rvAiChatHistory and
     * rvImageAttachments. Each needs its own adapter and layout manager set by the caller, because
     * RecyclerView shows nothing without a layout manager.
     */
    public final RecyclerView rvChatRecommand;
    public final Button sendButton;
    public final EditText inputText;
    public final RecyclerView rvAiChat;
    public final NestedScrollView nestedScrollView;
    public final ImageView ivScrollBottom;
    /**
     * SmartRefreshLayout comes from the scwang refresh library, not the platform.
     */
    public final SmartRefreshLayout smartRefreshLayout;
    public final ImageView imageUploadButton;
    public final RelativeLayout rlBottomDialog;
    public final Button sendRecordButton;
    /**
     * Field types follow the declared classes, not name prefixes: ivPerssions and
     * ivPicturePerssions are TextViews, and viewEmpty is a plain View.
     */
    public final TextView ivPerssions;
    public final TextView tvLongRecord;
    public final LinearLayout llSendRecord;
    public final TextView tvSendRecordTip;
    public final ImageView ivSendRecord;
    public final TextView tvUrlSkip;
    public final RelativeLayout rlClose;
    public final View viewEmpty;
    public final LinearLayout llLayoutChooseModel;
    public final ImageView ivOpenDrawerlayout;
    public final TextView tvTips;
    public final LinearLayout llUserInfo;
    public final LinearLayout llIntegralLayout;
    public final RecyclerView rvAiChatHistory;
    public final TextView tvHelpSuggestion;
    public final TextView tvAbout;
    public final TextView tvModelName;
    public final TextView tvNickName;
    public final TextView tvMemberStatus;
    public final ImageView ivMemberStatus;
    public final TextView tvScoreCount;
    public final TextView tvRecommendTitle;
    public final LinearLayout llEmpty;
    public final LinearLayout llOutputLoading;
    public final ImageView ivOutputLoading;
    public final ImageView ivOnlineStatus;
    public final RecyclerView rvImageAttachments;
    public final TextView ivPicturePerssions;

    /**
     * Every final field must be assigned here exactly once, or the class fails to compile. When a
     * view is added to activity_ai, it needs both a field and a lookup line using the same R.id.
     */
    private ActivityAiBinding(View rootView) {
        this.rootView = rootView;
        // Ids follow the layout's own spelling, such as drawer_layout, rllayout and
        // nestedScrollView, so a renamed id breaks the lookup.
        drawerLayout = Views.find(rootView, R.id.drawer_layout);
        llModelChoose = Views.find(rootView, R.id.ll_model_choose);
        rllayout = Views.find(rootView, R.id.rllayout);
        llBottom = Views.find(rootView, R.id.ll_bottom);
        ivAdd = Views.find(rootView, R.id.iv_add);
        rvChatRecommand = Views.find(rootView, R.id.rv_chat_recommand);
        sendButton = Views.find(rootView, R.id.send_button);
        inputText = Views.find(rootView, R.id.input_text);
        rvAiChat = Views.find(rootView, R.id.rv_ai_chat);
        nestedScrollView = Views.find(rootView, R.id.nestedScrollView);
        ivScrollBottom = Views.find(rootView, R.id.iv_scroll_bottom);
        smartRefreshLayout = Views.find(rootView, R.id.smartRefreshLayout);
        imageUploadButton = Views.find(rootView, R.id.image_upload_button);
        rlBottomDialog = Views.find(rootView, R.id.rl_bottom_dialog);
        sendRecordButton = Views.find(rootView, R.id.send_record_button);
        ivPerssions = Views.find(rootView, R.id.iv_perssions);
        tvLongRecord = Views.find(rootView, R.id.tv_long_record);
        llSendRecord = Views.find(rootView, R.id.ll_send_record);
        tvSendRecordTip = Views.find(rootView, R.id.tv_send_record_tip);
        ivSendRecord = Views.find(rootView, R.id.iv_send_record);
        tvUrlSkip = Views.find(rootView, R.id.tv_url_skip);
        rlClose = Views.find(rootView, R.id.rl_close);
        viewEmpty = Views.find(rootView, R.id.view_empty);
        llLayoutChooseModel = Views.find(rootView, R.id.ll_layout_choose_model);
        ivOpenDrawerlayout = Views.find(rootView, R.id.iv_open_drawerlayout);
        tvTips = Views.find(rootView, R.id.tv_tips);
        llUserInfo = Views.find(rootView, R.id.ll_user_info);
        llIntegralLayout = Views.find(rootView, R.id.ll_integral_layout);
        rvAiChatHistory = Views.find(rootView, R.id.rv_ai_chat_history);
        tvHelpSuggestion = Views.find(rootView, R.id.tv_help_suggestion);
        tvAbout = Views.find(rootView, R.id.tv_about);
        tvModelName = Views.find(rootView, R.id.tv_model_name);
        tvNickName = Views.find(rootView, R.id.tv_nick_name);
        tvMemberStatus = Views.find(rootView, R.id.tv_member_status);
        ivMemberStatus = Views.find(rootView, R.id.iv_member_status);
        tvScoreCount = Views.find(rootView, R.id.tv_score_count);
        tvRecommendTitle = Views.find(rootView, R.id.tv_recommend_title);
        llEmpty = Views.find(rootView, R.id.ll_empty);
        llOutputLoading = Views.find(rootView, R.id.ll_output_loading);
        ivOutputLoading = Views.find(rootView, R.id.iv_output_loading);
        ivOnlineStatus = Views.find(rootView, R.id.iv_online_status);
        rvImageAttachments = Views.find(rootView, R.id.rv_image_attachments);
        ivPicturePerssions = Views.find(rootView, R.id.iv_picture_perssions);
    }

    @NonNull
    @Override
    public View getRoot() {
        // The view passed to bind, not any of the looked-up children.
        return rootView;
    }

    public static ActivityAiBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes cannot become layout params, so the root
        // gets default params when added later.
        return inflate(inflater, null, false);
    }

    public static ActivityAiBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the returned view is the layout root. The parent only
        // supplies layout params, and addView attaches the root afterwards when requested.
        View root = inflater.inflate(R.layout.activity_ai, parent, false);
        // attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityAiBinding bind(View rootView) {
        return new ActivityAiBinding(rootView);
    }
}
