package com.elsavia.tagent;

import android.content.Context;

import java.util.HashMap;

/**
 * The collector as callers see it: init once, then report events.
 */
public interface EventCollector {
    void init(Context context, AgentInfo agentInfo);

    /**
     * eventData may be null. The event is then keyed on its name alone.
     */
    void onEvent(String eventName, HashMap<String, String> eventData);
}
