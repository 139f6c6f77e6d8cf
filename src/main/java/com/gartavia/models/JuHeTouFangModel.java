/*
 * Reports app start, registration, login and purchase events to the GDTAction SDK, and asks a
 * server through JuHeWebAction for ad and ad-payment status. initTouFangSDK must run first:
 * register, login and pay do nothing until it sets the static toufang_sdk_inited flag. Each GDT
 * call also rereads Channel_GDT_SetId from channel_config.xml and skips GDT when that id is null
 * or "0". Each status check starts a new thread, waits three seconds, sends its request, and turns
 * the JSON reply into a code string passed to JHCommonCb.onSuccess.
 */
package com.gartavia.models;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.qq.gdt.action.GDTAction;
import com.gartavia.callback.JHCommonCb;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeTouFangModel {
    public static JuHeTouFangModel tfModel;
    /**
     * Static, so shared by every instance; set only by initTouFangSDK and never cleared, so once
     * true it stays true for the process.
     */
    private static boolean toufang_sdk_inited = false;
    private static boolean toufang_sdk_inited_in_application = false;
    /**
     * Returns the shared instance, building it on the first call.
     */
    public static JuHeTouFangModel instance() {
        if (tfModel == null) {
            tfModel = new JuHeTouFangModel();
        }

        return tfModel;
    }

    public void initTouFangSDKInApplication(Context context) {
        Log.d("toufang", "initTouFangSDKInApplication");
        toufang_sdk_inited_in_application = true;
    }

    public void initTouFangSDK(Context context) {
        Log.d("toufang", "initTouFangSDK");
        // 广点通初始化sdk
        String gdt_actionSetId = JuHeXmlTools.readXmlMsg(context, "channel_config.xml", "Channel_GDT_SetId");
        String gdt_secretKey = JuHeXmlTools.readXmlMsg(context, "channel_config.xml", "Channel_GDT_SecretKey");
        // Only GDT setup is skipped when the id is absent; the flag below is still set, so later
        // event methods run and fall back on the same id check.
        if(gdt_actionSetId!=null&& !gdt_actionSetId.equals("0")) {
            GDTAction.init(context, gdt_actionSetId ,gdt_secretKey);

            // 广点通初始化完成后马上记录一次激活
            JSONObject actionParam = new JSONObject();
            try {
                // If put throws, the error is only printed and START_APP is still logged, possibly
                // without audience_type.
                actionParam.put("audience_type", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GDTAction.logAction("START_APP",actionParam);
        }

        toufang_sdk_inited = true;
    }
    /**
     * 注册回调
     */
    public void register(Context context, String userid) {
        Log.d("toufang", "register");
        if(toufang_sdk_inited) {
            // The payload is built before the config check, and the set id is read again on each
            // call rather than cached.
            JSONObject actionParam = new JSONObject();
            try {
                actionParam.put("userid",userid);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            String gdt_actionSetId = JuHeXmlTools.readXmlMsg(context, "channel_config.xml", "Channel_GDT_SetId");
            if(gdt_actionSetId!=null&& !gdt_actionSetId.equals("0")) {
                GDTAction.logAction("REGISTER", actionParam);
            }
        }
    }
    /**
     * 登录回调
     * @param userId
     */
    public void login(Context context, String userId) {
        Log.d("toufang", "login");
        if(toufang_sdk_inited) {
            String gdt_actionSetId = JuHeXmlTools.readXmlMsg(context, "channel_config.xml", "Channel_GDT_SetId");
            String gdt_secretKey= JuHeXmlTools.readXmlMsg(context, "channel_config.xml", "Channel_GDT_SecretKey");
            if(gdt_actionSetId!=null&& !gdt_actionSetId.equals("0")) {
                // Only sets the user id that GDT uses for later events; no login action is logged.
                GDTAction.setUserUniqueId(userId);
            }
        }
    }

    /**
     * 创建角色回调
     */
    public void roleCreate(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Log.d("toufang", "roleCreate");
        if(!toufang_sdk_inited) {

        }
    }

    /**
     * 角色登录游戏
     */
    public void roleLogin(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Log.d("toufang", "roleLogin");
        if(!toufang_sdk_inited) {
        }

    }

    /**
     * 角色升级回调
     */
    public void roleLevelup(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Log.d("toufang", "roleLevelup");
        if(!toufang_sdk_inited) {

        }

    }

    /**
     * 支付成功回调
     */
    public void pay(Context context, String userid, String productName, String productId, String productPrice,
                    String orderId) {
        Log.d("toufang", "pay");
        if(toufang_sdk_inited) {
            // 上报GDT付费事件
            JSONObject actionParam = new JSONObject();
            try {
                // The price is sent as a string with "00" appended, so "6" becomes "600"; price
                // and value always carry the same text.
                actionParam.put("price", productPrice+"00");
                actionParam.put("value", productPrice+"00");
                // Order number and user id go with the purchase so the event can be matched to a
                // specific order and user.
                actionParam.put("ordernum",orderId);
                actionParam.put("userid",userid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String gdt_actionSetId = JuHeXmlTools.readXmlMsg(context, "channel_config.xml", "Channel_GDT_SetId");
            if(gdt_actionSetId!=null&& !gdt_actionSetId.equals("0")) {
                GDTAction.logAction("PURCHASE", actionParam);
            }
        }
    }

    /**
     * 游戏暂停时
     */
    public void onPause(Context context) {
        Log.d("toufang", "onPause");
        if(!toufang_sdk_inited) {

        }

    }
    /**
     * 游戏恢复
     */
    public void onResume(Context context) {
        Log.d("toufang", "onResume");
        if(!toufang_sdk_inited) {

        }

    }

    /**
     * The three-second wait runs on its own thread, so the caller returns at once and the result
     * arrives only through cb.
     */
    public void adStatusCheck(final String adParams, final JHCommonCb cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(3000);
                } catch (InterruptedException e) {
                    // An interrupt only prints a trace, and the request is still sent right away.
                    e.printStackTrace();
                }
                JuHeWebAction.getInstance().doJuHeCheckAdStatus(adParams, new JuHeWebResult() {
                    @Override
                    public void result(String res) {
                        Log.d("kxd", "doJuHeCheckAdStatus + " + res);
                        try {
                            JSONObject jsonObject = new JSONObject(res);

                            // optInt gives 0 when a key is missing or not a number. So a reply
                            // such as {"code":1} with no status field counts as the old format and
                            // yields "3", not "1".
                            if(jsonObject.optInt("status") == 0){
                                // 老网关格式
                                cb.onSuccess("3");
                            }else{
                                // 新网关
                                if(jsonObject.optInt("code") == 0){
                                    // On the new gateway, code 0 maps to "3", code 1 to "1", and
                                    // any other code to "2".
                                    cb.onSuccess("3");
                                }else if(jsonObject.optInt("code") == 1){
                                    cb.onSuccess("1");
                                }else{
                                    cb.onSuccess("2");
                                }
                            }
                        }  catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON is reported as "2", so cb is called
                            // once on every path.
                            cb.onSuccess("2");
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Same timing as adStatusCheck, but the reply is read only by code: 1 gives "1", and anything
     * else, including a missing code or invalid JSON, gives "-1".
     */
    public void adStatusCheck_V2(final String adParams, final JHCommonCb cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                JuHeWebAction.getInstance().doJuHeCheckAdStatus_V2(adParams, new JuHeWebResult() {
                    @Override
                    public void result(String res) {
                        Log.d("kxd", "doJuHeCheckAdStatus + " + res);
                        try {
                            JSONObject jsonObject = new JSONObject(res);


                            if(jsonObject.optInt("code") == 1){
                                cb.onSuccess("1");
                            }else{
                                cb.onSuccess("-1");
                            }

                        }  catch (JSONException e) {
                            e.printStackTrace();
                            cb.onSuccess("-1");
                        }
                    }
                });
            }
        }).start();

    }

    public void adPayStatusCheck(final Activity activity,final String pName, final String pId, final String pPrice, final String order_id, final JHCommonCb cb){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The form data pairs the order id with device and user fields; server_id, os and
                // platform are fixed values, and idfa and idfv both carry the getImei result.
                String data = "gid=" + JuHeUtils.getAdGid(activity) +
                        "&user_name=" + JuHeUserInfo.getInstance().getJuhe_userid() +
                        "&server_id=" + "0" +
                        "&net_isp=" + JuHeUtils.getNetIsp(activity) +
                        "&os_ver=" + Build.VERSION.RELEASE +
                        "&netconn_type=" + JuHeUtils.getNetworkStatus(activity) +
                        "&machine_version=" + Build.MODEL +
                        "&mac=" + JuHeUtils.getMacAddr(activity) +
                        "&idfa=" + JuHeUtils.getImei(activity) +
                        "&idfv=" + JuHeUtils.getImei(activity) +
                        "&os=" + "android" +
                        "&adid=" + JuHeUtils.getAdId(activity) +
                        "&platform=" + "juhe" +
                        "&oaid=" + JuHeUtils.getOaid() +
                        "&order_id=" + order_id;
                Log.d("kxd", "onJrttEventPurchase, data = " + data);

                JuHeWebAction.getInstance().doJuHeCheckAdPayStatus(data, new JuHeWebResult() {
                    @Override
                    public void result(String res) {
                        Log.d("kxd", "doJuHeCheckAdStatus + " + res);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // cb is called only when code is 1; any other code, a missing code or
                            // a parse error leaves cb uncalled, so the caller gets no signal for a
                            // failed check.
                            if(jsonObject.optInt("code") == 1){
                                cb.onSuccess("1");
                            }
                        }  catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }
}
