package com.elsavia.tagent;

import com.elsavia.tagent.monitor.MonitorCounters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Counts one event in TagentManager's cache; runs on the worker thread.
 */
final class CountEventTask implements Runnable {
    private final TagentManager manager;
    private final HashMap<String, String> eventData;
    private final String eventName;

    CountEventTask(TagentManager manager, HashMap<String, String> eventData, String eventName) {
        this.manager = manager;
        this.eventData = eventData;
        this.eventName = eventName;
    }

    @Override
    public final void run() {
        // Key: the name, then each data field in key order, every field ending in "`", so the
        // same event always lands on the same key.
        StringBuilder key = new StringBuilder("ev_nm=").append(this.eventName).append('`');
        if (this.eventData != null) {
            List<String> names = new ArrayList<>(this.eventData.keySet());
            // Collections.sort throws on a null element, so a null data key is dropped here.
            names.remove(null);
            Collections.sort(names);
            for (String name : names) {
                // Example: "pay" with {b=2, a=1} gives "ev_nm=pay`a=1`b=2`". A null value is
                // written as "null".
                key.append(name).append('=').append(this.eventData.get(name)).append('`');
            }
        }

        EventCache cache = this.manager.cache;
        String k = key.toString();
        // The counts are not locked. This is right only because every count runs on the worker
        // thread.
        Integer count = cache.counts.get(k);
        cache.counts.put(k, count == null ? 1 : count + 1);

        if (TagentDebug.enabled) {
            // Read and then write, so the counter is only as exact as the calls are sequential.
            MonitorCounters.setCounter("on_event.log", MonitorCounters.eventCount() + 1);
        }

        // 事件键数达到上限时落盘
        if (this.manager.uploadLimit > 0 && cache.counts.size() >= this.manager.uploadLimit) {
            this.manager.workerHandler.post(this.manager.flushTask);
        }
    }
}
