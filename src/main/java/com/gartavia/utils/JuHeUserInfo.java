/*
 * Holds one process-wide login. JuHeSdk writes id and token on login success, reads them for
 * payment and role reports, and sets both to null on logout. Both getters return null before the
 * first login.
 */
package com.gartavia.utils;

/**
 * 当前登录用户，登录成功时填入，注销时清空
 */
public class JuHeUserInfo {
    private static JuHeUserInfo instance;

    private String juhe_userid;
    private String juhe_token;

    public static synchronized JuHeUserInfo getInstance() {
        if (instance == null) {
            instance = new JuHeUserInfo();
        }
        return instance;
    }

    private JuHeUserInfo() {
    }

    public String getJuhe_userid() {
        return juhe_userid;
    }

    public void setJuhe_userid(String juhe_userid) {
        this.juhe_userid = juhe_userid;
    }

    public String getJuhe_token() {
        return juhe_token;
    }

    public void setJuhe_token(String juhe_token) {
        this.juhe_token = juhe_token;
    }
}
