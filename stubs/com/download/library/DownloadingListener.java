/** Stand-in for Justson's Downloader (com.download.library, not served here): download progress. */
package com.download.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface DownloadingListener {

    /** Bytes downloaded of length (-1 when unknown), usedTime in ms since the transfer started. */
    void onProgress(String url, long downloaded, long length, long usedTime);

    /** On an onProgress override: call it on the main thread (otherwise it runs on the download thread). */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface MainThread {
    }
}
