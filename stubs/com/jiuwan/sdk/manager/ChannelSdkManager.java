// Stand-in for the jiuwan host framework's ChannelSdkManager (com.jiuwan.sdk.manager): not the real SDK;
// it hands the plug-in's login and pay results to the listener the game set, and nothing else.
package com.jiuwan.sdk.manager;

import android.util.Log;

import com.jiuwan.sdk.callback.ChannelResultListener;

public class ChannelSdkManager {
    private static ChannelSdkManager instance;

    private volatile ChannelResultListener listener;

    public static synchronized ChannelSdkManager getInstance() {
        if (instance == null) {
            instance = new ChannelSdkManager();
        }
        return instance;
    }

    public void setListener(ChannelResultListener listener) {
        this.listener = listener;
    }

    /** code 1: logged in, 2: failed. */
    public void onChannelLogined(int code, String msg, Object data) {
        deliver("login", code, msg, data);
    }

    /** code 1: paid, 2: failed. */
    public void onChannelPay(int code, String msg, Object data) {
        deliver("pay", code, msg, data);
    }

    private void deliver(String kind, int code, String msg, Object data) {
        ChannelResultListener l = listener;
        if (l == null) {
            Log.d("ChannelSdkManager", "no listener for " + kind + " " + code + " " + msg);
            return;
        }
        l.onResult(kind, code, msg, data);
    }
}
