package com.elsavia.tagent;

import android.content.Context;
import android.text.TextUtils;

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
public class g {
    // 加密器
    final com.elsavia.tagent.a a;
    // 缓存文件名
    String b_3;
    a c;
    private final Context context;

    public g(Context context, com.elsavia.tagent.a configure) {
        this.context = context;
        this.a = configure;
    }

    /**
     * Appends one line; false when the file cannot be written.
     */
    public final synchronized boolean a(byte[] line) {
        if (line == null || line.length == 0 || TextUtils.isEmpty(this.b_3)) return false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(this.context.getFilesDir(), this.b_3), true);
            out.write(line);
            out.write('\n');
            out.flush();
        } catch (Throwable t) {
            com.elsavia.tool.b.a("TagentModel", "write file fail: " + t);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable t) {
                }
            }
        }
        if (this.c != null) {
            this.c.a();
        }
        return true;
    }

    /**
     * Reads and takes the saved lines: the file is deleted once it has been read in full.
     */
    public final synchronized List<String> b() {
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(this.b_3)) return lines;
        File file = new File(this.context.getFilesDir(), this.b_3);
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
            com.elsavia.tool.b.a("TagentModel", "read file fail: " + t);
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
    public interface a {
        void a();
    }
}
