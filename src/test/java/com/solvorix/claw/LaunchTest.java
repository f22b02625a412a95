/*
 * Robolectric tests of the launch screen against the server ClawTestSupport starts: the first-run
 * agreement dialog, refusing it, later runs with and without a stored token, and leaving during
 * the splash. Each test builds WelcomeActivity, moves the main looper's clock past its 2 s delay,
 * then checks the dialog, the started intent, the "quyuanclaw" preferences and the startApp calls
 * the server recorded. Those calls go out on other threads, so waitUntil pumps the main looper
 * until the server has seen them.
 */
package com.solvorix.claw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.sparkchain.core.SparkChain;
import com.solvorix.claw.chat.MainActivity;
import com.solvorix.claw.login.LoginActivity;
import com.solvorix.claw.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ClawTestSupport {

    /** Starts WelcomeActivity and lets its 2 s timer run out. */
    private static WelcomeActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Without moving the paused looper's clock forward the delayed step never runs, and there
        // would be neither a dialog nor a next activity to check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return welcome;
    }

    @Test
    public void firstRunAgreementAgreedOpensLogin() {
        WelcomeActivity welcome = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(welcome.getString(R.string.app_name) + "服务协议和隐私协议",
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        dialog.findViewById(R.id.tv_enter).performClick();
        // The startApp report is sent off the main thread after the tap, so the test polls the
        // server instead of asserting at once.
        waitUntil("startApp reported", () -> !server.startApps().isEmpty());

        // The first-run report carries an empty string since nobody is signed in; a signed-in
        // launch reports the stored phone, as the next test shows.
        assertEquals(Collections.singletonList(""), server.startApps());
        // The default true means a missing key also counts as a first run, so this passes only if
        // agreeing wrote false.
        assertFalse(welcome.getSharedPreferences("quyuanclaw", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        // Agreeing is also what initializes SparkChain, with the application itself as its
        // context.
        assertSame(RuntimeEnvironment.getApplication(), SparkChain.getInst().getContext());
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void refusingClosesAndLaterRunsSkipTheDialog() throws Exception {
        WelcomeActivity refused = launch();
        // Closing finishes the splash, starts nothing and leaves isFirstRun unset, so the next
        // launch would show the dialog again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(refused.getSharedPreferences("quyuanclaw", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));

        // a later run: no dialog, LoginActivity without a stored token, MainActivity with one
        RuntimeEnvironment.getApplication().getSharedPreferences("quyuanclaw", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstRun", false).commit();
        // Kept so that an unchanged latest dialog after the next launch proves no new dialog was
        // shown.
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        WelcomeActivity loggedOut = launch();
        assertSame(firstDialog, ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loggedOut.isFinishing());

        // Stores a token and phone in MMKV the way a real login does, so the next launch takes the
        // signed-in path.
        signIn("13800000001");
        WelcomeActivity loggedIn = launch();
        Intent next = shadowOf(loggedIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The logged-out launch made the first report, so the signed-in launch's report is the
        // second, at index 1.
        waitUntil("startApp reported twice", () -> server.startApps().size() == 2);
        assertEquals("13800000001", server.startApps().get(1));
    }

    @Test
    public void backDuringTheSplashCancelsItsTimer() {
        // Whatever dialog was latest before, so the check after the timer's span shows this splash
        // opened none.
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().getOnBackPressedDispatcher().onBackPressed();
        // Back press plus destroy must cancel the pending step; advancing 2 s afterwards must then
        // start nothing.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
