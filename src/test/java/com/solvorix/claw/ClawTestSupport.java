package com.solvorix.claw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.solvorix.claw.base.retrofitwithrxjava.net.Env;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.standin.RelayServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The stand-in server on a free port of 127.0.0.1, the app pointed at it, and waiting on the app's threads. */
public abstract class ClawTestSupport {
    protected RelayServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so repeated or overlapping runs never clash
        // over one.
        server = RelayServer.start(0);
        // Env.DOMAIN_PRODUCT is static, so every test sets it again before its activities make
        // requests.
        Env.DOMAIN_PRODUCT = server.baseUrl();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until the condition holds (the app's network calls run on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A cap of 10 s; fail throws, which also ends the loop.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            // Main-thread work is run only when idled, and the condition reads state that this
            // posted work sets, such as network results delivered to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short pause lets the network threads progress instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs whatever was posted while the condition was becoming true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a phone up on the server and stores the session as LoginActivity.loginSuccess does. */
    protected String signIn(String phone) throws Exception {
        // The server records the code it issues; lastSmsCode reads it back, so no real SMS is
        // needed.
        call("userInfo/sendLoginSmsCode", "{\"phone\":\"" + phone + "\"}", "");
        String body = call("userInfo/login", "{\"phone\":\"" + phone + "\",\"smsCode\":\""
                + server.lastSmsCode(phone) + "\",\"platform\":\"android\"}", "");
        // The token is in data.token of the login reply.
        String token = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        MMKVUtils.put("token", token, false);
        MMKVUtils.put("phone", phone, false);
        return token;
    }

    /** A POST to the server with a session's token, as another device of the user would make it; the reply body. */
    protected String call(String path, String json, String token) throws Exception {
        // An empty token still sends "Bearer " with nothing after it.
        Request request = new Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer " + token)
                .post(RequestBody.create(json, MediaType.get("application/json"))).build();
        // Closing the Response releases its connection.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The text of the latest toast (ToastUtils.showToast puts it in a custom view), or null. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The custom toast view has no text of its own; ShadowToast's text is used only when
        // toast_text is absent.
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
