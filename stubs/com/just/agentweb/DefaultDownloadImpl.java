/**
 * Stand-in for Justson's AgentWeb (not served here): the WebView's download listener. A download is made by
 * createResourceRequest (with the page's cookies, user agent and referer added) and started by taskEnqueue, both
 * given by the subclass. The app hands no permission interceptor (AgentWeb.getPermissionInterceptor is null).
 */
package com.just.agentweb;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.download.library.ResourceRequest;

public abstract class DefaultDownloadImpl implements DownloadListener {

    private final Activity activity;
    private final WebView webView;

    public DefaultDownloadImpl(Activity activity, WebView webView, PermissionInterceptor permissionInterceptor) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
