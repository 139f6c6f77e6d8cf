package com.elsavia.tagent.monitor;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

/**
 * Debug records of saves and reads, counted in MonitorCounters.
 */
public class MonitorRecords {
    // 一次落盘: 一行
    public static void saved(HashMap<String, Integer> saved) {
        // Adds 1 per save, whatever the number of keys saved.
        MonitorCounters.setCounter("save_file.log", MonitorCounters.saveCount() + 1);
        Log.d("TagentMonitor", "saved " + saved.size() + " keys: " + saved);
    }

    // 一次读取: 读出的行数
    public static void read(List<String> lines) {
        // Adds the number of lines read. An empty list adds 0.
        MonitorCounters.setCounter("get_file.log", MonitorCounters.readCount() + lines.size());
        Log.d("TagentMonitor", "read " + lines.size() + " lines");
    }
}
