/*
 * doJuHeInit calls onInitSuccess with an empty JSONObject, or onInitFailed with code "0".
 */
package com.gartavia.callback;

import org.json.JSONObject;

/**
 * 聚合SDK初始化回调
 */
public interface OnInitCallBack {
    void onInitSuccess(JSONObject result);

    void onInitFailed(String code, String msg, String extra);
}
