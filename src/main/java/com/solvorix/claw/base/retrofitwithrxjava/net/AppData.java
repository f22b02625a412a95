/*
 * Holds a fixed environment switch plus URL fragments and file names used across the app.
 */
package com.solvorix.claw.base.retrofitwithrxjava.net;

public class AppData {
    /**
     * 获取当前环境
     * true ：测试环境
     * false：正式环境
     */
    public static boolean getDebugStatus() {
        // This always returns false, so Env always returns the production domains.
        return false;
    }

    public static final String apiOrderWebUrl = "&isVerify=";


    public static final String REPAY_URL = "#/bill/index";

    public static final String BORROW_URL = "/#/lend/list";

    public static final String saveFileName = "/updateVersion/";
    public static final String apkName = "caofangge.apk";
}
