// Stand-in for the jiuwan host framework's result delivery: not the real SDK; the one listener the
// example game sets on ChannelSdkManager and ChannelListenerContainer to receive what the plug-in reports.
package com.jiuwan.sdk.callback;

public interface ChannelResultListener {
    /**
     * @param kind "login" (ChannelSdkManager.onChannelLogined), "pay" (ChannelSdkManager.onChannelPay)
     *             or "result" (ChannelListenerContainer.onResult)
     */
    void onResult(String kind, int code, String msg, Object data);
}
