/*
 * Shows a modal agreement dialog at login. The constructor inflates the layout, sizes the window
 * and builds one long text in which four bracketed agreement titles are clickable spans, each
 * opening CommonWebActivity with a page address and a title. The enter and close buttons only
 * forward to the OnItemClickListener and neither dismisses the dialog, so the caller decides when
 * it closes. After layout, the scroll area holding the text is capped in height.
 */
package com.solvorix.claw.base.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvorix.claw.R;
import com.solvorix.claw.base.utils.SpannableStringUtils;
import com.solvorix.claw.web.CommonWebActivity;

public class DialogLoginUrl extends Dialog implements View.OnClickListener {


    private TextView tvTitle, tvEnter, tv_close, tvUserXieyi;
    private Context context;
    private OnItemClickListener itemClickListener;

    public DialogLoginUrl(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_login_url);
        this.context = context;
        setparams();
        initView();
    }

    /**
     * Back presses and outside touches are both disabled, so the dialog can only be left through
     * the listener. The width is 86% of the display width, truncated: a 1080 px display gives
     * 928.8, which is stored as 928. An alpha of 1 out of 255 leaves the decor background almost
     * fully transparent.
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
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(context.getString(R.string.app_name) + "服务协议和隐私协议");

        tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setOnClickListener(this);
        tv_close = findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        tvUserXieyi = findViewById(R.id.tv_rule);
        tvUserXieyi.setOnClickListener(this);
        int textColor = Color.parseColor("#0167FF");

        // setBold and setClickSpan are called right after each bracketed title is appended. The
        // service title and the privacy title each appear twice, each time with the same pair of
        // click and draw handlers.
        tvUserXieyi.setText(SpannableStringUtils.getBuilder("感谢您使用" + context.getString(R.string.app_name) + "，本软件属于AI智能生成类应用，将为您提供文本、图片、音频、视频等内容的自动生成功能。为了更好地保障您的个人权益，在正式开启使用服务前，请您审慎阅读").append("《" + context.getString(R.string.login_agreement_service) + "》").setBold()
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the highlight colour stops the press highlight from tinting the
                        // tapped title.
                        if (view instanceof TextView) {
                            ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                        }
                        // The web screen gets its page through the url and title extras.
                        // startActivity is called on the constructor's context, while the Intent's
                        // target is built from getContext(), the dialog's own context.
                        context.startActivity(new Intent(getContext(), CommonWebActivity.class)
                                .putExtra("url", "https://api.example/protocol/server-protocol")
                                .putExtra("title", context.getString(R.string.login_agreement_service)));
                    }


                    // Called whenever the span is drawn. It removes the underline and applies the
                    // fixed blue, so the titles look like coloured text rather than default links.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(textColor);       //设置颜色
                    }
                }).append("、").append("《" + context.getString(R.string.login_agreement_privacy) + "》")
                .setBold()
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (view instanceof TextView) {
                            ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                        }
                        context.startActivity(new Intent(getContext(), CommonWebActivity.class)
                                .putExtra("url", "https://api.example/protocol/private-protocol")
                                .putExtra("title", context.getString(R.string.login_agreement_privacy)));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(textColor);       //设置颜色
                    }
                }).append("，以便了解我们为您提供的服务内容及形式、使用本服务需遵守的规范，同时了解我们如何收集、使用、存储、保存及保护、对外提供您的个人信息以及您如何向我们行使您的法定权利。\n\n如您同意")
                .append("《" + context.getString(R.string.login_agreement_service) + "》").setBold()
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (view instanceof TextView) {
                            ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                        }
                        context.startActivity(new Intent(getContext(), CommonWebActivity.class)
                                .putExtra("url", "https://api.example/protocol/server-protocol")
                                .putExtra("title", context.getString(R.string.login_agreement_service)));
                    }


                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(textColor);       //设置颜色
                    }
                })

                .append("与").append("《" + context.getString(R.string.login_agreement_privacy) + "》")
                .setBold()
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (view instanceof TextView) {
                            ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                        }
                        context.startActivity(new Intent(getContext(), CommonWebActivity.class)
                                .putExtra("url", "https://api.example/protocol/private-protocol")
                                .putExtra("title", context.getString(R.string.login_agreement_privacy)));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(textColor);       //设置颜色
                    }
                }).append("，请点击“同意”开始使用" + context.getString(R.string.app_name) + "，我们会尽全力保护您的个人信息安全。").create());
        // Without LinkMovementMethod, the ClickableSpans in the text would never receive taps.
        tvUserXieyi.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView scrollView = findViewById(R.id.scroll_rule);

        // Cap the agreement area at dp_350, otherwise let it wrap its content
        scrollView.post(() -> {
            // Runs after the ScrollView has been laid out, so getHeight returns the measured
            // height rather than 0. Adding 0.5 before the cast rounds the pixel size to the
            // nearest whole pixel: 700.4 gives 700 and 700.6 gives 701. A taller view is pinned to
            // that cap so the text scrolls inside it.
            float maxHeightPx = context.getResources().getDimension(R.dimen.dp_350);
            int maxHeight = (int) (maxHeightPx + 0.5f);
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            int height = scrollView.getHeight();
            if (height > maxHeight) {
                layoutParams.height = maxHeight;
                scrollView.setLayoutParams(layoutParams);
            } else {
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                scrollView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Chainable setter. Until it is called, taps on enter and close do nothing.
     */
    public DialogLoginUrl setListenerButton(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public interface OnItemClickListener {
        void onEnterClick();

        void onCancelClick();
    }

    /**
     * Only tv_enter and tv_close are acted on, and the dialog stays open after either one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_enter) {
            if (itemClickListener != null) {
                itemClickListener.onEnterClick();
            }
        } else if (v.getId() == R.id.tv_close) {
            if (itemClickListener != null) {
                itemClickListener.onCancelClick();
            }
        }
    }
}
