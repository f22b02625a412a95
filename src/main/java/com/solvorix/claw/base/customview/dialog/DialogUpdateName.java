/*
 * Shows a dialog for editing a name of at most 12 characters. The constructor prefills an EditText
 * with the given name, focuses it with the cursor at the end, and keeps a count label of the form
 * n/12 in step with every edit. Confirm hands the trimmed text to the listener without closing the
 * dialog, while close dismisses it.
 */
package com.solvorix.claw.base.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solvorix.claw.R;

public class DialogUpdateName extends Dialog implements View.OnClickListener {

    public interface OnItemClickListener {
        void onEnterClick(String name);

    }

    private TextView tvEnter;
    private TextView tv_close;
    String title;

    String name;
    /**
     * Defaults to an empty string, so the three-argument constructor keeps the layout's button
     * text.
     */
    String btnEnter = "";
    private Context context;
    private OnItemClickListener itemClickListener;

    private TextView tvtitle, tvInputCount;

    private EditText etInputName;


    /**
     * name must not be null, because initView reads its length for the counter.
     */
    public DialogUpdateName(Context context, String title, String name) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_update_name);
        this.context = context;
        this.title = title;
        this.name = name;
        setparams();
        initView();
    }

    public DialogUpdateName(Context context, String title, String name, String btnEnter) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_update_name);
        this.context = context;
        this.title = title;
        this.name = name;
        this.btnEnter = btnEnter;
        setparams();
        initView();
    }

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
        tvtitle = findViewById(R.id.tv_title);
        tvtitle.setText(title);
        tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setOnClickListener(this);
        if (!TextUtils.isEmpty(btnEnter)) {
            tvEnter.setText(btnEnter);
        }
        tv_close = findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        tvInputCount = findViewById(R.id.tv_name_count);
        etInputName = findViewById(R.id.et_input_name);
        etInputName.setText(name);
        // Places the cursor after the last character so that typing appends to the name.
        etInputName.setSelection(etInputName.getText().length());
        etInputName.setFocusable(true);
        etInputName.setFocusableInTouchMode(true);
        etInputName.requestFocus();
        // The label starts from the prefilled name's length. For example, a name of three letters
        // shows 3/12.
        tvInputCount.setText(name.length() + "/12");

        etInputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including changes cut short by the length filter, so
                // the label matches the field's length. Deleting one of 5 characters shows 4/12.
                int num = s.length();
                tvInputCount.setText(num + "/" + "12");
            }
        });

        // The filter is installed after the initial setText, so it limits later input only. It
        // blocks typing past 12 characters and truncates inserted text to the space left.
        InputFilter[] filters = {new InputFilter.LengthFilter(12)};
        etInputName.setFilters(filters);
    }

    public DialogUpdateName setListenerButton(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_enter) {
            if (itemClickListener != null) {
                // trim drops leading and trailing spaces, so an entry of only spaces arrives as an
                // empty string. The dialog stays open after the listener is called.
                itemClickListener.onEnterClick(etInputName.getText().toString().trim());
            }
        } else if (v.getId() == R.id.tv_close) {
            dismiss();
        }
    }
}
