/*
 * Shows the signed-in user's profile and handles nickname edits, account deletion and logout.
 * initView asks the presenter for the profile, and the getUserProfile callback stores it and shows
 * the name and a masked phone number. Until that arrives, nickname editing is refused. Logout and
 * successful account deletion share one exit path. It clears the stored token, opens the login
 * screen and finishes every activity registered with ActivityCollector.
 */
package com.solvorix.claw.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseActivity;
import com.solvorix.claw.base.customview.dialog.DialogPublic;
import com.solvorix.claw.base.customview.dialog.DialogUpdateName;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.chat.bean.UserInfoBeans;
import com.solvorix.claw.databinding.ActivityUserInfoBinding;
import com.solvorix.claw.login.LoginActivity;
import com.solvorix.claw.user.present.UserPresenter;
import com.solvorix.claw.user.viewmodel.IUserView;
import com.solvorix.claw.utils.ActivityCollector;
import com.solvorix.claw.utils.ToastUtils;

public class UserInfoActivity extends BaseActivity<ActivityUserInfoBinding, UserPresenter> implements IUserView {
    /**
     * Null until getUserProfile delivers a non-null profile; the nickname dialog relies on it for
     * the current name.
     */
    UserInfoBeans userInfoBean;
    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initView() {
        initImmersionBar(R.color.main, true);
        ActivityCollector.addActivity(this);
        // The result comes back through getUserProfile, which fills in the views.
        mPresenter.getUserProfile();
        mViewBinding.rlUpdateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdateNameDialog();
            }
        });
        mViewBinding.rlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAccountDialog();
            }
        });
        mViewBinding.tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
    }

    @Override
    protected UserPresenter createPresenter() {
        return new UserPresenter();
    }

    /**
     * 弹出更新昵称dialog
     */
    private void showUpdateNameDialog() {
        if (userInfoBean == null) {
            ToastUtils.showToast("用户信息获取中，请稍后再试");
            return;
        }
        DialogUpdateName dialog = new DialogUpdateName(this, "编辑昵称", userInfoBean.getNickname());
        dialog.setListenerButton(new DialogUpdateName.OnItemClickListener() {
            @Override
            public void onEnterClick(String name) {
                // A null name counts as empty; the trimmed value is what is compared and sent.
                String trimmed = name == null ? "" : name.trim();
                if (!TextUtils.isEmpty(trimmed)) {
                    // An unchanged nickname just closes the dialog without a request.
                    if (TextUtils.equals(trimmed, userInfoBean.getNickname())) {
                        dialog.dismiss();
                        return;
                    }
                    mPresenter.updateNickname(trimmed);
                    dialog.dismiss();
                } else {
                    ToastUtils.showToast("昵称不能为空");
                }
            }
        });
        dialog.show();
    }

    /**
     * 注销弹窗
     */
    private void showDeleteAccountDialog(){
        DialogPublic dialog = new DialogPublic(this , "确认注销账号?", "注销账号后您将无法找回账号信息所有数据也会一并清除", "注销");
        dialog.setListenerButton(new DialogPublic.OnItemClickListener() {
            @Override
            public void onEnterClick() {
                // The dialog closes before the request, and completion is reported through
                // onDeleteAccountSuccess.
                dialog.dismiss();
                mPresenter.deleteAccount();
            }
        });
        dialog.show();
    }
    /**
     * 退出登录提示弹窗
     */
    private void showExitDialog(){
        DialogPublic dialog = new DialogPublic(this , "确定退出登录？", "", "退出登录");
        dialog.setListenerButton(new DialogPublic.OnItemClickListener() {
            @Override
            public void onEnterClick() {
                dialog.dismiss();
                performLogoutAndExit();
            }
        });
        dialog.show();
    }

    /**
     * 统一处理退出登录逻辑
     */
    private void performLogoutAndExit() {
        // Clearing the token comes before the login screen opens.
        MMKVUtils.put("token", "", false);
        startActivity(new Intent(this, LoginActivity.class));
        // Login is started before the registered activities are finished (this one registers
        // itself in initView), so a screen is left open after the finish.
        ActivityCollector.finishAll();
    }

    @Override
    public void onDeleteAccountSuccess() {
        // 注销成功后与退出登录保持一致的行为
        performLogoutAndExit();
    }

    @Override
    public void getUserProfile(UserInfoBeans userInfoBeans) {
        // A null profile is ignored, keeping any earlier bean and displayed values.
        if(userInfoBeans==null){return;}
        userInfoBean=userInfoBeans;
        mViewBinding.tvName.setText(userInfoBeans.getNickname());
        String phone = userInfoBeans.getPhone();

        // Keeps the first three and everything from index 7 on: "12345678901" becomes
        // "123****8901", and exactly seven digits "1234567" becomes "123****". Null or shorter
        // values are shown unchanged.
        String maskedPhone = phone == null || phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);

        mViewBinding.tvPhoneNum.setText(maskedPhone);
    }
}
