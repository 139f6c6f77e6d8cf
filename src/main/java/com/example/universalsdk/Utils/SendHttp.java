/*
 * Makes blocking form POSTs and turns each reply into a JSONObject. startPost encodes the
 * parameters, calls post, and parses the text. post sends the UTF-8 body with a fixed length and
 * throws unless the status is 200. Every failure becomes an object with status 0 and a return_msg
 * looked up by resource name, so callers always get something to parse. The endpoint table is
 * shared through the singleton, and setUrlMap replaces it as a whole.
 */
package com.example.universalsdk.Utils;

import android.content.Context;
import android.util.Log;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.JuheUtils.JuheBuildParameters;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：表单 POST，返回 JSON。会阻塞，只能在子线程调用
 */
public class SendHttp {
    private static final String TAG = "SendHttp";
    /**
     * Times in milliseconds: 10 s to connect and 15 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    private static SendHttp instance;

    //接口地址（来自 assets/universalSDKURL.json）
    private HashMap<String, String> urlMap = new HashMap<>();

    public static synchronized SendHttp getInstance() {
        if (instance == null) {
            instance = new SendHttp();
        }
        return instance;
    }

    private SendHttp() {
    }

    public HashMap<String, String> getUrlMap() {
        return urlMap;
    }

    public void setUrlMap(HashMap<String, String> urlMap) {
        this.urlMap = urlMap;
    }

    /**
     * 发送 POST 请求，不会返回 null：失败时返回 {"status":0,"return_msg":错误提示}
     */
    public JSONObject startPost(String url, Map<String, String> parameters) {
        try {
            String reply = post(url, JuheBuildParameters.startBuildParameter(parameters));
            // The inner try separates a body that is not JSON, which gives parseDataError, from a
            // network failure.
            try {
                return new JSONObject(reply);
            } catch (JSONException e) {
                Log.v(TAG, "解析失败 " + url + " " + e.getMessage());
                return errorResult("parseDataError");
            }
        } catch (SocketTimeoutException e) {
            Log.v(TAG, "请求超时 " + url);
            return errorResult("netTimeOut");
        } catch (Exception e) {
            Log.v(TAG, "网络错误 " + url + " " + e);
            return errorResult("netError");
        }
    }

    /**
     * 把已编码的表单内容 POST 到 url，返回回复原文；回复码不是 200 时抛出 IOException
     */
    public String post(String url, String form) throws IOException {
        HttpURLConnection connection = null;
        try {
            // The body is encoded before connecting, so the fixed length set below counts bytes
            // rather than characters.
            byte[] body = form.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming sends the body without buffering it and sets Content-Length
            // to the byte count.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // getResponseCode waits for the reply. Any code other than 200 counts as an error,
            // even another 2xx code.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("请求失败 " + url + " code:" + code);
            }
            return readAll(connection.getInputStream());
        } finally {
            // This runs only after readAll has finished inside the try, so the reply is fully read
            // before the disconnect.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The reply is always decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 失败结果，提示语从资源中按名称读取
     */
    private JSONObject errorResult(String name) {
        // The keys match those that mappers parse, so a failure reads like a server reply with
        // status 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", 0);
            jsonObject.put("return_msg", getString(name));
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    private String getString(String name) {
        // If there is no context, or no string has this name, the name itself is returned, e.g.
        // "netTimeOut" as it is.
        Context context = CommonStatus.getInstance().universalContext;
        if (context == null) {
            return name;
        }
        int id = MResource.getIdByName(context, "string", name);
        return id == 0 ? name : context.getResources().getString(id);
    }
}
