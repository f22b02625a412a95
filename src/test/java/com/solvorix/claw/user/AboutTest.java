/*
 * Walks from the main screen's drawer to the about page and checks its version label and the toast
 * from the update row. It also checks that the privacy and service agreement rows open
 * CommonWebActivity with URLs ending in the matching protocol paths. Each recorded start intent is
 * fed to Robolectric.buildActivity by hand, because Robolectric only records started activities
 * and does not launch them.
 */
package com.solvorix.claw.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solvorix.claw.ClawTestSupport;
import com.solvorix.claw.R;
import com.solvorix.claw.chat.MainActivity;
import com.solvorix.claw.web.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends ClawTestSupport {

    @Test
    public void aboutFromDrawerShowsVersionAndOpensAgreements() throws Exception {
        signIn("13600001111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_about).performClick();
        // The drawer tap is recorded on the application shadow; that intent is what builds
        // AboutActivity below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("版本号：1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.rl_update_version).performClick();
        assertEquals("当前已是最新版本", toastText());

        about.findViewById(R.id.rl_private_xieyi).performClick();
        // From here the about activity is the starter, so its own shadow holds the next started
        // intent.
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra("url").endsWith("/protocol/private-protocol"));
        about.findViewById(R.id.rl_user_xieyi).performClick();
        Intent service = shadowOf(about).getNextStartedActivity();
        assertTrue(service.getStringExtra("url").endsWith("/protocol/server-protocol"));
        // The service intent is built into a real web activity so the title it carries through to
        // the title bar can be checked.
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, service).setup().get();
        assertEquals("用户服务协议", web.mViewBinding.titleBar.txt_title.getText().toString());
    }
}
