/*
 * Shows a bottom-anchored, full-width dialog for picking an environment. The constructor sets the
 * window layout, while the content view and click wiring wait for onCreate, which runs on the
 * first show. Two of the five rows report to the registered listener before the dialog closes, and
 * every row dismisses the dialog.
 */
package com.solvorix.claw.base.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvorix.claw.R;

public class DialogChangeEnv extends Dialog implements View.OnClickListener {

    public interface OnItemClickListener {
        void onFormalOnClick();

        void onTestOnClick();

        void closeDialog();
    }

    private OnItemClickListener itemClickListener;

    private Context context;

    public DialogChangeEnv(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        init();
    }

    /**
     * Runs from the constructor, before onCreate. Clearing the decor view padding lets the
     * MATCH_PARENT width reach the window edges, and the gravity pins the dialog to the bottom
     * centre.
     */
    private void init() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_env);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_formal).setOnClickListener(this);
        findViewById(R.id.tv_dev).setOnClickListener(this);
        findViewById(R.id.tv_test2).setOnClickListener(this);
        findViewById(R.id.tv_test).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }


    /**
     * Returns this so it can be chained after the constructor. If no listener is set, the rows
     * still dismiss the dialog but report nothing.
     */
    public DialogChangeEnv setListenerButton(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }


    @Override
    public void onClick(View v) {
        // The listener is called before dismiss, so its code runs while the dialog is still
        // showing. tv_dev, tv_test2 and tv_cancel only dismiss.
        if (v.getId() == R.id.tv_formal) {
            if (itemClickListener != null) {
                itemClickListener.onFormalOnClick();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_dev) {
            dismiss();
        } else if (v.getId() == R.id.tv_test2) {
            dismiss();
        } else if (v.getId() == R.id.tv_test) {
            if (itemClickListener != null) {
                itemClickListener.onTestOnClick();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }

}
