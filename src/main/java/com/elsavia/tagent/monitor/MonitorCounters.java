/*
 * Keeps integer counters and append-only logs as small files in a tagent_monitor folder under the
 * app's files directory. A counter is read by parsing the whole file as a number and written by
 * replacing the file, so an increment is a read followed by setCounter. Every public method locks
 * the class, but a caller's read-then-set spans two calls. Until init supplies a context, reads
 * give 0 and writes do nothing.
 */
package com.elsavia.tagent.monitor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Debug counters of the collector (events counted, lines saved, lines read), each kept in a small
 * log file under files/tagent_monitor; used only when the debug switch is on.
 */
public class MonitorCounters {
    private static Context context;

    public static synchronized void init(Context context) {
        MonitorCounters.context = context;
    }

    // 计数的事件数
    public static synchronized int eventCount() {
        return read("on_event.log");
    }

    // 落盘的行数
    public static synchronized int saveCount() {
        return read("save_file.log");
    }

    // 读出的行数
    public static synchronized int readCount() {
        return read("get_file.log");
    }

    /**
     * Appends one line to a log.
     */
    public static synchronized void appendLine(String name, String line) {
        write(name, line + "\n", true);
    }

    /**
     * Sets a counter.
     */
    public static synchronized void setCounter(String name, int value) {
        write(name, String.valueOf(value), false);
    }

    private static int read(String name) {
        File file = file(name);
        if (file == null || !file.isFile()) return 0;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized to the file, so a counter holding "42" reads into 2 bytes in one
            // call.
            byte[] buffer = new byte[(int) file.length()];
            int n = in.read(buffer);
            // Empty, unreadable or non-numeric content, such as a multi-line log from appendLine,
            // reads as 0.
            return n <= 0 ? 0 : Integer.parseInt(new String(buffer, 0, n, StandardCharsets.UTF_8).trim());
        } catch (Throwable t) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    private static void write(String name, String text, boolean append) {
        File file = file(name);
        if (file == null) return;
        FileOutputStream out = null;
        try {
            // Creates tagent_monitor on first write; a failure at any step is swallowed.
            file.getParentFile().mkdirs();
            // append true extends a log; false truncates, so a counter file holds only its last
            // value.
            out = new FileOutputStream(file, append);
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    private static File file(String name) {
        if (context == null) return null;
        return new File(new File(context.getFilesDir(), "tagent_monitor"), name);
    }
}
