/*
 * Sends three kinds of status query to a server and passes each reply to a JuHeWebResult callback.
 * Each query appends its action name (ad_status, ad_status_v2 or ad_pay_status) to JuHe_ServerUrl.
 * That base URL is read from assets channel_config.xml through JuHeXmlTools on every call. A
 * missing context, a missing URL or any exception yields an empty string instead of throwing. The
 * context comes from init, or from CommonStatus's universal context when init has not run.
 */
package com.gartavia.utils;

import android.content.Context;
import android.util.Log;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Utils.SendHttp;
import com.gartavia.callback.JuHeWebResult;

/**
 * 向聚合服务器查询投放和支付状态。请求会阻塞，在调用者的线程里执行，结果也在这个线程回调
 */
public class JuHeWebAction {
    private static final String TAG = "JuHeWebAction";

    private static JuHeWebAction instance;

    //用来读取 channel_config.xml，由 JuHeSdk.onCreate 设置
    private Context context;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized JuHeWebAction getInstance() {
        if (instance == null) {
            instance = new JuHeWebAction();
        }
        return instance;
    }

    private JuHeWebAction() {
    }

    public void init(Context context) {
        // Keeps the application context so a passed-in activity is not held. A null argument
        // throws NullPointerException here.
        this.context = context.getApplicationContext();
    }

    public void doJuHeCheckAdStatus(String data, JuHeWebResult result) {
        result.result(post("ad_status", data));
    }

    public void doJuHeCheckAdStatus_V2(String data, JuHeWebResult result) {
        result.result(post("ad_status_v2", data));
    }

    public void doJuHeCheckAdPayStatus(String data, JuHeWebResult result) {
        result.result(post("ad_pay_status", data));
    }

    /**
     * 把 data 作为表单内容 POST 到 JuHe_ServerUrl + action，返回服务器的回复；出错时返回空串
     */
    private String post(String action, String data) {
        Context ctx = context != null ? context : CommonStatus.getInstance().getUniversalContext();
        if (ctx == null) {
            Log.d(TAG, action + ": no context to read channel_config.xml");
            return "";
        }
        // Read again on each request, so a missing file or tag gives null every time.
        String serverUrl = JuHeXmlTools.readXmlMsg(ctx, "channel_config.xml", "JuHe_ServerUrl");
        if (serverUrl == null) {
            Log.d(TAG, action + ": JuHe_ServerUrl missing");
            return "";
        }
        try {
            // No separator is inserted between the URL and the action, so the configured value
            // must already end where the action name belongs. Null data is sent as an empty form.
            String reply = SendHttp.getInstance().post(serverUrl + action, data == null ? "" : data);
            Log.d(TAG, action + " -> " + reply);
            return reply;
        } catch (Exception e) {
            Log.d(TAG, action + " failed: " + e);
            return "";
        }
    }
}
