package com.example.universalsdk.InterFace;

/**
 * 登录结果回调，由接入方传入
 */
public interface UniversalLoginCallback {
    //登录成功
    void LoginSuccess(String account, String token, String userId);

    //退出登录
    void Logout();
}
