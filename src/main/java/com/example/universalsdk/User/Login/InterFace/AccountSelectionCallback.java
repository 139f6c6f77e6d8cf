/*
 * Callback through which an account list hands over the chosen account and its password.
 */
package com.example.universalsdk.User.Login.InterFace;

/**
 * 账号列表中选中一个账号（删除最后一个账号时传空字符串）
 */
public interface AccountSelectionCallback {
    void selectAccount(String account, String pass);
}
