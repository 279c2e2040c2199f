/*
 * Holds the logged-in user's identity fields for reading through getters. Every field starts as an
 * empty string, so a freshly built instance returns "" rather than null. Only isNewRegister can be
 * changed after construction.
 */
package com.prisavan.bean;

/**
 * 登录用户信息（common prefs 的 "userInfo"）；未登录时各字段为空串
 */
public class UserInfo {
    private String uid = "";
    private String sessionid = "";
    private String nickname = "";
    private String username = "";
    private String tel = "";
    private String isNewRegister = "";

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getTel() {
        return tel;
    }

    public String getIsNewRegister() {
        return isNewRegister;
    }

    public void setIsNewRegister(String isNewRegister) {
        this.isNewRegister = isNewRegister;
    }
}
