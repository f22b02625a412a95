/** Stand-in for Justson's AgentWeb (not served here): puts listeners on AgentWeb's WebView. */
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebListenerManager {

    /** Routes the WebView's downloads to downloadListener. */
    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
