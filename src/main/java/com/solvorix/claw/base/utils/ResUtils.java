/*
 * Resolves strings and colors from resource IDs, either through the shared context returned by
 * ContextUtils.getContext() or through a supplied Context. Colors are read with the current theme.
 * It also sets an EditText hint whose size is fixed with a span independently of the text size.
 */
package com.solvorix.claw.base.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

/**
 * 资源管理处理经常用到的一些
 */
public class ResUtils {

    public static String getString(int resID) {
        return ContextUtils.getContext().getResources().getString(resID);
    }

    public static int getColor(int resID) {
        // The Resources.getColor overload that takes a Theme needs API 23 or later, and it
        // resolves theme-dependent color resources.
        return ContextUtils.getContext().getResources().getColor(resID, ContextUtils.getContext().getTheme());
    }

    public static int getColor(Context context, int resID) {
        return context.getResources().getColor(resID, context.getTheme());
    }


    /**
     * 对 hint  设置字号
     *
     * @param content   hint
     * @param editText  editText
     * @param textSizeP textSize 单位是dp
     */
    public static void setEditTextHint(CharSequence content, EditText editText, int textSizeP) {
        // A null or empty hint returns early and leaves the existing hint in place.
        if (content == null || content.length() == 0) {
            return;
        }
        SpannableString ss = new SpannableString(content);
        // The true flag makes the size count in density-independent pixels rather than raw pixels.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSizeP, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }
}
