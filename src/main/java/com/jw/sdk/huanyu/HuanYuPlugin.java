/*
 * Adapts the JuHeSdk channel SDK to PluginProtocol. initActivity stores the activity and starts
 * the SDK init on the UI thread, and login runs the SDK login there once init has succeeded.
 * Login, payment, logout and exit results are relayed to ChannelSdkManager,
 * ChannelListenerContainer or the given ExitListener. The activity, uid, token, init flag and last
 * role level are shared state: login and onExit use the stored activity, getLoginData returns the
 * last login's uid and token, and pay sends the level last set by uploadRole. initActivity must
 * run before login or onExit.
 */
package com.jw.sdk.huanyu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jiuwan.sdk.callback.ExitListener;
import com.jiuwan.sdk.config.Configurationer;
import com.jiuwan.sdk.manager.ChannelSdkManager;
import com.jiuwan.sdk.plugin.PluginProtocol;
import com.jiuwan.sdk.wrapper.ChannelListenerContainer;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道对接部分渠道特殊代码写在这里
 */
public class HuanYuPlugin implements PluginProtocol{

    private Activity activity;
    private String uid;
    private String token;
    /**
     * Set only by the SDK init callbacks, so it stays false until the asynchronous init reports
     * success.
     */
    private boolean isInit;
    /**
     * Last role level passed to uploadRole; pay sends "0" if uploadRole has not run yet.
     */
    private String level = "0";

    @Override
    public void initApplication(Context context) {

    }

    @Override
    public void initActivity(Context context) {
        // The context must be an Activity, or the cast throws.
        activity = (Activity) context;
        JuHeSdk.getInstance().onCreate(activity);
        initSDk(activity);
    }

