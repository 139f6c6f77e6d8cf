package com.gartavia.callback;

/**
 * 聚合SDK退出回调
 */
public interface OnAppExitCallBack {
    //渠道SDK要求退出
    void ChannelSDKExit();

    //玩家在退出框里确认退出
    void GameExit();
}
