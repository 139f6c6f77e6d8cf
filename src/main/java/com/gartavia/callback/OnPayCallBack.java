/*
 * doJuHePay passes the order id on success; on failure it passes the server status, message and CP
 * order id.
 */
package com.gartavia.callback;

/**
 * 聚合SDK支付回调
 */
public interface OnPayCallBack {
    void onPaySuccess(String result);

    void onPayFailed(String errCode, String msg, String extra);
}
