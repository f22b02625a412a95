/*
 * Read-only user profile holder; without setters, its fields are filled only from parsed
 * responses.
 */
package com.solvorix.claw.chat.bean;

/**
 * 用户信息（userInfo/getUserProfileInfo 的 data，也是登录结果中的 userInfo）
 */
public class UserInfoBeans {

    private String id;
    private String phone;
    private String nickname;
    /**
     * A missing memberStatus reads as 0, while memberExpireTime and userPoint stay strings exactly
     * as parsed.
     */
    private int memberStatus;
    private String memberExpireTime;
    private String userPoint;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public String getMemberExpireTime() {
        return memberExpireTime;
    }

    public String getUserPoint() {
        return userPoint;
    }
}
