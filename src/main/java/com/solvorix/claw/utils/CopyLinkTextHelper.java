/*
 * Lazily created singleton that copies text to the clipboard and shows a confirmation toast.
 */
package com.solvorix.claw.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 复制文字到剪贴板并提示
 */
public class CopyLinkTextHelper {

    private static CopyLinkTextHelper instance;
    private final Context context;

    private CopyLinkTextHelper(Context context) {
        // Keeping the application context means an activity passed to getInstance is not retained.
        // Contexts passed after the first call are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized CopyLinkTextHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CopyLinkTextHelper(context);
        }
        return instance;
    }

    public void CopyText(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service, nothing is copied and no toast appears.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("link", text));
            ToastUtils.showToast("复制成功");
        }
    }
}
