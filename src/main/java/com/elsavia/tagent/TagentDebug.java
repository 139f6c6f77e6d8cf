package com.elsavia.tagent;

/**
 * Debug switch of the collector: logs and monitor counters run only when it is on.
 */
public class TagentDebug {
    /**
     * Volatile, so a switch made on any thread is seen by the worker thread and the log calls.
     */
    public static volatile boolean enabled = false;
}
