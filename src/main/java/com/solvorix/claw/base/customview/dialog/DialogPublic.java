/*
 * Shows a generic confirm dialog with a title, optional body text and up to two buttons. It is
 * sized and made non-cancelable the same way as the other dialogs here. The three constructors
 * differ only in which fields they fill before the shared setparams and initView run, so each
 * field has to be assigned before those calls. Confirm is forwarded to the listener without
 * closing the dialog, while close always dismisses it.
 */
package com.solvorix.claw.base.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvorix.claw.R;

public class DialogPublic extends Dialog implements View.OnClickListener {

    public interface OnItemClickListener {
        void onEnterClick();
    }

    private TextView tv_title, tv_content;
    private TextView tvEnter;
    private TextView tvCancel, tv_close;
    String title;
    String content;
    String btnEnter;
    String btnCancel;
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * When true, initView hides each button whose text is empty. When false, both buttons stay
     * visible whatever their text.
     */
    private boolean showHide = false;

    /**
     * Leaves btnCancel null, so tv_close keeps the text from the layout.
     */
    public DialogPublic(Context context, String title, String content, String btnEnter) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_new_common);
        this.context = context;
        this.title = title;
        this.content = content;
        this.btnEnter = btnEnter;
        setparams();
        initView();
    }

    public DialogPublic(Context context, String title, String content, String btnEnter, String btnCancel) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_new_common);
        this.context = context;
        this.title = title;
        this.content = content;
        this.btnEnter = btnEnter;
        this.btnCancel = btnCancel;
        setparams();
        initView();
    }

    public DialogPublic(Context context, String title, String content, String btnEnter, String btnCancel, boolean showHide) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_new_common);
        this.context = context;
        this.title = title;
        this.content = content;
        this.btnEnter = btnEnter;
        this.btnCancel = btnCancel;
        this.showHide = showHide;
        setparams();
        initView();
    }

    /**
     * Back presses and outside taps cannot close the dialog. The width is 86% of the display
     * width, truncated: 720 px gives 619.2, which is stored as 619.
     */
    private void setparams() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.86);   //宽度设置为屏幕的0.86
        Window dialogWindow = getWindow();
        dialogWindow.setAttributes(p);

        View view = dialogWindow.getDecorView();
        view.getBackground().setAlpha(1);
    }

    private void initView() {
        tvEnter = findViewById(R.id.tv_enter);
        // The text is set even when btnEnter is empty or null, which shows a blank button unless
        // showHide later hides it.
        tvEnter.setText(btnEnter);
        tvEnter.setOnClickListener(this);

        tv_close = findViewById(R.id.tv_close);
        if (!TextUtils.isEmpty(btnCancel)) {
            tv_close.setText(btnCancel);
        }
        tv_close.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_content = findViewById(R.id.tv_content);
        // Empty or null content sets the body to GONE, so it takes no space in the layout.
        if (!TextUtils.isEmpty(content)) {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(content);
        } else {
            tv_content.setVisibility(View.GONE);
        }

        if (showHide) {
            if (TextUtils.isEmpty(btnCancel)) {
                tv_close.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(btnEnter)) {
                tvEnter.setVisibility(View.GONE);
            }
        }

    }

    public DialogPublic setListenerButton(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Confirm leaves the dialog open, so the listener must dismiss it if that is wanted.
        if (v.getId() == R.id.tv_enter) {
            if (itemClickListener != null) {
                itemClickListener.onEnterClick();
            }
        } else if (v.getId() == R.id.tv_close) {
            dismiss();
        }
    }
}
