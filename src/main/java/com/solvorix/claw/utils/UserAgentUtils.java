/*
 * Returns either the default WebView user agent for a context or the JVM http.agent property,
 * which is empty when it is not set.
 */
package com.solvorix.claw.utils;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgentUtils {
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static String getSystemUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
