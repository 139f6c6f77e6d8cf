package com.elsavia.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The collector's own preferences.
 */
public class d {
    public static SharedPreferences a(Context context) {
        return context.getSharedPreferences("elsavia_tagent", Context.MODE_PRIVATE);
    }
}
