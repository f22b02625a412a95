/*
 * A centered, fixed-width dialog that shows download progress as a bar plus percentage text, with
 * an optional tips line. The constructor inflates the layout, sizes the window and binds the
 * views, so the setters work right after construction; each setter skips a view the layout did not
 * provide. The back key and outside touches never dismiss it; the cancel flag only shows a cancel
 * text that forwards clicks to the registered listener.
 */
package com.solvorix.claw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvorix.claw.R;
import com.xuexiang.xutil.display.DensityUtils;

import java.util.Locale;

public class UpgradeProgressDialog extends Dialog {

    /**
     * Formats 45 as "45%"; the doubled percent sign prints a literal one.
     */
    private static final String PROGRESS_FORMAT = "%d%%";

    public interface OnCancelDownloadListener {
        void onCancelDownload();
    }

    private static final float DIALOG_WIDTH_RATIO = 0.72f;

    private final boolean mCancelable;

    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    private TextView mTvTips;

    private OnCancelDownloadListener mCancelDownloadListener;

    public UpgradeProgressDialog(Context context) {
        this(context, false);
    }

    public UpgradeProgressDialog(Context context, boolean cancelable) {
        super(context, R.style.dialog);
        mCancelable = cancelable;
        setContentView(R.layout.dialog_progress);
        initWindow();
        initViews();
    }

    private void initWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window == null) return;

        WindowManager.LayoutParams attributes = window.getAttributes();
        // On a 1080-pixel-wide screen this gives (int)(1080 × 0.72) = 777 pixels, truncated toward
        // zero.
        attributes.width = (int) (DensityUtils.getScreenWidth() * DIALOG_WIDTH_RATIO);
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);

        Drawable decorViewBackground = window.getDecorView().getBackground();
        if (decorViewBackground != null) {
            // Zero alpha hides the decor view's own background, so the window draws nothing of its
            // own around the layout.
            decorViewBackground.setAlpha(0);
        }
    }

    private void initViews() {
        mProgressBar = findViewById(R.id.progress);
        mTvProgress = findViewById(R.id.tv_progress);
        mTvTips = findViewById(R.id.tv_tips);
        TextView tvCancel = findViewById(R.id.tv_cancel_download);
        tvCancel.setVisibility(mCancelable ? View.VISIBLE : View.GONE);
        if (mCancelable) {
            // The listener is read at click time, so setOnCancelDownloadListener may be called
            // after construction.
            tvCancel.setOnClickListener(v -> {
                if (mCancelDownloadListener != null) {
                    mCancelDownloadListener.onCancelDownload();
                }
            });
        }
    }

    public void setTips(CharSequence tips) {
        if (mTvTips != null) {
            mTvTips.setText(tips);
        }
    }

    public void setProgressVisible(int visibility) {
        if (mTvProgress != null) {
            mTvProgress.setVisibility(visibility);
        }
    }

    public void setProgress(int progress) {
        if (mTvProgress != null) {
            // A fixed locale keeps the digits in the same form whatever the device language.
            mTvProgress.setText(String.format(Locale.CHINA, PROGRESS_FORMAT, progress));
        }
        if (mProgressBar != null) {
            // Text and bar take the same value, so a caller passes a percentage for the text to
            // read correctly.
            mProgressBar.setProgress(progress);
        }
    }

    public void setOnCancelDownloadListener(OnCancelDownloadListener listener) {
        this.mCancelDownloadListener = listener;
    }
}
