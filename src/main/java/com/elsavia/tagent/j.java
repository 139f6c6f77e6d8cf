package com.elsavia.tagent;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Uploader: posts the stored lines with the common values as one JSON body.
 */
public class j {
    // 上传地址
    String a;
    // 上传中标记, TagentManager 在上传前后设置
    volatile boolean b;
    b c;
    Context d_3;
    private a failListener;
    private g fileStore;
    private final int timeout;

    public j(com.elsavia.tagent.a configure) {
        this.timeout = configure.timeout;
    }

    public final void a(a listener) {
        this.failListener = listener;
    }

    public final void a(g store) {
        this.fileStore = store;
    }

    /**
     * Body: {"common": {...}, "data": [stored lines]}.
     */
    public final String a(List<String> lines) throws JSONException {
        JSONObject body = new JSONObject();
        synchronized (h.class) {
            body.put("common", new JSONObject(h.a));
        }
        body.put("data", new JSONArray(lines));
        return body.toString();
    }

    /**
     * Posts the body; on success reports the number of lines to b(int), on failure puts the lines
     * back into the file store for the next upload.
     */
    public final void a(String body) throws JSONException {
        JSONArray data = new JSONObject(body).getJSONArray("data");
        int count = data.length();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(this.a).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(this.timeout);
            conn.setReadTimeout(this.timeout);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("upload http " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
            in.close();
            if (new JSONObject(answer.toString("UTF-8")).optInt("status") != 1) {
                throw new IllegalStateException("upload refused: " + answer.toString("UTF-8"));
            }
        } catch (Throwable t) {
            com.elsavia.tool.b.a("TagentUpload", "upload fail: " + t);
            if (this.fileStore != null) {
                for (int k = 0; k < data.length(); k++) {
                    this.fileStore.a(data.getString(k).getBytes(StandardCharsets.UTF_8));
                }
            }
            if (this.failListener != null) {
                this.failListener.a();
            }
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        com.elsavia.tool.b.a("TagentUpload", "upload success, size " + count);
        if (this.c != null) {
            this.c.b(count);
        }
    }

    /**
     * Told when an upload failed.
     */
    public interface a {
        void a();
    }

    /**
     * Told the number of lines each successful upload carried.
     */
    public interface b {
        void b(int uploadcount);
    }
}
