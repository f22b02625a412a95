/*
 * Holds the token and user info of a login. It has no setters, so its fields are filled only by
 * reflection, as in JSON parsing.
 */
package com.solvorix.claw.login.bean;

import com.solvorix.claw.chat.bean.UserInfoBeans;

/**
 * 登录结果（userInfo/login 的 data）
 */
public class LoginResultBean {

    private String token;
    private UserInfoBeans userInfo;

    public String getToken() {
        return token;
    }

    public UserInfoBeans getUserInfo() {
        return userInfo;
    }
}
