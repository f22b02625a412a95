package com.solvorix.claw.base.utils;

import com.blankj.utilcode.util.SpanUtils;

/**
 * Returns a new SpanUtils on each call, so separate builders share no state.
 */
public class SpannableStringUtils {

    /**
     * 链式构建富文本：append / setBold / setClickSpan 作用于最后追加的一段，create 生成结果
     */
    public static SpanUtils getBuilder(CharSequence text) {
        return new SpanUtils().append(text);
    }
}
