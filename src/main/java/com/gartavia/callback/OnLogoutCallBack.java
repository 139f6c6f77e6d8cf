/*
 * doJuHeLogout invokes onLogoutSuccess with "logout" through runOnUi.
 */
package com.gartavia.callback;

/**
 * 聚合SDK注销回调
 */
public interface OnLogoutCallBack {
    void onLogoutSuccess(String result);

    void onLogoutFailed(String result);
}
