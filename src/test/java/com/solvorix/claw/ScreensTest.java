/*
 * Smoke-tests every screen, dialog and toast under Robolectric. Each activity is built through its
 * full lifecycle with System.err captured, because a failure inside a screen may only be printed,
 * and the test fails if the output holds a stack frame from the app's package. The dialogs and the
 * permission notice are shown on one AboutActivity host, and the toast is checked through its
 * custom layout.
 */
package com.solvorix.claw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.solvorix.claw.base.customview.dialog.DialogChangeEnv;
import com.solvorix.claw.base.customview.dialog.DialogLoginUrl;
import com.solvorix.claw.base.customview.dialog.DialogPublic;
import com.solvorix.claw.base.customview.dialog.DialogUpdateName;
import com.solvorix.claw.chat.MainActivity;
import com.solvorix.claw.dialog.DialogWrapper;
import com.solvorix.claw.dialog.UpgradeProgressDialog;
import com.solvorix.claw.login.LoginActivity;
import com.solvorix.claw.login.WelcomeActivity;
import com.solvorix.claw.user.AboutActivity;
import com.solvorix.claw.user.IntegralRecordActivity;
import com.solvorix.claw.user.SuggestActivity;
import com.solvorix.claw.user.UserInfoActivity;
import com.solvorix.claw.utils.ToastUtils;
import com.solvorix.claw.web.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Every screen, dialog and toast inflates from src/main/res without an exception (BaseActivity only prints them). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ClawTestSupport {

    /**
     * Runs the block with System.err redirected into an autoflushing buffer and returns whatever
     * it printed. The finally restores the real stream even when the block throws, so an assertion
     * failure inside still propagates and later output is not lost into the buffer.
     */
    private static String errorsWhile(Runnable run) {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            run.run();
        } finally {
            System.setErr(err);
        }
        return printed.toString();
    }

    @Test
    public void everyActivityOpens() throws Exception {
        // Opens every screen under a signed-in account with this phone number.
        signIn("13800001234");
        Class<?>[] screens = {WelcomeActivity.class, LoginActivity.class, MainActivity.class, UserInfoActivity.class,
                IntegralRecordActivity.class, SuggestActivity.class, AboutActivity.class, CommonWebActivity.class};
        for (Class<?> screen : screens) {
            // One set of extras is attached for every screen: score, url pointing at the test
            // server, and title.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("score", "20").putExtra("url", server.baseUrl()).putExtra("title", "协议");
            String errors = errorsWhile(() -> {
                // setup() runs create, start, resume and visible, so inflation and the initial
                // view wiring all happen inside the captured block.
                Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
                assertNotNull(activity.getWindow().getDecorView().findViewById(android.R.id.content));
            });
            // Matching "at com.solvorix.claw" selects stack-trace frames from app code, so other
            // stderr output does not fail the test. The failure message names the screen and
            // carries the captured text.
            assertFalse(screen.getSimpleName() + " printed: " + errors, errors.contains("at com.solvorix.claw"));
        }
    }

    @Test
    public void dialogsAndToastsInflate() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The constructors take the host activity plus the title, message and button texts that
        // the layouts display.
        Dialog[] dialogs = {new DialogLoginUrl(activity), new DialogChangeEnv(activity),
                new DialogPublic(activity, "注销账号", "确定注销？", "确定", "取消"),
                new DialogUpdateName(activity, "修改昵称", "用户1234"), new UpgradeProgressDialog(activity)};
        for (Dialog dialog : dialogs) {
            // Each dialog is shown against its real layout and checked individually, with its
            // class name as the failure message.
            dialog.show();
            assertTrue(dialog.getClass().getSimpleName(), dialog.isShowing());
        }
        assertTrue(DialogWrapper.showPermissionTopNoticeDialog("存储权限", "用于保存安装包", activity).isShowing());

        ToastUtils.showToast("提交成功");
        // The text is read from R.id.toast_text inside the toast's view. If ToastUtils did not use
        // that custom layout, findViewById would return null and getText would throw.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("提交成功", text.getText().toString());
    }
}
