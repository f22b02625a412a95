package com.solvorix.claw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvorix.claw.base.retrofitwithrxjava.net.Env;
import com.solvorix.claw.standin.RelayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

/**
 * The README's start: the stand-in server on port 8787 (or a free one), the app pointed at it, launched through its
 * manifest's launcher as a device would (application, then the launcher activity), printing what the screen shows.
 * The first run's screen reports startApp only once the user agrees, so the run then taps "同意" as a user would
 * and prints the screen the app opens next. Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        RelayServer server;
        try {
            // Tries 8787 first; if that port is taken, start throws IOException and any free port
            // is used.
            server = RelayServer.start(8787);
        } catch (IOException busy) {
            server = RelayServer.start(0);
        }
        Env.DOMAIN_PRODUCT = server.baseUrl();
        System.out.println("Claw stand-in relay server: " + server.baseUrl());
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Starting from the launcher intent uses the manifest's launcher activity, not a class
            // named here.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity welcome = start(launcher);
            // Two seconds let the splash timer run out so the dialog or the next screen exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            print(welcome);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // No agreement dialog on screen: only the first screen is printed.
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            System.out.println("[dialog]");
            printTexts(dialog.getWindow().getDecorView());

            System.out.println("[user taps 同意]");
            dialog.findViewById(R.id.tv_enter).performClick();
            // server is reassigned above, so the lambda needs this effectively final copy.
            RelayServer relay = server;
            ClawTestSupport.waitUntil("startApp", () -> !relay.startApps().isEmpty());
            // Robolectric records the next activity but does not start it; it is started here to
            // print it.
            print(start(shadowOf(welcome).getNextStartedActivity()));
        } finally {
            server.shutdown();
        }
    }

    /** Launches an activity the way the system does for an intent naming it. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent names its activity by class name only, so the class is loaded and checked to
        // be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity activity) {
        System.out.println("[screen " + activity.getClass().getSimpleName() + "]");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses, and to nothing when there is no
            // hint.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                // Continuation lines get the same indent as the first.
                System.out.println("  " + shown.replace("\n", "\n  "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
