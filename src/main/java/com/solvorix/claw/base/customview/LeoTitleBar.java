/*
 * Inflates the toolbar layout into itself and exposes the title text and left button views; it
 * sets no text or click handling of its own.
 */
package com.solvorix.claw.base.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvorix.claw.R;

/**
 * 标题栏：左侧返回按钮（点击事件由页面设置）和居中标题
 */
public class LeoTitleBar extends FrameLayout {
    public final TextView txt_title;
    public final ImageView bar_left_btn;

    public LeoTitleBar(Context context) {
        // Used when the bar is created in code; there are no XML attributes.
        this(context, null);
    }

    public LeoTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this FrameLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.zzz_myview_layout_toolbar, this, true);
        txt_title = findViewById(R.id.txt_title);
        bar_left_btn = findViewById(R.id.bar_left_btn);
    }
}
