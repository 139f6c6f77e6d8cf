/*
 * Returns the collector's own private SharedPreferences file, elsavia_tagent, opened through the
 * given context.
 */
package com.elsavia.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The collector's own preferences.
 */
public class TagentPreferences {
    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("elsavia_tagent", Context.MODE_PRIVATE);
    }
}
