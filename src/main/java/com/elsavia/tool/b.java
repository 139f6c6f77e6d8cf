package com.elsavia.tool;

import android.util.Log;

/**
 * Debug log of the collector; silent unless the debug switch is on.
 */
public class b {
    public static void a(String tag, String msg) {
        if (com.elsavia.tagent.e.a) {
            Log.d(tag, msg);
        }
    }
}
