package com.elsavia.tagent;

/**
 * Debug switch of the collector: logs and monitor counters run only when it is on.
 */
public class e {
    public static volatile boolean a = false;
}
