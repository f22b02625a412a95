/*
 * Shows short centered messages and temporary top banners. Plain messages go through a shared
 * toast slot. A second slot holds an updatable toast with its text view, and a third holds a
 * blocking dialog with its text view. These slots are reused across calls, so repeated calls
 * change the text instead of stacking new windows. A single main-looper handler holds the delayed
 * dismiss tasks, each tagged with the widget it hides, so a later call can cancel an earlier
 * pending dismiss. The top banners are separate popup windows, each closed by its own 3-second
 * timer.
 */
package com.solvorix.claw.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.HandlerCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.solvorix.claw.R;
import com.solvorix.claw.base.utils.ConvertUtils;

/**
 * 用于公共提示
 * ps:(中间提示、可更新、可居中阻塞等）
 */
public class ToastUtils {
    /**
     * Taken from the application, so this static field does not hold on to any activity.
     */
    private static Context context = LeoUtils.getApplication().getApplicationContext();
    /**
     * Shared by showToastNormal and showToast; each of them cancels whatever toast is stored here
     * before storing a new one, so only the latest message stays on screen.
     */
    private static Toast toast = null;
    /**
     * Built lazily by showOrUpdateSmallCenterToast and cleared together with progressTextView when
     * its auto-dismiss runs.
     */
    private static Toast progressToast = null;
    private static TextView progressTextView = null;
    /**
     * Bound to the activity passed on the call that created it; later calls reuse it even when
     * they pass a different activity, until the auto-dismiss path sets it back to null.
     */
    private static Dialog progressDialog = null;
    private static TextView progressDialogTextView = null;
    // 自动隐藏的计时，以所隐藏的 toast / dialog 为标记，后一次调用先取消前一次的
    private static final Handler dismissHandler = new Handler(Looper.getMainLooper());

    /**
     * 将toast抽成工具类
     *
     * @param msg 显示的信息
     */
    public static void showToastNormal(String msg) {
        // Both branches create a fresh centered short toast; the else branch first cancels the
        // previous one so messages replace each other.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            toast.cancel();
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 将toast抽成工具类--》屏幕中间
     */
    public static void showToast(String msg) {
        // Uses the icon-and-text layout with the icon hidden, shown centered for the long
        // duration.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_views, null);
        ImageView iconView = view.findViewById(R.id.toast_image);
        iconView.setVisibility(View.GONE);
        TextView text = view.findViewById(R.id.toast_text);
        text.setText(msg);
        if (toast != null) {
            toast.cancel();
        }

        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }

    /**
     * 屏幕中间，自定义Toast
     */
    public static void showCustomToastCenter(String msg, boolean showLogo) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView text = view.findViewById(R.id.custom_toast_text);
        ImageView logoImage = view.findViewById(R.id.iv_logo);
        if (showLogo) {
            logoImage.setVisibility(View.VISIBLE);
        } else {
            logoImage.setVisibility(View.GONE);
        }
        text.setText(msg);
        // Kept in a local variable, not the shared field, so these toasts are never cancelled by
        // other calls and can overlap.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0); // 设置为中间
        toast.show();
    }

