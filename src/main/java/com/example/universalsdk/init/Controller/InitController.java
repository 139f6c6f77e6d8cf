/*
 * Runs SDK startup in two stages. On the calling thread it records the context, derives the shared
 * UI size from the screen, loads the endpoint table from an asset and adds the device id to the
 * common request parameters. Then, on CommonStatus's single-thread executor, it adds game and
 * promotion values, prepares user storage, posts the init request and applies the response. A
 * status other than 1 goes to failCallback. Otherwise the response fills shared icon,
 * float-window, WeChat and share state, and an activation request may be sent. Success is then
 * either reported directly or, when an update is announced, UniversalActivity is launched and
 * successCallback is left with it. The context must be an Activity, because it is cast for
 * UI-thread work.
 */
package com.example.universalsdk.init.Controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.FloatViewManager;
import com.example.universalsdk.Float.FloatWindowUtils;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.LoadUrlBitMap;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.Utils.UserInfoManager.UserInfoManager;
import com.example.universalsdk.Utils.cpInfo.FileUtil;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.example.universalsdk.init.Mapper.IconMapper;
import com.example.universalsdk.init.Mapper.InitMapper;
import com.example.universalsdk.init.Utils.DeviceInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class InitController {

    /**
     * 初始化开始
     */
    public void startUniversalSDKInit(final Context context,final CommonCallback successCallback,final CommonCallback failCallback){
        // The context is stored first because later steps, such as the SaveInfoUtils singleton and
        // the version lookups, read CommonStatus.universalContext.
        CommonStatus.getInstance().setUniversalContext(context);
        setScreenInfo(context);
        // Has to run before any request, since every post takes its URL from the map readUrl
        // installs.
        readUrl(context);
        final HashMap<String,String> localMap = BuildParameters.getInstance().getLocalMap();
        localMap.put("device",getIMEI(context));
        // Network and disk work runs off the calling thread. failCallback and the no-update
        // successCallback therefore run on the executor thread, not the UI thread.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        getMchProperties();
                        /// 初始化用户信息
                        UserInfoManager.getInstance().init(context);
                        //向服务器请求初始化信息
                        final InitMapper initRequest = getInitRequest();
                        // Status 1 is success; any other status passes return_msg to failCallback.
                        // When the post itself throws, getInitRequest builds the mapper from an
                        // empty JSON object.
                        if(initRequest.getStatus() != 1){
                            failCallback.callback(initRequest.getReturn_msg(),"");
                        }else{  //初始化成功
                            //获取后台是否需要验证实名
                            CommonStatus.getInstance().setRemoteLogin(initRequest.getVerification_status() != 0);
                            //处理icon的相关信息
                            final IconMapper iconMapper = new IconMapper();
                            iconMapper.setIcon(initRequest.getIcon());
                            iconMapper.setData(initRequest.getLogo());
                            iconMapper.setLogin_status(String.valueOf(initRequest.getLogin_status()));
                            iconMapper.setRegister_status(String.valueOf(initRequest.getRegister_status()));
                            iconMapper.setPact_url(initRequest.getPact_url());
                            iconMapper.setPrivacy_url(initRequest.getPrivacy_url());
                            CommonStatus.getInstance().setIconMapper(iconMapper);
                            // The logo bitmap is downloaded here, on the executor thread, before
                            // the float window is set up.
                            CommonStatus.getInstance().setHttpBitmap(new LoadUrlBitMap().getHttpBitmap(iconMapper.getData()));   //根据返回的url得到对应的bitmap
                            FloatViewManager.floatPercent = initRequest.getIcon_place();  //显示icon的位置
                            // The float window is only created when none exists, so a repeated
                            // init does not add a second one.
                            if(CommonStatus.getInstance().getFloatView() == null){
                                FloatWindowUtils.getInstance().initDebugPanelFloatWindow(CommonStatus.getInstance().getUniversalContext());
                            }
                            // Only 0 and 1 change isShowCorner; any other value leaves its current
                            // setting.
                            if(initRequest.getActivity_swith() == 0){   //根据活动开关设置是否显示角标
                                WeiXinController.isShowCorner = false;
                            }else if(initRequest.getActivity_swith() == 1){
                                WeiXinController.isShowCorner = true;
                            }
                            //后台返回微信 appID 时初始化微信
                            if(!initRequest.getAppid().isEmpty()){
                                WeiXinController.weiXinAppId = initRequest.getAppid();
                                new WeiXinController().initWeiXin(context);
                            }
                            getClipboardContentForShare(context);
                            // isActive records its marker as it returns false, so this branch is
                            // taken on the first init of an install; the parsed reply is not used.
                            if(!SaveInfoUtils.getInstance().isActive()){
                                sendActiveRequest();
                            }
                            // Version code 0 means no update and success is reported at once. Code
                            // 1 launches a forced update, and any other non-zero code a non-forced
                            // one.
                            if(initRequest.getVersion_code() == 0){
                                successCallback.callback("", "");
                            }else{
                                // Instead of being called here, successCallback is stored in
                                // UniversalActivity.cancelUpdateCallback, so whether startup
                                // reports success depends on that activity.
                                UniversalActivity.cancelUpdateCallback = successCallback;
                                CommonStatus.getInstance().setPage(CommonStatus.EnumPage.UpdatePage);
                                // The cast is needed for runOnUiThread, since activities are
                                // started from the UI thread; a non-Activity context throws
                                // ClassCastException here.
                                Activity activity = (Activity) context;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
                                        intent.putExtra("url", initRequest.getVersion_url());
                                        intent.putExtra("content", initRequest.getVersion_content());
                                        intent.putExtra("title", initRequest.getVersion_title());
                                        if(initRequest.getVersion_code() == 1){
                                            intent.putExtra("isForce", "1");
                                        }else{
                                            intent.putExtra("isForce", "0");
                                        }
                                        CommonStatus.getInstance().getUniversalContext().startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * 激活SDK信息
     */
    private BaseMapper sendActiveRequest(){
        // Posts the game's version name, the device UUID, the device user name and the system
        // version to the "active" endpoint. Any exception is only logged, and the reply is then
        // parsed from an empty JSON object.
        final DeviceInfo deviceInfo = new DeviceInfo();
        JSONObject jsonObject =  new JSONObject();
        try {
            jsonObject = SendHttp.getInstance().startPost(
                    SendHttp.getInstance().getUrlMap().get("active"),
                    BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
                {
                    // The parameters are filled inside an anonymous HashMap subclass's
                    // initializer; a missing package here throws and takes the logged path.
                    put("version_game",CommonStatus.getInstance().universalContext.getPackageManager().getPackageInfo(CommonStatus.getInstance().universalContext.getPackageName(), 0).versionName);
                    put("uuid",deviceInfo.getUUID());
                    put("device_user_name",deviceInfo.getDeviseUserName());
                    put("version",deviceInfo.getSystemVersion());
                }
               })
            );
        }catch (Exception e){
            Log.v("yzh",String.valueOf(e));
        }
        Log.v("yzh","test2");
        return new Gson().fromJson(jsonObject.toString(), BaseMapper.class);
    }

    /**
     * 读取粘贴板中的内容获取分享者的 user_id
     */
    private void getClipboardContentForShare(final Context context){
        // On the UI thread, reads the first clipboard item as JSON and stores its "user_id" in
        // CommonStatus.shareUserId. Clipboard text that is not JSON, or an item without text,
        // throws and is silently ignored. Because Gson parses into a raw HashMap, numbers become
        // doubles: {"user_id":123} is stored as "123.0".
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Log.v("yzh","test");
                    ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    Log.v("yzh","test1");
                    if(cm != null){
                        ClipData data = cm.getPrimaryClip();
                        if(data != null){
                            ClipData.Item item = data.getItemAt(0);
                            if (item != null){
                                String info = item.getText().toString();
                                if(info != null){
                                    Log.v("yzh","粘贴板信息:" + info);
                                    HashMap hashMap = new Gson().fromJson(info,HashMap.class);
                                    if(hashMap.containsKey("user_id")){
                                        CommonStatus.getInstance().shareUserId = hashMap.get("user_id").toString();
                                    }
                                }
                            }
                        }
                    }
                }catch(Exception e){
                }
            }
        });
    }

    /**
     * 根据屏幕尺寸设置通用尺寸
     */

    private void setScreenInfo(Context context){
        // Works in density-independent units: the result is 85% of the smaller of the short side
        // and half the long side, then passed to doToPx. For example, 1080x2340 pixels at density
        // 3 gives 360x780; since 780/2 = 390 > 360, the size is 360 * 0.85 = 306. A landscape
        // 1280x800 gives 640 < 800, so (1280/2) * 0.85 = 544.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        int px = (int) (screenWidth / density);
        int py = (int) (screenHeight / density);
        if(py > px){
            if(py / 2 > px){
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx(px * 0.85));
            }else{
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx((py / 2) * 0.85));
            }
        }else{
            if(px / 2 > py){
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx(py * 0.85));
            }else{
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx((px / 2) * 0.85));
            }
        }
    }

    /**
     * 设定以asset里面的文件来设定路径
     */
    private void readUrl(Context context){
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // The asset must be a flat JSON object of string values. If it is missing, the
            // IOException is printed and the map is built from an empty string, which leaves it
            // empty.
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open("universalSDKURL.json")));
            String line;
            while ((line = bf.readLine()) != null){
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SendHttp.getInstance().setUrlMap(getMap(stringBuilder.toString()));
    }

    /**
     * 处理Json格式的文件到map
     */
    private HashMap<String,String> getMap(String jsonStr) {
        HashMap<String,String> valueMap = new HashMap<>();
        try {
            //将json字符串转换成jsonObject
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyIter= jsonObject.keys();
            String key;
            Object value ;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value =  jsonObject.get(key);
                // A value that is not a string throws ClassCastException into the ignored catch.
                // The map then keeps only the pairs read before it, in JSONObject's unspecified
                // key order.
                valueMap.put(key, (String) value);
            }
        }catch (Exception ignored) { }
        return valueMap;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})@SuppressWarnings("deprecation")
    private static String getIMEI(Context context) {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Method method;
        try{
            // getImei(int) is called by reflection for slots 0 and 1. When both are present, the
            // lexicographically smaller one is kept, so the result does not depend on slot order;
            // for example, "8612..." and "8600..." give "8600...". On any exception, the code uses
            // getDeviceId below API 26 and an empty string from API 26 on.
            method = telephonyManager.getClass().getMethod("getImei", int.class);
            String imei1 = (String)method.invoke(telephonyManager, 0);
            String imei2 = (String)method.invoke(telephonyManager, 1);
            if (TextUtils.isEmpty(imei2)) {
                imei = imei1 == null ? "" : imei1;
            }
            else if (!TextUtils.isEmpty(imei1)){
                imei = imei1.compareTo(imei2) <= 0 ? imei1 : imei2;
            }
            else {
                imei = imei2;
            }
        }catch (Exception e) {
            e.printStackTrace();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                imei = telephonyManager.getDeviceId();
            }else{
                imei = "";
            }
        }
        return imei;
    }

    /**
     * Copies only non-empty values from FileUtil into the shared request parameters; any missing
     * value leaves the existing entry for that key in place.
     */
    private void getMchProperties(){
        HashMap<String,String> localMap = BuildParameters.getInstance().getLocalMap();
        FileUtil fileUtil = new FileUtil();
        String game_appid = fileUtil.getGameAppid();
        String game_id = fileUtil.getGameId();
        String game_name = fileUtil.getGameName();
        String promote_account = fileUtil.getPromoteAccount();
        String promote_id = fileUtil.getPromoteId();
        if(!TextUtils.isEmpty(game_appid)){
            localMap.put("game_appid",game_appid);
        }
        if(!TextUtils.isEmpty(game_id)){
            localMap.put("game_id",game_id);
        }
        if(!TextUtils.isEmpty(game_name)){
            localMap.put("game_name",game_name);
        }
        if(!TextUtils.isEmpty(promote_account)){
            localMap.put("promote_account",promote_account);
        }
        if(!TextUtils.isEmpty(promote_id)){
            localMap.put("promote_id",promote_id);
        }
    }

    private InitMapper getInitRequest(){
        JSONObject jsonObject = new JSONObject();
        try{
            // Posts the app's version name to the "init" endpoint. A failed post is ignored, and
            // Gson then reads an empty object, so every field of the mapper keeps its default.
            jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("init"),
                    BuildParameters.getInstance().startBuild(new HashMap<String,String>(){
                        {
                            put("version",CommonStatus.getInstance().universalContext.getPackageManager().getPackageInfo(CommonStatus.getInstance().universalContext.getPackageName(), 0).versionName);
                        }
                    })
            );
        }catch (Exception ignored) { }
        return new Gson().fromJson(jsonObject.toString(),InitMapper.class);
    }
}
