/** Stand-in for Justson's AgentWeb (not served here): the WebView's cookies and disk cache. */
package com.just.agentweb;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.File;

public final class AgentWebConfig {

    private AgentWebConfig() {
    }

    /** Sets cookie ("name=value") for url, which may be a bare host. */
    public static void syncCookie(String url, String cookie) {
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(url.contains("://") ? url : "http://" + url + "/", cookie);
        manager.flush();
    }

    public static void removeAllCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static void removeExpiredCookies() {
        CookieManager manager = CookieManager.getInstance();
        manager.removeExpiredCookie();
        manager.flush();
    }

    /** Deletes the WebView's disk cache (its folders in the app's cache dir). */
    public static void clearDiskCache(Context context) {
        delete(new File(context.getCacheDir(), "WebView"));
        delete(new File(context.getCacheDir(), "org.chromium.android_webview"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
