/** Stand-in for Justson's Downloader (com.download.library, not served here): the settings of one download. */
package com.download.library;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Extra {

    final String url;
    final Map<String, String> headers = new LinkedHashMap<>();
    File target;
    int retry;
    boolean quickProgress;
    boolean breakPoint;
    long connectTimeOut = 10_000;
    long blockMaxTime = 10_000;
    long downloadTimeOut;

    Extra(String url) {
        this.url = url;
    }
}
