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

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIsNewRegister() {
        return isNewRegister;
    }

    public void setIsNewRegister(String isNewRegister) {
        this.isNewRegister = isNewRegister;
    }
}
