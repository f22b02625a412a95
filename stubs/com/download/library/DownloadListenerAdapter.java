/** Stand-in for Justson's Downloader (com.download.library, not served here): what a download reports. */
package com.download.library;

import android.net.Uri;

public abstract class DownloadListenerAdapter implements DownloadingListener {

    /** On the main thread when the server answered, before the body is read. */
    public abstract void onStart(String url, String userAgent, String contentDisposition, String mimetype,
                                 long contentLength, Extra extra);

    /**
     * On the main thread at the end: throwable is null on success (a DownloadException otherwise), path the
     * target file. Return true when the result is handled here, false to let the download's indicator show it.
     */
    public abstract boolean onResult(Throwable throwable, Uri path, String url, Extra extra);
}
