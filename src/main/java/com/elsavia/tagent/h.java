package com.elsavia.tagent;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;

/**
 * Common values sent with every upload.
 */
public class h {
    static final HashMap<String, String> a = new HashMap<>();
    private static Context context;

    public static synchronized void a(Context context) {
        h.context = context;
        a.put("pkg", context.getPackageName());
        a.put("os", String.valueOf(Build.VERSION.SDK_INT));
        a.put("mdl", String.valueOf(Build.MODEL));
    }

    // 渠道
    public static synchronized void b(String value) {
        a.put("chn", value == null ? "" : value);
    }

    // 游戏版本
    public static synchronized void c(String value) {
        a.put("gv", value == null ? "" : value);
    }

    // SDK 版本
    public static synchronized void d(String value) {
        a.put("sv", value == null ? "" : value);
    }

    // 用户 id
    public static synchronized void e(String value) {
        a.put("uid", value == null ? "" : value);
    }

    // 应用 id
    public static synchronized void f(String value) {
        a.put("aid", value == null ? "" : value);
    }

    /**
     * Refreshes the values that change between uploads: device id and time stamp.
     */
    public static synchronized void a() {
        if (context != null) {
            a.put("dev", i.e(context));
        }
        a.put("ts", i.a());
    }
}
