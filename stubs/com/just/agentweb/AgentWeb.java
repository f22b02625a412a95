/**
 * Stand-in for Justson's AgentWeb (not served here): a real android.webkit.WebView put into the given parent
 * with the given LayoutParams (under an optional progress indicator), set up by the given IAgentWebSettings
 * (which also routes its downloads), a DefaultWebClient for links and the given WebChromeClient for titles and
 * progress. go(url) loads the page. One AgentWeb also serves as its JS interface holder (addJavaObject),
 * web creator (getWebView) and life cycle (onResume/onPause/onDestroy).
 */
package com.just.agentweb;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

public class AgentWeb {

    public enum SecurityType {
        /** Only objects with @JavascriptInterface methods are handed to the page. */
        STRICT_CHECK
    }

    private final Activity activity;
    private final WebView webView;
    private final IAgentWebSettings settings;
    private final SecurityType securityType;

    private AgentWeb(Builder builder) {
        activity = builder.activity;
        settings = builder.settings;
        securityType = builder.securityType;
        webView = new WebView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebChromeClient chromeClient = builder.chromeClient == null ? new WebChromeClient() : builder.chromeClient;
        if (builder.indicatorHeightDp > 0) {
            ProgressBar indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            int height = (int) (builder.indicatorHeightDp * activity.getResources().getDisplayMetrics().density);
            frame.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
            chromeClient.indicator = indicator;
        }
        builder.parent.addView(frame, builder.layoutParams);
        if (settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) settings).bindAgentWebSupport(this);
        }
        settings.toSetting(webView);
        if (settings instanceof WebListenerManager) {
            ((WebListenerManager) settings).setDownloader(webView, null);
        }
        webView.setWebViewClient(new DefaultWebClient(activity, builder.openOtherPageWays, builder.interceptUnknownUrl));
        webView.setWebChromeClient(chromeClient);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public AgentWeb ready() {
        return this;
    }

    /** Loads url (nothing when it is empty). */
    public AgentWeb go(String url) {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return this;
    }

    public AgentWeb getJsInterfaceHolder() {
        return this;
    }

    /** Hands object to the page's JavaScript as window.name. */
    public AgentWeb addJavaObject(String name, Object object) {
        if (securityType == SecurityType.STRICT_CHECK && !hasJavascriptInterface(object)) {
            Log.w("AgentWeb", name + " has no @JavascriptInterface method; not added");
            return this;
        }
        webView.addJavascriptInterface(object, name);
        return this;
    }

    private static boolean hasJavascriptInterface(Object object) {
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                return true;
            }
        }
        return false;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return settings;
    }

    public AgentWeb getWebCreator() {
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    /** The app sets no interceptor: there is none. */
    public PermissionInterceptor getPermissionInterceptor() {
        return null;
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    public AgentWeb getWebLifeCycle() {
        return this;
    }

    public void onResume() {
        webView.onResume();
        webView.resumeTimers();
    }

    public void onPause() {
        webView.onPause();
        webView.pauseTimers();
    }

    public void onDestroy() {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }

    public static class Builder {

        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorHeightDp;
        private IAgentWebSettings settings;
        private SecurityType securityType;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        private WebChromeClient chromeClient;
        private boolean interceptUnknownUrl;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** A progress line of heightDp at the top, in the theme's colour (the app passes color -1). */
        public Builder useDefaultIndicator(int color, int heightDp) {
            // The colour is ignored in this stub, while AgentWeb tints its indicator with it.
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public Builder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setSecurityType(SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            this.openOtherPageWays = openOtherPageWays;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        /** Links that no app handles are dropped instead of being loaded. */
        public Builder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
