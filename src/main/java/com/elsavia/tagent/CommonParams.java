/*
 * Holds the shared key/value map sent as the common block of each upload. Setters store fixed
 * values under short keys, turning null into an empty string. init records the context plus
 * package, OS level and model, and refresh updates device id and time stamp. Every method locks
 * the class, and EventUploader.buildBody takes the same lock while copying the map.
 */
package com.elsavia.tagent;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;

/**
 * Common values sent with every upload.
 */
public class CommonParams {
    /**
     * Package-private so the uploader can copy it; readers must hold the CommonParams class lock.
     */
    static final HashMap<String, String> values = new HashMap<>();
    private static Context context;

    public static synchronized void init(Context context) {
        CommonParams.context = context;
        values.put("pkg", context.getPackageName());
        values.put("os", String.valueOf(Build.VERSION.SDK_INT));
        values.put("mdl", String.valueOf(Build.MODEL));
    }

    // 渠道
    public static synchronized void setChannel(String value) {
        values.put("chn", value == null ? "" : value);
    }

    // 游戏版本
    public static synchronized void setGameVersion(String value) {
        values.put("gv", value == null ? "" : value);
    }

    // SDK 版本
    public static synchronized void setSdkVersion(String value) {
        values.put("sv", value == null ? "" : value);
    }

    // 用户 id
    public static synchronized void setUserId(String value) {
        values.put("uid", value == null ? "" : value);
    }

    // 应用 id
    public static synchronized void setAppId(String value) {
        values.put("aid", value == null ? "" : value);
    }

    /**
     * Refreshes the values that change between uploads: device id and time stamp.
     */
    public static synchronized void refresh() {
        // Before init there is no context, so refresh still sets ts but leaves dev unset.
        if (context != null) {
            values.put("dev", TagentUtils.getDeviceId(context));
        }
        values.put("ts", TagentUtils.timeStamp());
    }
}
