/*
 * Builds and shows a permission-explanation dialog pinned to the top of the screen, filling a
 * title from the permission name and a body from its description, and returns it so the caller can
 * dismiss it later. The dialog closes on the back key or a tap outside.
 */
package com.solvorix.claw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvorix.claw.R;

public class DialogWrapper {

    public static Dialog showPermissionTopNoticeDialog(String permissionName, String permissionDescription, Context context) {
        // 获取xml布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_top_permission_notice, null);

        TextView tvNotice = view.findViewById(R.id.tv_notice);
        TextView tvPermissionDesc = view.findViewById(R.id.tv_permission_desc);

        // The title is the name followed by a fixed suffix, so "Camera" becomes "Camera说明：".
        tvNotice.setText(String.format("%s说明：", permissionName));
        tvPermissionDesc.setText(permissionDescription);

        // 设置dialog的主题样式
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_Common_Dialog).create();
        // 物理返回键可关闭dialog
        dialog.setCancelable(true);
        // 设置点击外部可关闭
        dialog.setCanceledOnTouchOutside(true);
        // 显示dialog界面
        dialog.show();
        // 获取窗口参数
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Window settings are applied after show(), once the window exists; width spans the
            // screen and height follows the inflated layout.
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 窗口顶部显示
            dialogWindow.setGravity(Gravity.TOP);
            // 把界面填充给Dialog窗口
            dialogWindow.setContentView(view);
        }
        return dialog;
    }

    public interface OpenWechatSuccessCallback {
        void onWechatOpened();
    }
}
