package com.solvorix.claw.base.utils;

import android.text.TextUtils;

/**
 * getString returns an empty string for a missing token, which counts as logged out.
 */
public class AppUtils {

    /**
     * 已保存 token 即视为已登录
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(MMKVUtils.getString("token"));
    }
}
