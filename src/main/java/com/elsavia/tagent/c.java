package com.elsavia.tagent;

import java.util.HashMap;

/**
 * In-memory event counts, keyed by the line prefix f$2 builds; used on the worker thread.
 */
public class c {
    final HashMap<String, Integer> a = new HashMap<>();

    /**
     * A copy of the counts, so a flush can read them while the cache goes on.
     */
    public final HashMap<String, Integer> a() {
        return new HashMap<>(this.a);
    }

    /**
     * Number of events counted and not yet saved.
     */
    public final int b() {
        int count = 0;
        for (Integer value : this.a.values()) {
            count += value;
        }
        return count;
    }
}
