package com.elsavia.tool;

import android.util.Log;

import com.elsavia.tagent.TagentDebug;

/**
 * Debug log of the collector; silent unless the debug switch is on.
 */
public class TagentLog {
    public static void log(String tag, String msg) {
        // Checked on every call, so turning the switch on or off takes effect at once.
        if (TagentDebug.enabled) {
            Log.d(tag, msg);
        }
    }
}
