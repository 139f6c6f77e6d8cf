package com.elsavia.tagent;

import java.util.HashMap;

/**
 * In-memory event counts, keyed by the line prefix CountEventTask builds; used on the worker thread.
 */
public class EventCache {
    /**
     * One entry per distinct key. Only the worker thread touches it, so there is no lock.
     */
    final HashMap<String, Integer> counts = new HashMap<>();

    /**
     * A copy of the counts, so a flush can read them while the cache goes on.
     */
    public final HashMap<String, Integer> snapshot() {
        return new HashMap<>(this.counts);
    }

    /**
     * Number of events counted and not yet saved.
     */
    public final int eventCount() {
        // Sums the per-key counts. For example, {a=2, b=3} gives 5.
        int count = 0;
        for (Integer value : this.counts.values()) {
            count += value;
        }
        return count;
    }
}
