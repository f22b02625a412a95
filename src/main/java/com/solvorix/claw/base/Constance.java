/*
 * Shared string constants: a log tag, a relative folder name for saved update files, the two
 * agreement page addresses, and path strings that name each screen by module and activity class.
 */
package com.solvorix.claw.base;

public class Constance {
    public static final String TAG = "TAG";
    //文件保存路径
    public final static String saveFileName = "/updateVersion/";

    /**
     * 用户协议
     */
    public static final String USER_XIEYI = "https://api.sample-host.example/protocol/server-protocol";

    /**
     * 隐私协议地址
     */
    public static final String PRIVATE_XIEYI = "https://api.sample-host.example/protocol/private-protocol";
    /**
     * webview
     */
    public static final String ACTIVITY_WEBVIEW = "/web/LoanWebActivity";

    /**
     * 首页
     */
    public static final String ACTIVITY_URL_MAIN = "/app/MainActivity";

    /**
     * 登录
     */
    public static final String ACTIVITY_URL_LOG_IN = "/login/LoginActivity";
    /**
     * Path for the choose-login screen, kept in the same login module as the plain login path
     * above.
     */
    public static final String ACTIVITY_URL_CHOOSE_LOG_IN = "/login/ChooseLoginActivity";

    /**
     * agent chat界面
     */
    public static final String ACTIVITY_URL_AGENT_CHAT = "/agent/AgentChatActivity";

    /**
     * 设置
     */
    public static final String ACTIVITY_SETTING = "/mine/SettingActivity";

    /**
     * 关于我们
     */
    public static final String ACTIVITY_ABOUT_US = "/mine/AboutUsActivity";

    /**
     * 会员界面
     */
    public static final String ACTIVITY_MEMBER = "/mine/MemberActivity";

    /**
     * ai chat界面
     */
    public static final String ACTIVITY_URL_AI_CHAT = "/ai/AiChatActivity";
}
