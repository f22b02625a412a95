/*
 * Runs the phone-and-SMS-code sign-in screen: two text watchers keep the send-code and login
 * buttons enabled only when the phone field holds 11 digits (spaces ignored) and the code field
 * holds exactly 4 digits. Sending a code goes through the presenter, which calls back sendSuccess
 * to start a 60-second countdown or sendFail to re-enable the button. Login requires the agreement
 * flag held in accept; otherwise an agreement dialog is shown whose confirm button logs in
 * directly. On success the returned token and user fields are stored through MMKVUtils, the main
 * screen opens and every collected activity is finished. A tappable label switches the API and H5
 * domains between two environments.
 */
package com.solvorix.claw.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseActivity;
import com.solvorix.claw.base.customview.dialog.DialogChangeEnv;
import com.solvorix.claw.base.customview.dialog.DialogLoginUrl;
import com.solvorix.claw.base.retrofitwithrxjava.net.Env;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.base.utils.SpannableStringUtils;
import com.solvorix.claw.chat.MainActivity;
import com.solvorix.claw.databinding.ActivityLoginBinding;
import com.solvorix.claw.login.bean.LoginResultBean;
import com.solvorix.claw.login.present.LoginPresenter;
import com.solvorix.claw.login.viewmodel.ILoginView;
import com.solvorix.claw.utils.ActivityCollector;
import com.solvorix.claw.utils.ToastUtils;

@Route(path = "/login/ChooseLoginActivity")
public class LoginActivity extends BaseActivity<ActivityLoginBinding, LoginPresenter> implements ILoginView {

    /**
     * Toggled only by the checkbox image in setupAgreementText; it starts false, so a login tap
     * shows the agreement dialog unless the box was ticked first.
     */
    boolean accept = false;

    /**
     * Holds the running resend countdown so onDestroy can cancel it; a new instance replaces it on
     * each successful send.
     */
    MyCountDownTimer myCountDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        initImmersionBar(R.color.color_F2F1FF, false);

        // Registers this screen so ActivityCollector.finishAll in loginSuccess closes it together
        // with the other collected activities.
        ActivityCollector.addActivity(this);

