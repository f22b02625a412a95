/*
 * Base activity that, before the superclass setup, applies the high-refresh-rate adaptation and
 * sets a custom window flag. When the activity is recreated from saved state, it relaunches the
 * package's launch intent with FLAG_ACTIVITY_CLEAR_TOP and finishes itself rather than restoring.
 * On a fresh start it lets the app draw the system bar backgrounds and uses a light status bar
 * with dark icons. It also registers the global lifecycle observer, and it hides the soft keyboard
 * on every pause.
 */
package com.solvorix.claw.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.KeyboardUtils;
import com.solvorix.claw.view.ViewWrapper;

/**
 * @ClassName BaseActivity
 * @Description 封装基础业务
 */

public abstract class AbsBaseActivity extends AppCompatActivity {
    //使用标志位
    public final static int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 自适应高刷
        ViewWrapper.adaptHighRefreshRate(this);
        super.onCreate(savedInstanceState);

        // The mask equals the value, so only that bit changes and the other window flags are left
        // as they are.
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);

        // 被系统回收后重建时，直接重新启动应用入口
        if(savedInstanceState != null) {
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // Returning here skips the window styling and the observer registration for the
            // instance that is finishing.
            return;
        }
        //由应用绘制系统栏背景，取消半透明状态栏，并使用深色状态栏图标
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getLifecycle().addObserver(GlobalLifecycleManage.getInstance());
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyBoard();
    }

    public void hideKeyBoard() {
        KeyboardUtils.hideSoftInput(this);
    }
}
