/*
 * Shows a splash screen for about two seconds, then routes the user. On a first run, read from a
 * private SharedPreferences flag, it shows the agreement dialog; confirming clears the flag,
 * initialises the SparkChain SDK, calls the presenter's startApp and opens the login screen, while
 * cancelling closes the splash. On later runs the same initialisation happens straight away and
 * the user goes to the main screen if AppUtils reports a login, else to login.
 */
package com.solvorix.claw.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;

import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseActivity;
import com.solvorix.claw.base.customview.dialog.DialogLoginUrl;
import com.solvorix.claw.base.utils.AppUtils;
import com.solvorix.claw.chat.MainActivity;
import com.solvorix.claw.databinding.ActivityWelcomeBinding;
import com.solvorix.claw.login.bean.LoginResultBean;
import com.solvorix.claw.login.present.LoginPresenter;
import com.solvorix.claw.login.viewmodel.ILoginView;

public class WelcomeActivity extends BaseActivity<ActivityWelcomeBinding, LoginPresenter> implements ILoginView {

    MyCountDownTimer myCountDownTimer;
    /**
     * Opened in initView and reused by the dialog's confirm handler to write the first-run flag.
     */
    SharedPreferences sharedPreferences;
    /**
     * Defaults to true when the key has never been written, so a fresh install shows the agreement
     * dialog.
     */
    boolean isFirst;

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView() {
        initImmersionBar(R.color.main, true);
        sharedPreferences = getSharedPreferences("quyuanclaw", Context.MODE_PRIVATE);
        isFirst = sharedPreferences.getBoolean("isFirstRun", true);
        startSplashTimer();
    }

    public void startSplashTimer() {  //处理其他事务，进行数据初始化和数据初始化后的跳转
        // onTick is empty, so only onFinish after 2000 ms matters.
        myCountDownTimer = new MyCountDownTimer(2000, 1000);
        myCountDownTimer.start();
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (isFirst) {  //第一次进入应用，需要显示弹窗
                showAgreementDialog();
            } else {
                // SDK and presenter start-up run before navigation so the next screen starts with
                // them done.
                SDKInit();

                mPresenter.startApp();
                if (AppUtils.isLogin()) {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                }
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // 启动页已关闭（如按返回键）：取消计时，不再弹窗或跳转
        if (myCountDownTimer != null) {
            // Cancelling stops onFinish from showing the dialog or starting another screen after
            // the splash has closed.
            myCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void loginSuccess(LoginResultBean loginResultBean) {
    }

    @Override
    public void sendSuccess() {

    }

    @Override
    public void sendFail(String msg) {

    }

    private void showAgreementDialog() {
        DialogLoginUrl dialog = new DialogLoginUrl(this);
        dialog.setListenerButton(new DialogLoginUrl.OnItemClickListener() {
            @Override
            public void onEnterClick() {
                //同意协议，进入应用
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Writing false makes later launches skip the dialog; apply saves asynchronously.
                editor.putBoolean("isFirstRun", false);
                editor.apply();
                finish();
                SDKInit();
                mPresenter.startApp();
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                finish();
            }

            @Override
            public void onCancelClick() {
                // Declining closes the splash without saving the flag, so the dialog appears again
                // on the next launch.
                finish();
            }
        });
        dialog.show();
    }

    private void SDKInit() {
        Log.d("TAG", "initSDK");

        SparkChainConfig sparkChainConfig = SparkChainConfig.builder();
        sparkChainConfig.appID(getResources().getString(R.string.appid))
                .apiKey(getResources().getString(R.string.apikey))
                .apiSecret(getResources().getString(R.string.apiSecret))
                .logLevel(666);
        // A return of 0 is logged as success and any other value as an error code; the app
        // continues either way.
        int ret = SparkChain.getInst().init(getApplicationContext(), sparkChainConfig);

        Log.d("TAG", (ret == 0) ? "SDK初始化成功,请选择相应的功能点击体验。" : "SDK初始化失败,错误码:" + ret);
    }
}
