// Stand-in for the jiuwan host framework's Configurationer (com.jiuwan.sdk.config): not the real SDK; the
// channel configuration is a plain key/value store the game fills with put(), read with getValue().
package com.jiuwan.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

public class Configurationer {
    private static final ChannelConf channelConf = new ChannelConf();

    public static ChannelConf getChannelConf() {
        return channelConf;
    }

    public static class ChannelConf {
        private final JSONObject values = new JSONObject();

        /** The value kept under key; throws JSONException when there is none. */
        public synchronized Object getValue(String key) throws JSONException {
            return values.get(key);
        }

        public synchronized void put(String key, Object value) throws JSONException {
            values.put(key, value);
        }

        public synchronized void remove(String key) {
            values.remove(key);
        }
    }
}
