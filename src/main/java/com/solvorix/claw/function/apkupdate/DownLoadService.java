/*
 * Downloads an APK into the app's external files directory and drives the UI around it: a progress
 * dialog while loading, then a result callback and an install launch. downLoad first fixes the
 * target path, then hands the URL to DownLoadUtils with an internal DownLoadListener. That
 * listener shows the dialog on start, forwards progress through a main-looper handler, and on
 * finish or failure dismisses the dialog and notifies the optional MyListener. The observer given
 * to the download only turns the stream's result or error into the listener's finish or fail
 * calls.
 */
package com.solvorix.claw.function.apkupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solvorix.claw.base.retrofitwithrxjava.net.Env;
import com.solvorix.claw.base.utils.LogUtils;
import com.solvorix.claw.dialog.UpgradeProgressDialog;
import com.solvorix.claw.utils.APKVersionCodeUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class DownLoadService {

    private static final String APK_NAME = "/product.apk";
    private static final String APK_DIR = "/solvorix/";
    /**
     * Message code private to this class's handler; only its arg1 carries data.
     */
    private static final int MSG_UPDATE_PROGRESS = 1166;


    private final Context context;
    private String apkPath = "";
    private UpgradeProgressDialog mDialogUpgradeProgress;


    public DownLoadService(Context context) {
        this.context = context;
    }

    public void downLoad(String url) {
        // The path must be set before the download starts, since writeFile and installApk both
        // read apkPath.
        initApkPath();
        startDownload(url);
    }

    private void initApkPath() {
        File appDir = context.getExternalFilesDir(APK_DIR);
        if (appDir != null && !appDir.exists()) {
            appDir.mkdirs();
        }
        // If the external directory is unavailable the path stays empty.
        apkPath = appDir != null ? appDir.getAbsolutePath() + APK_NAME : "";
    }

    private void startDownload(String url) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(Env.getDomain(), mDownLoadListener);
        downLoadUtils.download(url, apkPath, new Observer<Object>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // onNext arrives only after writeFile has finished in doOnNext, so the file is
                // complete when install runs.
                mDownLoadListener.onFinishDownload();
            }


            @Override
            public void onError(Throwable e) {
                // Network errors and IOExceptions from writing the file both land here.
                mDownLoadListener.onFail(e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MSG_UPDATE_PROGRESS) {
            if (mDialogUpgradeProgress != null) {
                mDialogUpgradeProgress.setProgress(msg.arg1);
            }
        }
        return true;
    });
    private final DownLoadListener mDownLoadListener = new DownLoadListener() {

        @Override
        public void onStartDownload() {
            LogUtils.e("开始下载");
            showProgressDialog();
        }

        @Override
        public void onProgress(int progress) {
            LogUtils.e("下载进度" + progress);
            // arg1 carries the value; posting to the main looper keeps dialog updates on the UI
            // thread whichever thread reports progress.
            handler.obtainMessage(MSG_UPDATE_PROGRESS, progress, 0).sendToTarget();
        }

        @Override
        public void onFinishDownload() {
            LogUtils.e("下载完成");
            dismissProgressDialog();
            notifySuccess();
            installApk();
        }

        @Override
        public void onFail(String errorInfo) {
            LogUtils.e("下载失败: " + errorInfo);
            dismissProgressDialog();
            notifyFail();
        }
    };

    private void showProgressDialog() {
        if (mDialogUpgradeProgress == null) {
            // Created lazily and reused, so repeated downloads through one instance share a
            // dialog.
            mDialogUpgradeProgress = new UpgradeProgressDialog(context);
        }
        mDialogUpgradeProgress.show();
    }

    private void dismissProgressDialog() {
        if (mDialogUpgradeProgress != null) {
            mDialogUpgradeProgress.dismiss();
        }
    }

    private MyListener myListener;

    private void notifySuccess() {
        if (null != myListener) {
            myListener.onSuccess();
        }
    }

    private void notifyFail() {
        if (null != myListener) {
            myListener.onFail();
        }
    }

    private void installApk() {
        Intent intent = APKVersionCodeUtils.getInstallAppIntent(new File(apkPath));
        context.getApplicationContext().startActivity(intent);
    }

    public void setMyListener(MyListener listener) {
        myListener = listener;
    }

    public interface MyListener {

        void onSuccess();

        void onFail();
    }
}
