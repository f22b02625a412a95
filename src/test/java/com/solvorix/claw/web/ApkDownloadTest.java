/*
 * Tests the APK download paths reached from CommonWebActivity against files hosted by the test
 * server. It covers a WebView download of an APK with a storage notice, progress dialog and
 * install intent, and a missing file that falls back to the browser. It also covers
 * DownLoadService downloads that either install or report a single failure. The apk bytes are
 * filled from Random(7) before each test, so every run serves and compares the same 300,000 bytes.
 * nextStarted polls the application's started activities for an ACTION_VIEW intent.
 */
package com.solvorix.claw.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvorix.claw.ClawTestSupport;
import com.solvorix.claw.R;
import com.solvorix.claw.dialog.UpgradeProgressDialog;
import com.solvorix.claw.function.apkupdate.DownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest extends ClawTestSupport {
    private final byte[] apk = new byte[300_000];

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        // Storage and install permissions are granted before each test so the download code goes
        // straight to the notice and the transfer.
        new Random(7).nextBytes(apk);
    }

    @Test
    public void pageDownloadSavesApkWithProgressThenInstalls() throws Exception {
        String url = server.addFile("claw.apk", apk);
        CommonWebActivity web = open(server.baseUrl() + "files/page.html");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());
        // Calls the page's download listener as the WebView would, with the APK MIME type and the
        // exact content length.
        shadowOf(web.webView).getDownloadListener().onDownloadStart(url, "ua", null, "application/vnd.android.package-archive", apk.length);

        // The progress dialog is the latest one, so the storage notice is found among all shown
        // dialogs by its tv_notice view.
        Dialog notice = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_notice) != null).findFirst().get();
        assertEquals("读写外部存储权限说明：", ((TextView) notice.findViewById(R.id.tv_notice)).getText().toString());
        UpgradeProgressDialog progress = (UpgradeProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Intent install = nextStarted("install page");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI's authority and updateVersion path map to the file checked next, under
        // getExternalFilesDir("updateVersion").
        assertEquals("content://com.solvorix.claw.fileprovider/updateVersion/claw.apk", install.getData().toString());
        File saved = new File(web.getExternalFilesDir("updateVersion"), "claw.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // After the transfer both dialogs are dismissed and the bar stands at 100.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
        assertFalse(progress.isShowing());
        assertFalse(notice.isShowing());
    }

    @Test
    public void failedDownloadFallsBackToBrowser() throws Exception {
        CommonWebActivity web = open(server.baseUrl() + "files/page.html");
        String url = server.baseUrl() + "files/missing.apk";
        // A missing file gives a 404: the toast starts with [下载失败]404 and the same URL is opened
        // in the browser.
        shadowOf(web.webView).getDownloadListener().onDownloadStart(url, "ua", null, null, 0);
        Intent browser = nextStarted("browser");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        assertTrue(toastText().startsWith("[下载失败]404"));
    }

    @Test
    public void downLoadServiceRetrySavesWithProgressThenInstalls() throws Exception {
        String url = server.addFile("claw.apk", apk);
        CommonWebActivity web = open(server.baseUrl() + "files/page.html");
        List<String> results = downLoad(web, url);
        UpgradeProgressDialog progress = (UpgradeProgressDialog) ShadowDialog.getLatestDialog();
        waitUntil("downloaded", () -> !results.isEmpty());
        // Exactly one result, so a success is not reported twice.
        assertEquals(Collections.singletonList("ok"), results);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        assertFalse(progress.isShowing());
        Intent install = nextStarted("install page");
        // DownLoadService saves to solvorix/product.apk, not to the name of the served file.
        assertEquals("content://com.solvorix.claw.fileprovider/solvorix/product.apk", install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(web.getExternalFilesDir("solvorix"), "product.apk").toPath()));
    }

    @Test
    public void downLoadServiceReportsAnUnwritableFileOnceAndInstallsNothing() throws Exception {
        String url = server.addFile("claw.apk", apk);
        CommonWebActivity web = open(server.baseUrl() + "files/page.html");
        File blocked = new File(web.getExternalFilesDir("solvorix"), "product.apk");
        // A directory sits where the APK should go, so opening it for writing fails on every try.
        assertTrue(new File(blocked, "kept").mkdirs()); // a folder where the APK goes: it cannot be written
        List<String> results = downLoad(web, url);
        waitUntil("failed", () -> !results.isEmpty());
        // The pause and idle give a late second report time to arrive before the check that only
        // one fail was reported.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("fail"), results);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts DownLoadService.downLoad(url); the results its listener reports ("ok" or "fail"), in order. */
    private static List<String> downLoad(CommonWebActivity web, String url) {
        // CopyOnWriteArrayList lets the listener add results on whatever thread it runs while the
        // test polls the list.
        List<String> results = new CopyOnWriteArrayList<>();
        DownLoadService service = new DownLoadService(web);
        service.setMyListener(new DownLoadService.MyListener() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFail() {
                results.add("fail");
            }
        });
        service.downLoad(url);
        return results;
    }

    private CommonWebActivity open(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra("url", page).putExtra("title", "下载");
        return Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
    }

    private static Intent nextStarted(String what) {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitUntil(what, () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Starts that are not ACTION_VIEW are taken from the queue and dropped, so other
            // starts are skipped.
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                started.set(next);
            }
            return started.get() != null;
        });
        assertNotNull(started.get());
        return started.get();
    }
}
