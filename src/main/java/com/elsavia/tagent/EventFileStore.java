package com.elsavia.tagent;

import android.content.Context;
import android.text.TextUtils;

import com.elsavia.tool.TagentLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * File store of the collector: each save appends one encrypted line to a file in the app's files
 * directory; reading takes all lines and deletes the file.
 */
public class EventFileStore {
    // 加密器
    final TagentConfig config;
    // 缓存文件名
    String fileName;
    /**
     * Told only after a line is written. A failed save does not call it.
     */
    SaveListener saveListener;
    private final Context context;

    public EventFileStore(Context context, TagentConfig configure) {
        this.context = context;
        this.config = configure;
    }

    /**
     * Appends one line; false when the file cannot be written.
     */
    public final synchronized boolean save(byte[] line) {
        // Nothing is written until fileName is set. Empty lines are refused, and they would be
        // skipped on reading anyway.
        if (line == null || line.length == 0 || TextUtils.isEmpty(this.fileName)) return false;
        FileOutputStream out = null;
        try {
            // Append mode keeps the lines saved earlier.
            out = new FileOutputStream(new File(this.context.getFilesDir(), this.fileName), true);
            out.write(line);
            // Lines are split on '\n', so a line must not contain one. Base64 with NO_WRAP has
            // none.
            out.write('\n');
            out.flush();
        } catch (Throwable t) {
            TagentLog.log("TagentModel", "write file fail: " + t);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable t) {
                }
            }
        }
        if (this.saveListener != null) {
            this.saveListener.onLinesStored();
        }
        return true;
    }

    /**
     * Reads and takes the saved lines: the file is deleted once it has been read in full.
     */
    public final synchronized List<String> takeAll() {
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(this.fileName)) return lines;
        File file = new File(this.context.getFilesDir(), this.fileName);
        if (!file.isFile()) return lines;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (Throwable t) {
            TagentLog.log("TagentModel", "read file fail: " + t);
            // On a read error nothing is returned and the file is kept, so its lines stay for the
            // next take.
            return new ArrayList<>();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                }
            }
        }
        file.delete();
        return lines;
    }

    /**
     * Told after each line saved.
     */
    public interface SaveListener {
        void onLinesStored();
    }
}
