/*
 * Saved account record of name, password and last login time, with a natural order that puts newer
 * logins first.
 */
package com.example.universalsdk.Mapper;

/**
 * 本地保存的账号记录，排序时最近登录的在前
 */
public class StoreUserInfoMapper implements Comparable<StoreUserInfoMapper> {
    //账号
    private String username;
    //密码
    private String password;
    //最近登录时间（毫秒）
    private long logintime;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLogintime() {
        return logintime;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }

    /**
     * Long.compare has its arguments swapped, so times 200 and 100 give -1 for the 200 record,
     * which sorts first; equal times compare as 0.
     */
    @Override
    public int compareTo(StoreUserInfoMapper o) {
        //登录时间越晚越靠前
        return Long.compare(o.logintime, logintime);
    }
}
