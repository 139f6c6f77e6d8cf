// Stand-in for the jiuwan host framework's plug-in contract (com.jiuwan.sdk.plugin.PluginProtocol): not the
// real SDK; the methods the host calls on a channel plug-in, as HuanYuPlugin implements them.
package com.jiuwan.sdk.plugin;

import android.content.Context;

import com.jiuwan.sdk.callback.ExitListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public interface PluginProtocol {
    void initApplication(Context context);

    void initActivity(Context context);

    boolean isLogined();

    void login(Context context);

    void login(Context context, int type);

    void accountSwitch(Context context);

    HashMap<String, Object> getLoginResult();

    JSONObject getLoginData();

    void pay(JSONObject payInfo) throws JSONException;

    HashMap<String, Object> getPayExt();

    HashMap<String, Object> getLoginExt();

    JSONObject getPayData();

    HashMap<String, Object> geyPayResult();

    void uploadRole(Map roleData);

    void splashAction(Context context);

    void onDestory(Context context);

    void onExit(ExitListener exitListener);

    void logout();
}