        mViewBinding.tvChangeEnv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option rewrites both the API domain and the H5 domain together, so requests
                // and web pages point at the same environment, and the label is updated to match.
                DialogChangeEnv dialog = new DialogChangeEnv(LoginActivity.this);
                dialog.setListenerButton(new DialogChangeEnv.OnItemClickListener() {
                    @Override
                    public void onFormalOnClick() {
                        Env.setDomain(Env.DOMAIN_PRODUCT);
                        Env.setH5Domain(Env.DOMAIN_PRODUCT_H5);
                        mViewBinding.tvChangeEnv.setText("当前正式环境，点击切换");
                    }

                    @Override
                    public void onTestOnClick() {
                        Env.setDomain(Env.DOMAIN_TEST);
                        Env.setH5Domain(Env.DOMAIN_TEST_H5);
                        mViewBinding.tvChangeEnv.setText("当前测试环境，点击切换");

                    }

                    @Override
                    public void closeDialog() {

                    }
                });
                dialog.show();
            }
        });
        //隐私协议
        setupAgreementText();

        //Phone
        mViewBinding.etInputPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at 13 characters, while the watchers below compare the space-stripped length
        // against 11.
        mViewBinding.etInputPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        mViewBinding.etInputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before every check, so a value such as "123 4567 8901" counts
                // as 11 digits.
                if (s.toString().replaceAll(" ", "").isEmpty()) {
                    mViewBinding.tvGetCode.setEnabled(false);
                    mViewBinding.tvLogin.setTextColor(Color.parseColor("#80f4f3f5"));
                    mViewBinding.tvLogin.setEnabled(false);

                } else {
                    // Only an exact 11-digit phone enables the send-code button; login also needs
                    // the code field to already hold 4 characters, mirroring the code watcher so
                    // an edit to either field can complete the pair.
                    if (s.toString().replaceAll(" ", "").length() == 11) {
                        mViewBinding.tvGetCode.setEnabled(true);

                        if (mViewBinding.etInputCode.getText().toString().length() == 4) {

                            mViewBinding.tvLogin.setTextColor(Color.parseColor("#F4F3F5"));
                            mViewBinding.tvLogin.setEnabled(true);

                        } else {

                            mViewBinding.tvLogin.setTextColor(Color.parseColor("#80f4f3f5"));
                            mViewBinding.tvLogin.setEnabled(false);
                        }

                    } else {

                        mViewBinding.tvGetCode.setEnabled(false);
                        mViewBinding.tvLogin.setTextColor(Color.parseColor("#80f4f3f5"));
                        mViewBinding.tvLogin.setEnabled(false);
                    }

                }
            }
        });

        //Code
        mViewBinding.etInputCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        mViewBinding.etInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-digits are stripped and written back, which fires this watcher again with a
                // digits-only value; the cursor is moved to the end because setText would
                // otherwise reset it.
                if (!TextUtils.isDigitsOnly(s)) {
                    mViewBinding.etInputCode.setText(s.toString().replaceAll("\\D", ""));
                    mViewBinding.etInputCode.setSelection(mViewBinding.etInputCode.getText().length());
                } else {
                    if (s.toString().isEmpty()) {
                        mViewBinding.tvLogin.setTextColor(Color.parseColor("#80f4f3f5"));
                        mViewBinding.tvLogin.setEnabled(false);
                    } else {
                        // Login turns on only for exactly 4 digits plus an 11-digit phone; "123"
                        // or "12345" both leave it disabled.
                        if (s.length() == 4) {
                            if (mViewBinding.etInputPhone.getText().toString().replace(" ", "").length() == 11) {
                                mViewBinding.tvLogin.setTextColor(Color.parseColor("#F4F3F5"));
                                mViewBinding.tvLogin.setEnabled(true);
                            } else {
                                mViewBinding.tvLogin.setTextColor(Color.parseColor("#80f4f3f5"));
                                mViewBinding.tvLogin.setEnabled(false);
                            }

                        } else {

                            mViewBinding.tvLogin.setTextColor(Color.parseColor("#80f4f3f5"));
                            mViewBinding.tvLogin.setEnabled(false);

                        }
                    }

                }
            }
        });

        // Clearing the text triggers the phone watcher, which disables both buttons.
        mViewBinding.rlDeletePhone.setOnClickListener(view -> {
            mViewBinding.etInputPhone.setText("");
        });

        //Send Code
        mViewBinding.tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block repeat taps while the request is pending; sendSuccess
                // keeps it off through the countdown and sendFail turns it back on.
                mViewBinding.tvGetCode.setEnabled(false);

                mPresenter.sendLoginSmsCode(mViewBinding.etInputPhone.getText().toString().replace(" ", ""));

            }
        });

        //Login
        mViewBinding.tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the box ticked the agreement dialog is shown instead; its confirm button
                // sends the same login request without changing accept.
                if (!accept) {
                    showAgreementDialog();
                } else {
                    mPresenter.login(mViewBinding.etInputPhone.getText().toString().replace(" ", ""), mViewBinding.etInputCode.getText().toString());
                }

            }
        });

    }

    private void setupAgreementText() {
        // Builds one text from the prefix, the bracketed service agreement, a connector and the
        // bracketed privacy policy; each setBold and setClickSpan applies to the segment appended
        // just before it, opening that document in the web route with its title.
        mViewBinding.tvRule.setText(
                SpannableStringUtils.getBuilder(getString(R.string.login_agreement_prefix))
                        // 服务协议点击
                        .append("《" + getString(R.string.login_agreement_service) + "》").setBold()
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // A transparent highlight stops the tapped link from flashing a
                                // selection background.
                                if (widget instanceof TextView) {
                                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                                }
                                // 跳转服务协议
                                ARouter.getInstance().build("/web/LoanWebActivity")
                                        .withString("url", "https://app.example/protocol/server-protocol")
                                        .withString("title", getString(R.string.login_agreement_service))
                                        .withTransition(R.anim.fade_in, R.anim.fade_out)
                                        .navigation(LoginActivity.this);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // The underline is removed and a fixed blue color set after the
                                // default state, so the links keep their color but lose the
                                // underline.
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false); // 去掉下划线
                                ds.setColor(Color.parseColor("#0167FF")); // 设置字体颜色
                            }
                        })
                        .append(getString(R.string.login_agreement_connector))
                        // 隐私政策点击
                        .append("《" + getString(R.string.login_agreement_privacy) + "》").setBold()
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (widget instanceof TextView) {
                                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                                }
                                // 跳转隐私政策
                                ARouter.getInstance().build("/web/LoanWebActivity")
                                        .withString("url", "https://app.example/protocol/private-protocol")
                                        .withString("title", getString(R.string.login_agreement_privacy))
                                        .withTransition(R.anim.fade_in, R.anim.fade_out)
                                        .navigation(LoginActivity.this);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false); // 去掉下划线
                                ds.setColor(Color.parseColor("#0167FF")); // 设置字体颜色
                            }
                        }).create()
        );

        // The ClickableSpans only receive taps with a LinkMovementMethod; without it they render
        // but do nothing.
        mViewBinding.tvRule.setMovementMethod(LinkMovementMethod.getInstance());

        // 勾选框切换
        mViewBinding.ivRule.setOnClickListener(v -> {
            // Flips the consent flag and swaps the icon to match; the flag is not stored, so each
            // new instance starts unticked.
            accept = !accept;
            int res = accept ? R.mipmap.icon_checkbox_on : R.mipmap.icon_checkbox_off;
            mViewBinding.ivRule.setImageResource(res);
        });
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    //登录成功
    @Override
    public void loginSuccess(LoginResultBean loginResultBean) {
        // Session fields are written before navigating; numeric member status and id are turned
        // into strings by concatenating with "".
        MMKVUtils.put("token", loginResultBean.getToken(), false);
        MMKVUtils.put("phone", loginResultBean.getUserInfo().getPhone(), false);
        MMKVUtils.put("nickname", loginResultBean.getUserInfo().getNickname(), false);
        MMKVUtils.put("member_status", loginResultBean.getUserInfo().getMemberStatus() + "", false);
        MMKVUtils.put("memberExpiredClearBananaDays", loginResultBean.getUserInfo().getMemberExpireTime(), false);
        MMKVUtils.put("userId", loginResultBean.getUserInfo().getId() + "", false);
        // The main screen is started first, then finishAll closes every registered activity
        // including this one, so back does not return to login.
        startActivity(new Intent(this, MainActivity.class));
        ActivityCollector.finishAll();
    }

    @Override
    public void sendSuccess() {
        // 60000 ms with 1000 ms ticks makes the label count down second by second until onFinish.
        myCountDownTimer = new MyCountDownTimer(60000, 1000);
        myCountDownTimer.start();
    }

    @Override
    public void sendFail(String msg) {
        ToastUtils.showToast(msg);
        // Re-enables sending after the message so the user can retry.
        mViewBinding.tvGetCode.setEnabled(true);
    }

    /**
     * Drives the resend label; as an inner class it writes straight to this activity's binding.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //用于倒计时进行更新界面内容
            mViewBinding.tvGetCode.setEnabled(false);
            // Integer division floors the remaining time, e.g. 59400 ms shows "59s后重新获取".
            mViewBinding.tvGetCode.setText((millisUntilFinished / 1000) + "s后重新获取");
        }

        @Override
        public void onFinish() {
            // The label switches to a resend prompt and the button becomes tappable again.
            mViewBinding.tvGetCode.setText("重新发送");
            mViewBinding.tvGetCode.setEnabled(true);

        }
    }

    private void showAgreementDialog() {
        // Confirm logs in with the current field contents; cancel only dismisses the dialog.
        DialogLoginUrl dialog = new DialogLoginUrl(this);
        dialog.setListenerButton(new DialogLoginUrl.OnItemClickListener() {
            @Override
            public void onEnterClick() {
                mPresenter.login(mViewBinding.etInputPhone.getText().toString().replace(" ", ""), mViewBinding.etInputCode.getText().toString());
            }

            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending ticks from touching the binding after the screen is gone; the
        // null check covers a screen where no code was sent.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored environment key and shows the matching label; an empty or unknown value
        // leaves the label unchanged.
        String env = (String) MMKVUtils.get("change_env", "", false);
        if (env.equals(Env.DOMAIN_PRODUCT)) {
            mViewBinding.tvChangeEnv.setText("当前正式环境，点击切换");
        } else if (env.equals(Env.DOMAIN_TEST)) {
            mViewBinding.tvChangeEnv.setText("当前测试环境，点击切换");
        }
    }
}
