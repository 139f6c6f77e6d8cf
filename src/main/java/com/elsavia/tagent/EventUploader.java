/*
 * Sends stored event lines to the upload address as one JSON POST, and hands them back to the file
 * store when sending fails. buildBody wraps the lines with a copy of CommonParams' values. upload
 * parses that body back to count and recover the lines, posts it, and succeeds only on HTTP 200
 * with a JSON reply whose status is 1. On failure each line is saved again and the restore
 * listener is told once; on success the success listener gets the line count.
 */
package com.elsavia.tagent;

import android.content.Context;

import com.elsavia.tool.TagentLog;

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
public class EventUploader {
    // 上传地址
    String uploadUrl;
    // 上传中标记, TagentManager 在上传前后设置
    volatile boolean uploading;
    SuccessListener successListener;
    Context context;
    private EventFileStore.SaveListener restoreListener;
    private EventFileStore fileStore;
    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    private final int timeout;

    public EventUploader(TagentConfig configure) {
        this.timeout = configure.timeout;
    }

    /**
     * Told when a failed upload has put its lines back into the file store.
     */
    public final void setRestoreListener(EventFileStore.SaveListener listener) {
        this.restoreListener = listener;
    }

    public final void setFileStore(EventFileStore store) {
        this.fileStore = store;
    }

    /**
     * Body: {"common": {...}, "data": [stored lines]}.
     */
    public final String buildBody(List<String> lines) throws JSONException {
        JSONObject body = new JSONObject();
        // Locks the same class monitor the CommonParams setters use, so the copy never sees a
        // half-made update.
        synchronized (CommonParams.class) {
            body.put("common", new JSONObject(CommonParams.values));
        }
        body.put("data", new JSONArray(lines));
        return body.toString();
    }

    /**
     * Posts the body; on success reports the number of lines to onUploadSuccess(int), on failure puts the lines
     * back into the file store for the next upload.
     */
    public final void upload(String body) throws JSONException {
        // Parsing the body back yields the lines to restore; a body without a data array throws
        // JSONException here, before any connection is opened.
        JSONArray data = new JSONObject(body).getJSONArray("data");
        int count = data.length();
        HttpURLConnection conn = null;
        try {
            // A null or malformed uploadUrl throws inside the try and takes the restore path.
            conn = (HttpURLConnection) new URL(this.uploadUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(this.timeout);
            conn.setReadTimeout(this.timeout);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();

            int code = conn.getResponseCode();
            // Any status but 200 becomes an exception, so it shares the restore path below.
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
            // optInt gives 0 when status is absent or not a number, so such a reply counts as a
            // refusal; a non-JSON reply throws and goes the same way.
            if (new JSONObject(answer.toString("UTF-8")).optInt("status") != 1) {
                throw new IllegalStateException("upload refused: " + answer.toString("UTF-8"));
            }
        } catch (Throwable t) {
            TagentLog.log("TagentUpload", "upload fail: " + t);
            if (this.fileStore != null) {
                // Lines are appended again in order; each save also notifies the store's own
                // listener, so two lines give two store notices plus one restore notice.
                for (int k = 0; k < data.length(); k++) {
                    this.fileStore.save(data.getString(k).getBytes(StandardCharsets.UTF_8));
                }
            }
            if (this.restoreListener != null) {
                this.restoreListener.onLinesStored();
            }
            return;
        } finally {
            // Runs on both paths, including after the failure return.
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached only when the try finished without throwing.
        TagentLog.log("TagentUpload", "upload success, size " + count);
        if (this.successListener != null) {
            this.successListener.onUploadSuccess(count);
        }
    }

    /**
     * Told the number of lines each successful upload carried.
     */
    public interface SuccessListener {
        void onUploadSuccess(int uploadcount);
    }
}
