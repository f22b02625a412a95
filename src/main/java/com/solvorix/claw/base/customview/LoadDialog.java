/*
 * Loading dialog whose constructor takes the layout, text view and image view ids, so subclasses
 * can supply their own layout. The static show and dismiss track one shared instance in
 * loadDialog. A second show while it is visible only updates its message, and dismiss clears the
 * reference. onStart starts the image's drawable when it is animatable.
 */
package com.solvorix.claw.base.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvorix.claw.R;

/**
 * 加载框：静态 show/dismiss 管理当前显示的一个；CustomProgress 复用同一实现
 */
public class LoadDialog extends Dialog {

    private static LoadDialog loadDialog;

    private final TextView textView;
    private final ImageView imageView;

    LoadDialog(Context context, int theme, int layoutId, int textId, int imageId, CharSequence message) {
        super(context, theme);
        setContentView(layoutId);
        textView = findViewById(textId);
        imageView = findViewById(imageId);
        setCanceledOnTouchOutside(false);
        setMessage(message);
    }

    private void setMessage(CharSequence message) {
        textView.setText(message);
        // An empty or null message hides the text view, leaving only the image.
        textView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animatable drawables do not run by themselves, so the spinner is started each time the
        // dialog starts.
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public static void show(Context context, String message) {
        // If the tracked dialog is already visible, it is reused instead of stacking a second one.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.setMessage(message);
            return;
        }
        loadDialog = new LoadDialog(context, R.style.dialog, R.layout.zzz_dialog_loading, R.id.tvLoad, R.id.iv_loading, message);
        loadDialog.show();
    }

    public static void dismiss(Context context) {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        // Cleared even when not showing, so the next show builds a fresh dialog with the new
        // Context.
        loadDialog = null;
    }
}
