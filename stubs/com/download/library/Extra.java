/** Stand-in for Justson's Downloader (com.download.library, not served here): the settings of one download. */
package com.download.library;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Extra {

    final Context context;
    final String url;
    final Map<String, String> headers = new LinkedHashMap<>();
    File target;
    int retry;
    boolean quickProgress;
    boolean breakPoint;
    long connectTimeOut = 10_000;
    long blockMaxTime = 10_000;
    long downloadTimeOut;

    Extra(Context context, String url) {
        this.context = context;
        this.url = url;
    }
}
