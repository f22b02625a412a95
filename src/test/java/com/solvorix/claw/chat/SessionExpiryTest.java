/*
 * Checks that when the relay server comes back without its earlier sessions, the app ends the
 * session on the refused token. It shows an Unauthorized toast, clears the stored token, finishes
 * the open activities and starts the login screen. The inherited server field is replaced
 * mid-test, and Env.DOMAIN_PRODUCT is pointed at the new server, so the app's reconnect reaches a
 * server that no longer knows its token.
 */
package com.solvorix.claw.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.solvorix.claw.ClawTestSupport;
import com.solvorix.claw.R;
import com.solvorix.claw.base.retrofitwithrxjava.net.Env;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.login.LoginActivity;
import com.solvorix.claw.standin.RelayServer;
import com.solvorix.claw.user.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest extends ClawTestSupport {

    @Test
    public void relayRefusingTheTokenEndsTheSession() throws Exception {
        signIn("13500001111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // UserInfoActivity is built as well so the test can check that the session end closes
        // every open screen, not only the main one.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ImageView online = main.findViewById(R.id.iv_online_status);
        // The drawable's resource id is read through its Robolectric shadow, so the wait ends only
        // once the status view shows the online logo and there is a live connection to drop.
        waitUntil("desktop online, relay connecting", () -> online.getDrawable() != null
                && shadowOf(online.getDrawable()).getCreatedFromResId() == R.mipmap.icon_online_status_logo);
        // the server restarts without its sessions: the relay socket drops, the app reconnects with its old token
        server.shutdown();
        server = RelayServer.start(0);
        // Without this the app would keep reconnecting to the stopped server's address and never
        // get the refusal.
        Env.DOMAIN_PRODUCT = server.baseUrl();
        waitUntil("session ended", () -> {
            // Each poll advances the main looper by one second, so delayed reconnect and logout
            // work posted to the main thread gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return main.isFinishing();
        });
        assertEquals("Unauthorized", toastText());
        assertEquals("", MMKVUtils.getString("token"));
        assertTrue(info.isFinishing());
        // The application shadow is read because the login start is not tied to one of the two
        // activities built here.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
