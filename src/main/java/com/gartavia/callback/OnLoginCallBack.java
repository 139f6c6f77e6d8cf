/*
 * doJuHeLogin passes the JuHeUserInfo singleton on success and the string "logout" to
 * onLogoutSuccess.
 */
package com.gartavia.callback;

import com.gartavia.utils.JuHeUserInfo;

/**
 * 聚合SDK登录回调，用户中心里的注销也从这里通知
 */
public interface OnLoginCallBack {
    void onLoginSuccess(JuHeUserInfo userInfo);

    void onLoginFailed(String code, String msg, String extra);

    void onLogoutSuccess(String result);
}
