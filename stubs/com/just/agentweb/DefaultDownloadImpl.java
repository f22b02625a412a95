/**
 * Stand-in for Justson's AgentWeb (not served here): the WebView's download listener. Unless the permission
 * interceptor stops it, a download is made by createResourceRequest (with the page's cookies, user agent and
 * referer added) and started by taskEnqueue, both given by the subclass.
 */
package com.just.agentweb;

import android.Manifest;
import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.download.library.ResourceRequest;

public abstract class DefaultDownloadImpl implements DownloadListener {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Activity activity;
    private final WebView webView;
    private final PermissionInterceptor permissionInterceptor;

    public DefaultDownloadImpl(Activity activity, WebView webView, PermissionInterceptor permissionInterceptor) {
        this.activity = activity;
        this.webView = webView;
        this.permissionInterceptor = permissionInterceptor;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (permissionInterceptor != null && permissionInterceptor.intercept(url, STORAGE, "download")) {
            return;
        }
        activity.runOnUiThread(() -> {
            ResourceRequest request = createResourceRequest(url);
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                request.addHeader("Cookie", cookie);
            }
            if (userAgent != null) {
                request.addHeader("User-Agent", userAgent);
            }
            if (webView.getUrl() != null) {
                request.addHeader("Referer", webView.getUrl());
            }
            taskEnqueue(request);
        });
    }

    protected abstract ResourceRequest createResourceRequest(String url);

    protected abstract void taskEnqueue(ResourceRequest request);
}
