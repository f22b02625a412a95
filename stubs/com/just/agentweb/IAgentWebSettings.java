/** Stand-in for Justson's AgentWeb (not served here): applies the settings of AgentWeb's WebView. */
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings {

    /**
     * No methods here; AgentWeb's PermissionInterceptor declares intercept(url, permissions,
     * action), which this stub leaves out.
     */
    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
