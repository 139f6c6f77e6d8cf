// Stand-in for the jiuwan host framework's ChannelListenerContainer (com.jiuwan.sdk.wrapper): not the real
// SDK; it hands the plug-in's other results (e.g. 10 logout, 8 logout failed) to the listener the game set.
package com.jiuwan.sdk.wrapper;

import android.util.Log;

import com.jiuwan.sdk.callback.ChannelResultListener;

public class ChannelListenerContainer {
    private static ChannelListenerContainer instance;

    private volatile ChannelResultListener listener;

    public static synchronized ChannelListenerContainer getInstance() {
        if (instance == null) {
            instance = new ChannelListenerContainer();
        }
        return instance;
    }

    public void setListener(ChannelResultListener listener) {
        this.listener = listener;
    }

    public void onResult(int code, String msg, Object data) {
        ChannelResultListener l = listener;
        if (l == null) {
            Log.d("ChannelListener", "no listener for result " + code + " " + msg);
            return;
        }
        l.onResult("result", code, msg, data);
    }
}
