/*
 * Downloads an APK into the public Downloads folder using the system DownloadManager, and reports
 * progress, completion or failure to a single DownloadListener. downloadApk queues the request,
 * registers a receiver for the download-complete broadcast and starts a poll every 500 ms on the
 * main thread. The receiver and the poll share the downloadId and isDownloading fields. Whichever
 * one ends the download calls unregisterReceivers, which removes both the receiver and the pending
 * poll. A second downloadApk call overwrites downloadId and the listener.
 */
package com.solvorix.claw.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.io.File;

public class ApkDownloadManager {
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Holds the id returned by enqueue. The receiver and the poll compare against it, so other
     * apps' downloads are ignored.
     */
    private long downloadId;
    private DownloadListener downloadListener;
    private Handler handler;
    /**
     * Set when the request is queued and cleared on completion, failure or cancel. Once it is
     * false the poll stops re-posting itself and cancelDownload does nothing.
     */
    private boolean isDownloading = false;

    private Runnable progressRunnable;

    public interface DownloadListener {
        void onProgress(int progress);
        void onComplete(String apkPath);
        void onError(String error);
    }

    public ApkDownloadManager(Context context) {
        // The application context is stored so that registering the receiver does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The handler runs on the main looper, so every poll, and the progress and failure
        // callbacks it makes, run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void downloadApk(String fileUrl, String fileName, DownloadListener listener) {
        this.downloadListener = listener;

        try {
            // An older file with the same name is removed before the new download writes to the
            // same Downloads path.
            File file = new File(getDownloadDirectory(), fileName);

            if (file.exists()) {
                file.delete();
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle("应用更新");
            request.setDescription("正在下载新版本");
            // The system notification shows while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            downloadId = downloadManager.enqueue(request);
            isDownloading = true;

            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The receiver is registered only after enqueue returns, so downloadId already holds
            // the new id by the time a broadcast for it can arrive.
            ContextCompat.registerReceiver(context, downloadCompleteReceiver, filter, ContextCompat.RECEIVER_EXPORTED);

            startProgressUpdate();

        } catch (Exception e) {
            // Any exception raised while building or queuing the request is reported once through
            // onError, for example Request rejecting a URL that is not http or https. If it is
            // thrown before the receiver is registered, no polling starts.
            if (listener != null) {
                listener.onError("下载失败: " + e.getMessage());
            }
        }
    }

    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast fires for every finished download, so the id is checked
            // against ours before anything happens.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == downloadId) {
                isDownloading = false;

                // 检查下载状态
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);

                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);

                    // On success the listener gets COLUMN_LOCAL_URI, which is a URI string rather
                    // than a bare file path.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // 下载成功
                        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (downloadListener != null) {
                            downloadListener.onComplete(localUri);
                        }
                    } else {
                        // Any status other than successful gets the same generic message. If the
                        // cursor has no row, no listener call is made, but cleanup still runs.
                        if (downloadListener != null) {
                            downloadListener.onError("下载完成但状态异常");
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

                // This cleanup also removes the polling callback, so no progress is reported after
                // completion.
                unregisterReceivers();
            }
        }
    };

    /**
     * The runnable runs once straight away, then re-posts itself every 500 ms. It stops when
     * isDownloading is false or when it sees a failed status.
     */
    private void startProgressUpdate() {
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isDownloading) {
                    return;
                }

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = null;

                try {
                    cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);

                        // Pending and paused statuses report nothing and simply wait for the next
                        // poll.
                        if (status == DownloadManager.STATUS_RUNNING) {
                            // 获取下载进度
                            long totalSize = cursor.getLong(cursor.getColumnIndex(
                                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            long downloadedSize = cursor.getLong(cursor.getColumnIndex(
                                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                            // DownloadManager reports the total size as -1 until the server sends
                            // a length, and this check also prevents dividing by zero. For
                            // example, 3,000,000 of 12,000,000 bytes gives 25. The multiplication
                            // is done in long.
                            if (totalSize > 0) {
                                int progress = (int) ((downloadedSize * 100) / totalSize);
                                if (downloadListener != null) {
                                    downloadListener.onProgress(progress);
                                }
                            }
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            // Clearing the flag and returning without re-posting ends the loop for
                            // good after a failure.
                            isDownloading = false;
                            if (downloadListener != null) {
                                downloadListener.onError("下载失败");
                            }
                            unregisterReceivers();
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Query errors are only logged, and polling carries on at the next interval.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // The poll is re-posted whatever the status was, so a download that is not
                // running, such as pending or paused, keeps being checked until the flag changes.
                handler.postDelayed(this, 500);
            }
        };

        handler.post(progressRunnable);
    }

    private void unregisterReceivers() {
        try {
            // unregisterReceiver throws when the receiver is not registered. Catching that lets
            // cleanup run more than once, for example from both the poll and cancel.
            context.unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    public void cancelDownload() {
        if (isDownloading) {
            // remove stops the download in DownloadManager and deletes its partial file. The
            // listener gets no callback for a cancel.
            downloadManager.remove(downloadId);
            isDownloading = false;
            unregisterReceivers();
        }
    }

    private File getDownloadDirectory() {

        // This is the same public Downloads folder that setDestinationInExternalPublicDir writes
        // to, so the old-file check looks at the file the download will replace.
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
    }
}
