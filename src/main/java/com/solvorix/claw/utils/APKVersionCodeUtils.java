/*
 * Builds an intent that hands an APK file to the package installer.
 */
package com.solvorix.claw.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.solvorix.claw.MyApplication;

import java.io.File;

public class APKVersionCodeUtils {

    /**
     * 安装 apk 的 Intent（经 FileProvider 授权读取，可从 Application 启动）
     */
    public static Intent getInstallAppIntent(File apk) {
        Context context = MyApplication.getContext();
        // The authority must match a FileProvider declared as the package name plus .fileprovider,
        // and the file must lie under that provider's configured paths. Otherwise getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
