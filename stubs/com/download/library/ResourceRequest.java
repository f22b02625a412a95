/**
 * Stand-in for Justson's Downloader (com.download.library, not served here): one download, set up builder
 * style and run by enqueue on a background thread with OkHttp. Progress and the result go to the listener
 * (onStart and onResult on the main thread; onProgress there too when it carries DownloadingListener.MainThread).
 * Its one caller downloads in parallel, on any network, with no notification, to the target itself: the stand-in
 * always does so, and the setters of those switches only take the calls.
 */
package com.download.library;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResourceRequest extends Extra {

    /** DownloadException codes for failures that have no HTTP status. */
    static final int ERROR_IO = -1;

    private final DownloadImpl downloads;
    private final Handler main = new Handler(Looper.getMainLooper());

    ResourceRequest(DownloadImpl downloads, String url) {
        super(url);
        this.downloads = downloads;
    }

    public ResourceRequest target(File target) {
        this.target = target;
        return this;
    }

    public ResourceRequest setUniquePath(boolean uniquePath) {
        return this;
    }

    /** How many more tries after a failed connection or transfer, or a server error (HTTP 5xx). */
    public ResourceRequest setRetry(int retry) {
        this.retry = retry;
        return this;
    }

    /** A request header; one without a name is left out. */
    public ResourceRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Report progress every 100 ms instead of every second. */
    public ResourceRequest quickProgress() {
        this.quickProgress = true;
        return this;
    }

    /** true: when the target already holds the start of the file (say a broken try), fetch only the rest (HTTP Range). */
    public ResourceRequest setOpenBreakPointDownload(boolean breakPoint) {
        this.breakPoint = breakPoint;
        return this;
    }

    public ResourceRequest setConnectTimeOut(long millis) {
        this.connectTimeOut = millis;
        return this;
    }

    /** The longest a read may wait for data. */
    public ResourceRequest setBlockMaxTime(long millis) {
        this.blockMaxTime = millis;
        return this;
    }

    /** The longest the whole download may take. */
    public ResourceRequest setDownloadTimeOut(long millis) {
        this.downloadTimeOut = millis;
        return this;
    }

    public ResourceRequest setParallelDownload(boolean parallel) {
        return this;
    }

    public ResourceRequest setEnableIndicator(boolean enableIndicator) {
        return this;
    }

    public ResourceRequest setForceDownload(boolean force) {
        return this;
    }

    public void enqueue(DownloadListenerAdapter listener) {
        downloads.executor.execute(() -> run(listener));
    }

    private void run(DownloadListenerAdapter listener) {
        File file = target;
        file.getParentFile().mkdirs();
        Throwable error = null;
        for (int attempt = 0; attempt <= retry; attempt++) {
            try {
                download(file, listener);
                error = null;
                break;
            } catch (DownloadException e) {
                error = e;
                if (e.getCode() < 500) {
                    break;
                }
            } catch (IOException e) {
                error = new DownloadException(ERROR_IO, e.toString());
            }
        }
        Throwable result = error;
        main.post(() -> listener.onResult(result, Uri.fromFile(file), url, this));
    }

    private void download(File file, DownloadListenerAdapter listener) throws IOException, DownloadException {
        long have = breakPoint && file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (!header.getKey().isEmpty()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        if (have > 0) {
            request.header("Range", "bytes=" + have + "-");
        }
        try (Response response = client().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new DownloadException(response.code(), response.message());
            }
            boolean append = have > 0 && response.code() == 206;
            ResponseBody body = response.body();
            long length = body.contentLength() < 0 ? -1 : (append ? have : 0) + body.contentLength();
            main.post(() -> listener.onStart(url, headers.get("User-Agent"), response.header("Content-Disposition"),
                    response.header("Content-Type"), length, this));
            long done = append ? have : 0;
            long start = SystemClock.elapsedRealtime();
            long reported = start;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = SystemClock.elapsedRealtime();
                    if (now - reported >= (quickProgress ? 100 : 1000)) {
                        reported = now;
                        progress(listener, done, length, now - start);
                    }
                }
            }
            progress(listener, done, length, SystemClock.elapsedRealtime() - start);
        }
    }

    private void progress(DownloadListenerAdapter listener, long done, long length, long used) {
        Runnable report = () -> listener.onProgress(url, done, length, used);
        try {
            boolean onMain = listener.getClass().getMethod("onProgress", String.class, long.class, long.class, long.class)
                    .isAnnotationPresent(DownloadingListener.MainThread.class);
            if (onMain) {
                main.post(report);
                return;
            }
        } catch (NoSuchMethodException ignored) {
            // every DownloadListenerAdapter has onProgress
        }
        report.run();
    }

    private OkHttpClient client() {
        return downloads.client.newBuilder()
                .connectTimeout(bounded(connectTimeOut), TimeUnit.MILLISECONDS)
                .readTimeout(bounded(blockMaxTime), TimeUnit.MILLISECONDS)
                .callTimeout(bounded(downloadTimeOut), TimeUnit.MILLISECONDS)
                .build();
    }

    /** OkHttp takes at most Integer.MAX_VALUE ms; longer means no limit (0). */
    private static long bounded(long millis) {
        return millis > Integer.MAX_VALUE ? 0 : millis;
    }
}
