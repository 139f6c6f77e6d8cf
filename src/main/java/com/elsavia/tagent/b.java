package com.elsavia.tagent;

import android.content.Context;

import java.util.HashMap;

/**
 * The collector as callers see it: init once, then report events.
 */
public interface b {
    void a(Context context, d agentInfo);

    void a(String eventName, HashMap<String, String> eventData);
}
