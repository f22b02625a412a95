/** Stand-in for Justson's Downloader (com.download.library, not served here): where downloads start. */
package com.download.library;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public final class DownloadImpl {

    private static DownloadImpl instance;

    final OkHttpClient client = new OkHttpClient();
    /** Downloads run side by side. */
    final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized DownloadImpl getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadImpl();
        }
        return instance;
    }

    /** A new download of url; give it a target and enqueue it. */
    public ResourceRequest url(String url) {
        return new ResourceRequest(this, url);
    }
}