    /**
     * 屏幕中间，自定义Toast
     */
    public static void showCustomToastCenter(String msg) {
        // Same small layout as the updatable toast, but a new short toast is made on every call.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast_small, null);
        TextView text = view.findViewById(R.id.custom_toast_text);
        text.setText(msg);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0); // 设置为中间
        toast.show();
    }

    /**
     * 屏幕中间，非阻塞（可不关闭，更新文案显示）
     *
     * @param msg          提示文案
     * @param autoDismiss  是否需要自动隐藏
     */
    public static void showOrUpdateSmallCenterToast(String msg, boolean autoDismiss) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The first call builds the toast; later calls only swap the text and show it again.
        if (progressToast == null) {
            View view = inflater.inflate(R.layout.custom_toast_small, null);
            progressTextView = view.findViewById(R.id.custom_toast_text);
            progressToast = new Toast(context);
            progressToast.setDuration(Toast.LENGTH_SHORT);
            progressToast.setView(view);
            progressToast.setGravity(Gravity.CENTER, 0, 0);
        }
        if (progressTextView != null) {
            progressTextView.setText(msg);
        }
        if (progressToast != null) {
            progressToast.show();
        }
        // Drops any pending dismiss tagged with this toast, so each call restarts the 600 ms
        // window. For example, calls at 0 ms and 400 ms with autoDismiss true end with the cancel
        // at 1000 ms. A call with autoDismiss false also removes a pending dismiss.
        dismissHandler.removeCallbacksAndMessages(progressToast);
        if (autoDismiss && progressToast != null) {
            HandlerCompat.postDelayed(dismissHandler, () -> {
                try {
                    if (progressToast != null) {
                        progressToast.cancel();
                    }
                } catch (Exception ignore) {
                } finally {
                    // Runs even if cancel throws, so the next call always builds a fresh toast and
                    // text view.
                    progressToast = null;
                    progressTextView = null;
                }
            }, progressToast, 600);
        }
    }

    /**
     * 屏幕中间，阻塞（不可点击屏幕内容），可不关闭，更新文案显示
     *
     * @param activity     activity
     * @param message      文案
     * @param autoDismiss  是否需要自动隐藏
     */
    public static void showOrUpdateBlockingSmallCenterDialog(Activity activity, String message, boolean autoDismiss) {
        // Returns silently for a null or finishing activity, so no dialog is attached to it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Everything runs on the UI thread because the dialog is created and shown here, which
        // lets callers use this from any thread.
        activity.runOnUiThread(() -> {
            if (progressDialog == null) {
                View view = LayoutInflater.from(activity).inflate(R.layout.custom_toast_small, null);
                progressDialogTextView = view.findViewById(R.id.custom_toast_text);
                progressDialog = new Dialog(activity);
                // Together with the next line, neither the back key nor a touch outside closes the
                // dialog, which keeps the screen blocked.
                progressDialog.setCancelable(false);//不可手动取消
                progressDialog.setCanceledOnTouchOutside(false);//点击外部不可取消
                progressDialog.setContentView(view);
                Window window = progressDialog.getWindow();
                if (window != null) {
                    // A transparent window background, so only the small layout is visible.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
            if (progressDialogTextView != null) {
                progressDialogTextView.setText(message);
            }
            // Shows only when not already showing; an update just changes the text of the visible
            // dialog.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            // Cancels any earlier pending dismiss for this dialog, restarting the 600 ms delay as
            // with the toast.
            dismissHandler.removeCallbacksAndMessages(progressDialog);
            if (autoDismiss && progressDialog != null && progressDialog.isShowing()) {
                HandlerCompat.postDelayed(dismissHandler, () -> {
                    try {
                        // Skips dismiss when the activity is finishing or destroyed, but the
                        // finally block still clears both fields, so the next call creates a new
                        // dialog. In this class the dialog is only hidden through this path.
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception ignore) {
                    } finally {
                        progressDialog = null;
                        progressDialogTextView = null;
                    }
                }, progressDialog, 600);
            }
        });
    }

    /**
     * 作品上传提示
     */
    public static void showCustomToast(Activity activity, String imgUrl) {
        // 1. 获取自定义布局
        View popupView = LayoutInflater.from(activity).inflate(R.layout.upload_work_toast, null);

        // 2. 获取屏幕宽度
        DisplayMetrics metrics = new DisplayMetrics();
        // Popup width is 95% of the screen width, truncated; on a 1080 px wide screen that is 1026
        // px.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = (int) (metrics.widthPixels * 0.95);

        // 3. 设置固定高度 118dp
        int fixedHeightPx = ConvertUtils.dp2px(118);

        // 4. 创建 PopupWindow
        PopupWindow popupWindow = new PopupWindow(
                popupView,
                screenWidth,
                fixedHeightPx
        );
        // Not focusable, so the activity underneath keeps focus and key input while the banner is
        // up.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 加载作品图片
        ShapeableImageView pictureView = popupView.findViewById(R.id.iv_picture);
        // Glide loads the image asynchronously, tied to the activity's lifecycle.
        Glide.with(activity).load(imgUrl).into(pictureView);

        // 5. 显示在屏幕顶部中央
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);

        // 6. 3秒后自动关闭
        new Handler().postDelayed(popupWindow::dismiss, 3000);
    }

    /**
     * 获取香蕉
     */
    public static void showGetBananaToast(Activity activity, int bananaCount) {
        // 1. 获取自定义布局
        View popupView = LayoutInflater.from(activity).inflate(R.layout.get_banana_toast, null);

        // 2. 获取屏幕宽度
        DisplayMetrics metrics = new DisplayMetrics();
        // Width here is 90% of the screen; on a 1080 px screen that is 972 px.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = (int) (metrics.widthPixels * 0.9);

        // 3. 设置固定高度 90dp
        int fixedHeightPx = ConvertUtils.dp2px(90);

        // 4. 创建 PopupWindow
        PopupWindow popupWindow = new PopupWindow(
                popupView,
                screenWidth,
                fixedHeightPx
        );
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The count is concatenated into a fixed sentence, so any int, including zero or negative
        // values, is shown as is.
        TextView contentTv = popupView.findViewById(R.id.tv_content);
        contentTv.setText("恭喜您今日登录领取" + bananaCount + "蕉蕉🍌");

        // 5. 显示在屏幕顶部中央
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);

        // 6. 3秒后自动关闭
        new Handler().postDelayed(popupWindow::dismiss, 3000);
    }

    /**
     * A callback type with a single no-argument method.
     */
    public interface onItemClickListener {
        public void onItemClick();
    }
}
