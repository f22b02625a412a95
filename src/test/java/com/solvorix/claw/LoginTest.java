/*
 * Robolectric tests of LoginActivity against the test server: which buttons the phone and code
 * fields enable, the code request and its countdown, login with the issued or a wrong code, the
 * environment switch, and the agreement links that open CommonWebActivity. openLogin builds a
 * fresh activity and caches its four widgets, so every test calls it first and again whenever a
 * new screen is wanted. requestCode makes the server issue a code, which lastSmsCode then reads
 * back for the code field. Server replies arrive on other threads, so every step that depends on
 * one goes through waitUntil.
 */
package com.solvorix.claw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvorix.claw.base.customview.dialog.DialogChangeEnv;
import com.solvorix.claw.base.customview.dialog.DialogLoginUrl;
import com.solvorix.claw.base.retrofitwithrxjava.net.Env;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.chat.MainActivity;
import com.solvorix.claw.login.LoginActivity;
import com.solvorix.claw.login.WelcomeActivity;
import com.solvorix.claw.user.AboutActivity;
import com.solvorix.claw.web.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ClawTestSupport {
    /**
     * Eleven digits starting with 1, which the server accepts as a phone; the refusal test uses
     * eleven digits starting with 2 instead.
     */
    private static final String PHONE = "13912345678";

    private LoginActivity login;
    /**
     * Reset by each openLogin; after reopening they point at the new activity's views.
     */
    private EditText phone, code;
    private TextView getCode, loginButton;

    private void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone = login.findViewById(R.id.et_input_phone);
        code = login.findViewById(R.id.et_input_code);
        getCode = login.findViewById(R.id.tv_get_code);
        loginButton = login.findViewById(R.id.tv_login);
    }

    private static String latestToast() {
        // Reads the text from the custom view ToastUtils puts in its toasts; unlike toastText it
        // expects such a toast to exist.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Types the phone, asks for a code and waits for the countdown. */
    private void requestCode(String number) {
        phone.setText(number);
        getCode.performClick();
        // The label only switches to the countdown once the server accepted the request, so this
        // also waits for the reply.
        waitUntil("countdown", () -> getCode.getText().toString().endsWith("s后重新获取"));
    }

    @Test
    public void loginWithIssuedCodeStoresSessionAndOpensMain() {
        openLogin();
        requestCode(PHONE);
        // The code the server just issued for this phone, so the login succeeds.
        code.setText(server.lastSmsCode(PHONE));
        assertTrue(loginButton.isEnabled());

        loginButton.performClick();   // not yet agreed: the agreement dialog, whose "agree" logs in
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogLoginUrl && dialog.isShowing());
        dialog.findViewById(R.id.tv_enter).performClick();
        // peek leaves the intent in place for the getNextStartedActivity check below.
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The session comes from the login reply: a non-empty token, the phone, nickname "用户" plus
        // the last four digits (5678), member_status "0", and userId "1" since each test starts a
        // fresh server whose first user this is.
        assertFalse(MMKVUtils.getString("token").isEmpty());
        assertEquals(PHONE, MMKVUtils.getString("phone"));
        assertEquals("用户5678", MMKVUtils.getString("nickname"));
        assertEquals("0", MMKVUtils.getString("member_status"));
        assertEquals("1", MMKVUtils.getString("userId"));
    }

    @Test
    public void buttonsFollowPhoneAndCodeFields() {
        openLogin();
        // The phone field takes digits only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, phone.getInputType());
        // Ten digits keep the get-code button disabled; the eleven-digit number below enables it.
        phone.setText("1391234567");
        assertFalse(getCode.isEnabled());
        phone.setText(PHONE);
        assertTrue(getCode.isEnabled());
        // Login stays disabled until a code is entered as well.
        assertFalse(loginButton.isEnabled());

        // Letters are filtered out of the code, so "12a3" becomes "123", and three digits are not
        // enough.
        code.setText("12a3");
        assertEquals("123", code.getText().toString());
        assertFalse(loginButton.isEnabled());
        // Four digits plus a valid phone enable login.
        code.setText("1234");
        assertTrue(loginButton.isEnabled());
        // Twelve digits disable both buttons, so the phone must be exactly eleven digits.
        phone.setText("139123456789");
        assertFalse(loginButton.isEnabled());
        assertFalse(getCode.isEnabled());
        phone.setText(PHONE);
        assertTrue(loginButton.isEnabled());
        // The delete control empties the phone field, which disables both buttons again.
        login.findViewById(R.id.rl_delete_phone).performClick();
        assertEquals("", phone.getText().toString());
        assertFalse(getCode.isEnabled());
        assertFalse(loginButton.isEnabled());
    }

    @Test
    public void codeRequestCountsDownOrShowsServerRefusal() {
        openLogin();
        phone.setText("23912345678");   // 11 digits, but no phone number to the server
        getCode.performClick();
        // The button is disabled while the request is in flight; it comes back only once the
        // refusal is handled.
        assertFalse(getCode.isEnabled());
        waitUntil("refusal", () -> getCode.isEnabled());
        // The toast shows the server's message, and the label is reset to its first wording.
        assertEquals("请输入正确的手机号", latestToast());
        assertEquals("获取验证码", getCode.getText().toString());

        requestCode(PHONE);
        assertFalse(getCode.isEnabled());
        // Thirty seconds after the request the label still shows 29 or 30 seconds left, so the
        // countdown runs about 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(getCode.getText().toString().matches("(29|30)s后重新获取"));
        assertFalse(getCode.isEnabled());
        // Thirty-one more seconds, 61 in all, end the countdown: the label turns to "重新发送" and the
        // button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void wrongCodeShowsServerMessageAndStays() {
        openLogin();
        requestCode(PHONE);
        login.findViewById(R.id.iv_rule).performClick();   // agreed by the checkbox: no dialog
        Dialog before = ShadowDialog.getLatestDialog();
        String issued = server.lastSmsCode(PHONE);
        // Picks a code that cannot match the issued one, whatever the server sent.
        code.setText(issued.equals("0000") ? "1111" : "0000");
        loginButton.performClick();
        // A toast only appears once the refusal comes back from the server, so waiting on it waits
        // for the reply.
        waitUntil("refusal", () -> ShadowToast.getLatestToast() != null);

        assertEquals("验证码错误", latestToast());
        // The checkbox counted as agreement, so no dialog was opened; the screen stays and no
        // token is stored.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", MMKVUtils.getString("token"));
    }

    @Test
    public void changeEnvStoresDomainsAndLabel() {
        openLogin();
        TextView env = login.findViewById(R.id.tv_change_env);
        env.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogChangeEnv && dialog.isShowing());
        // The test choice stores both the API and H5 domains, closes the dialog and relabels the
        // switch.
        dialog.findViewById(R.id.tv_test).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Env.DOMAIN_TEST, MMKVUtils.getString("change_env"));
        assertEquals(Env.DOMAIN_TEST_H5, MMKVUtils.getString("change_env_h5"));
        assertEquals("当前测试环境，点击切换", env.getText().toString());

        env.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_formal).performClick();
        // DOMAIN_PRODUCT was pointed at the test server in setup, so that is the value stored
        // here.
        assertEquals(Env.DOMAIN_PRODUCT, MMKVUtils.getString("change_env"));
        assertEquals(Env.DOMAIN_PRODUCT_H5, MMKVUtils.getString("change_env_h5"));
        assertEquals("当前正式环境，点击切换", env.getText().toString());
        openLogin();   // the stored choice is shown again on the next visit
        assertEquals("当前正式环境，点击切换", ((TextView) login.findViewById(R.id.tv_change_env)).getText().toString());
    }

    @Test
    public void agreementLinksOpenCommonWebWithUrlAndTitle() {
        openLogin();
        // The rule text is a Spanned with exactly two ClickableSpans, the service agreement and
        // then the privacy one.
        ClickableSpan[] links = spans(login.findViewById(R.id.tv_rule));
        assertEquals(2, links.length);
        links[0].onClick(login.findViewById(R.id.tv_rule));
        Intent service = shadowOf(login).getNextStartedActivity();
        // The login page, the welcome dialog and the About screen each open these agreements under
        // a different base URL, as the three sets of checks show.
        assertPage(service, "https://app.example/protocol/server-protocol", login.getString(R.string.login_agreement_service));
        links[1].onClick(login.findViewById(R.id.tv_rule));
        assertPage(shadowOf(login).getNextStartedActivity(), "https://app.example/protocol/private-protocol",
                login.getString(R.string.login_agreement_privacy));

        // The welcome dialog's rule text holds four links; the first and last are checked, the
        // middle two are not.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView dialogRule = ShadowDialog.getLatestDialog().findViewById(R.id.tv_rule);
        ClickableSpan[] dialogLinks = spans(dialogRule);
        assertEquals(4, dialogLinks.length);
        dialogLinks[0].onClick(dialogRule);
        assertPage(shadowOf(welcome).getNextStartedActivity(), "https://api.example/protocol/server-protocol",
                login.getString(R.string.login_agreement_service));
        dialogLinks[3].onClick(dialogRule);
        assertPage(shadowOf(welcome).getNextStartedActivity(), "https://api.example/protocol/private-protocol",
                login.getString(R.string.login_agreement_privacy));

        // AboutActivity opens the same two pages from its own rows rather than from spans.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_user_xieyi).performClick();
        assertPage(shadowOf(about).getNextStartedActivity(), "https://api.sample-app.example/protocol/server-protocol",
                about.getString(R.string.login_agreement_service));
        about.findViewById(R.id.rl_private_xieyi).performClick();
        assertPage(shadowOf(about).getNextStartedActivity(), "https://api.sample-app.example/protocol/private-protocol",
                about.getString(R.string.login_agreement_privacy));

        // the page itself: title shown, URL loaded in its WebView
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, service).setup().get();
        // The page shows the title it received in the intent's "title" extra.
        assertEquals(login.getString(R.string.login_agreement_service),
                ((TextView) web.findViewById(R.id.txt_title)).getText().toString());
        // The WebView is found by type under frameLayout rather than by id.
        WebView webView = findWebView(web.findViewById(R.id.frameLayout));
        assertEquals("https://app.example/protocol/server-protocol", shadowOf(webView).getLastLoadedUrl());
    }

    private static ClickableSpan[] spans(TextView view) {
        // The cast needs the view's text to be a Spanned; getSpans covers the whole text.
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    /**
     * An agreement link must target CommonWebActivity with the expected "url" and "title" extras.
     */
    private static void assertPage(Intent intent, String url, String title) {
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    /**
     * Depth-first search returning the first WebView under view, or null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