    /**
     * The task is posted through the stored activity field rather than the parameter, so activity
     * must already be set; the parameter is what the SDK receives.
     */
    private void initSDk(final Activity context)
    {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // 初始化接口
                JuHeSdk.getInstance().doJuHeInit(context, new OnInitCallBack() {
                    // 初始化成功
                    @Override
                    public void onInitSuccess(JSONObject result) {
                        isInit = true;
                    }

                    // 初始化失败
                    @Override
                    public void onInitFailed(String code, String msg,
                                             String extra) {
                        isInit = false;
                    }

                });
            }

        });
    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public void login(Context context) {
        // If init has not succeeded yet, this retries init and at once reports failure code 2, so
        // the caller must call login again after init completes.
        if(isInit)
        {
            login(context,0);
        }
        else
        {
            initSDk((Activity)context);
            ChannelSdkManager.getInstance().onChannelLogined(2,"init failed",null);
        }
    }
    @Override
    public void login(Context context, int type) {
        // type is ignored; the SDK login always runs on the UI thread of the stored activity.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack() {
                    // 登录成功回调
                    @Override
                    public void onLoginSuccess(JuHeUserInfo userInfo) {
                        // uid and token are kept for getLoginData, code 1 reports success, and the
                        // floating button is shown only after a successful login.
                        uid = userInfo.getJuhe_userid();
                        token = userInfo.getJuhe_token();
                        ChannelSdkManager.getInstance().onChannelLogined(1,"init success",null);
                        JuHeSdk.getInstance().doJuHeShowFloat();
                    }

                    // 登录失败回调
                    @Override
                    public void onLoginFailed(String code, String message, String extra) {
                        ChannelSdkManager.getInstance().onChannelLogined(2,"init failed",null);
                    }

                    // 登出成功回调
                    @Override
                    public void onLogoutSuccess(String result) {
                        // A logout raised through the login callback reports code 10, the same
                        // code that logout() reports, and hides the floating button.
                        ChannelListenerContainer.getInstance().onResult(10,"logout",null);
                        JuHeSdk.getInstance().doJuHeHideFloat();
                    }
                });
            }
        });
    }

    @Override
    public void accountSwitch(Context context) {

    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public JSONObject getLoginData() {
        // JSONObject.put with a null value removes the key, so before any login the result is an
        // empty object.
        JSONObject loginData = new JSONObject();
        try {
            loginData.put("uid",uid);
            loginData.put("token",token);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return loginData;
    }

    @Override
    public void pay(JSONObject payInfo) throws JSONException {
        JuHePayInfo juHePayInfo = new JuHePayInfo();
        juHePayInfo.setProductName(payInfo.getString("product_name"));
        juHePayInfo.setProductId(payInfo.getString("product_id"));
        juHePayInfo.setCpOrderId(payInfo.getString("order"));
        // The product name doubles as the description, and the quantity is fixed at 1.
        juHePayInfo.setProductDesc(payInfo.getString("product_name"));
        juHePayInfo.setProductPrice(payInfo.getString("amount"));
        juHePayInfo.setProductNumber("1");
        juHePayInfo.setExtra(payInfo.getString("extend"));
        juHePayInfo.setRoleId(payInfo.getString("role_id"));
        juHePayInfo.setRoleName(payInfo.getString("role_name"));
        juHePayInfo.setRoleLevel(level);
        juHePayInfo.setServerId(payInfo.getString("server_id"));
        juHePayInfo.setServerName(payInfo.getString("server_name"));
        JuHeSdk.getInstance().doJuHePay(juHePayInfo, new OnPayCallBack() {
            @Override
            public void onPaySuccess(String result) {
                // Codes 1 and 2 report success and failure; the SDK's result strings are not
                // passed on.
                ChannelSdkManager.getInstance().onChannelPay(1,"pay success",null);
            }

            // 支付失败回调
            @Override
            public void onPayFailed(String errCode, String msg, String extra) {
                ChannelSdkManager.getInstance().onChannelPay(2,"pay failed",null);
            }
        });
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> res = new HashMap<String,Object>();
        try {
            // Both ext maps carry only the configured channel_sdk_version; on JSONException the
            // map comes back empty.
            res.put("channel_sdk_version", Configurationer.getChannelConf().getValue("channel_sdk_version").toString());
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        HashMap<String, Object> res = new HashMap<String,Object>();
        try {
            res.put("channel_sdk_version", Configurationer.getChannelConf().getValue("channel_sdk_version").toString());
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public JSONObject getPayData() {
        return null;
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    @Override
    public void uploadRole(Map roleData) {
        // 上传角色信息接口
        JuHeGameData data = new JuHeGameData();
        // level is updated before the type check, so even an unknown type changes the level that
        // the next pay sends.
        level = safelyGet(roleData,"level", "-1");
        // A missing create_time falls back to the current time in milliseconds, as a string.
        data.setRoleCreateTime(safelyGet(roleData,"create_time", "" + System.currentTimeMillis()));
        data.setRoleId(safelyGet(roleData,"role_id", "-1"));
        data.setRoleLevel(level);
        data.setRoleName(safelyGet(roleData,"role_name", "-1"));
        data.setServerId(safelyGet(roleData,"server_id", "-1"));
        data.setServerName(safelyGet(roleData,"server_name", "-1"));
        // Only create, start and upgrade are submitted, as role creation, role login and level-up;
        // any other type sends nothing.
        String type = safelyGet(roleData,"type", "unknown");
        if(type.equals("create"))
        {
            JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_CREATE_ROLE);
        }
        else if(type.equals("start"))
        {
            JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        }
        else if(type.equals("upgrade"))
        {
            JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
        }
    }

    /**
     * String.valueOf turns a missing or null entry into the text "null", which is why that string
     * is rejected. For example, {level=12} with key level gives "12", and key vip gives the
     * default. A null map throws inside the try and also yields the default.
     */
    private String safelyGet(Map dataMap,String key, String defValue)
    {
        try {
            String value = String.valueOf(dataMap.get(key));
            if (!TextUtils.isEmpty(value) && !value.equals("null")) return value;
            return defValue;
        }
        catch (Exception e)
        {
            return defValue;
        }
    }

    @Override
    public void splashAction(Context context) {

    }

    @Override
    public void onDestory(Context context) {
        // The context is cast to Activity before it is passed to the SDK.
        JuHeSdk.getInstance().onDestroy((Activity)context);
    }

    /**
     * The back press is handed to the SDK first, then its exit flow starts. Both exit callbacks
     * call onConfirm, so the game exits whichever side ends it.
     */
    @Override
    public void onExit(final ExitListener exitListener) {

        // 返回键
        JuHeSdk.getInstance().onBackPressed(activity);

        // 退出接口
        JuHeSdk.getInstance().doJuHeAppExit(new OnAppExitCallBack() {

            @Override
            public void ChannelSDKExit() {
                // SDK中断游戏继续运行时触发的回调中进行游戏退出或者中断游戏

                exitListener.onConfirm();
            }

            @Override
            public void GameExit() {
                // 游戏触发的退出接口，并在退出确认后进行游戏退出逻辑
                exitListener.onConfirm();
            }

        });
    }

    /**
     * Success reports code 10 and hides the floating button; failure reports code 8.
     */
    @Override
    public void logout() {

        //注销接口
        JuHeSdk.getInstance().doJuHeLogout(new OnLogoutCallBack() {
            // 注销成功回调
            @Override
            public void onLogoutSuccess(String result) {
                ChannelListenerContainer.getInstance().onResult(10,"logout",null);
                JuHeSdk.getInstance().doJuHeHideFloat();
            }

            // 注销失败回调
            @Override
            public void onLogoutFailed(String result) {
                ChannelListenerContainer.getInstance().onResult(8,"logout failed",null);
            }
        });
    }

}
