/*
 * Builds a static about screen: a fixed version label, an update row that only shows a toast, and
 * two agreement rows that each open the "/web/LoanWebActivity" route with a page address and a
 * title. The class fits into BaseActivity by giving it a layout id, a view setup step and a
 * UserPresenter, and it implements IUserView to match that presenter.
 */
package com.solvorix.claw.user;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseActivity;
import com.solvorix.claw.chat.bean.UserInfoBeans;
import com.solvorix.claw.databinding.ActivityAboutBinding;
import com.solvorix.claw.user.present.UserPresenter;
import com.solvorix.claw.user.viewmodel.IUserView;
import com.solvorix.claw.utils.ToastUtils;

public class AboutActivity extends BaseActivity<ActivityAboutBinding, UserPresenter> implements IUserView {
    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        initImmersionBar(R.color.main, true);

        // The version text is a literal, not read from the package info, so changing the app
        // version leaves this label as it is.
        mViewBinding.tvVersion.setText("版本号：1.0.0");

        mViewBinding.rlUpdateVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check is made; every tap shows the same up-to-date message.
                ToastUtils.showToast("当前已是最新版本");
            }
        });

        mViewBinding.rlUserXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both agreement rows build the same route with the same fade transition and
                // differ only in the url and title extras passed along.
                ARouter.getInstance()
                        .build("/web/LoanWebActivity")
                        .withString("url", "https://api.sample-app.example/protocol/server-protocol")
                        .withString("title", getString(R.string.login_agreement_service))
                        .withTransition(R.anim.fade_in, R.anim.fade_out)
                        .navigation(AboutActivity.this);

            }
        });

        mViewBinding.rlPrivateXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance()
                        .build("/web/LoanWebActivity")
                        .withString("url", "https://api.sample-app.example/protocol/private-protocol")
                        .withString("title", getString(R.string.login_agreement_privacy))
                        .withTransition(R.anim.fade_in, R.anim.fade_out)
                        .navigation(AboutActivity.this);

            }
        });

    }

    @Override
    protected UserPresenter createPresenter() {
        return new UserPresenter();
    }

    /**
     * Required by IUserView; the body is empty.
     */
    @Override
    public void getUserProfile(UserInfoBeans userInfoBeans) {

    }
}
