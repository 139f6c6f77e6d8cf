package com.elsavia.tagent.monitor;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

/**
 * Debug records of saves and reads, counted in monitor.a.
 */
public class b {
    // 一次落盘: 一行
    public static void a(HashMap<String, Integer> saved) {
        a.a("save_file.log", a.b() + 1);
        Log.d("TagentMonitor", "saved " + saved.size() + " keys: " + saved);
    }

    // 一次读取: 读出的行数
    public static void a(List<String> lines) {
        a.a("get_file.log", a.c() + lines.size());
        Log.d("TagentMonitor", "read " + lines.size() + " lines");
    }
}
