package com.solvorix.claw.base.utils;

/**
 * Delegates to the utilcode library's ConvertUtils, named in full because it shares this simple
 * name.
 */
public class ConvertUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(float dpValue) {
        return com.blankj.utilcode.util.ConvertUtils.dp2px(dpValue);
    }
}
