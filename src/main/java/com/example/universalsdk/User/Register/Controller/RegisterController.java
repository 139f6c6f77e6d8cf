/*
 * Drives both registration flows, account-and-password and phone-with-SMS-code, from input checks
 * through to automatic login. Each public start method first validates on the calling thread,
 * shows a NoticeDialog and stops at the first failure. It then queues work on CommonStatus's
 * shared executor: a private send method makes a blocking POST, and Gson parses the reply into a
 * BaseMapper. Any status other than 1 shows the server's return_msg. Status 1 tries to save the
 * supplied view as a bitmap; when that returns true, login waits until the user answers a notice,
 * and in both cases login reaches registerStep2 from an executor task.
 */
package com.example.universalsdk.User.Register.Controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Controller.LoginController;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SaveBitMap;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.VerifyStringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Keeps no fields: each call builds its own request map, Gson parser and LoginController. The view
 * and Context arguments stay referenced by queued tasks until those tasks finish, and Context must
 * be an Activity because it is cast for runOnUiThread.
 */
public class RegisterController {

    /**
     * 账号注册
     */
    public void startUserRegister(final String account, final String pass, final String shareUserId, final String systemVersion, final View view, final Context context){
        //验证输入内容
        String verify = VerifyStringUtils.verifyAccount(account);
        // VerifyStringUtils returns null when the account is acceptable and otherwise returns the
        // message to show, so nothing is sent when the result is non-null.
        if (verify != null){
            NoticeDialog.getInstance().showDialog(context, verify,null);
            return;
        }
        // The password is checked only after the account passes, so the user sees one message at a
        // time.
        verify = VerifyStringUtils.verifyPass(pass);
        if (verify != null){
            NoticeDialog.getInstance().showDialog(context, verify,null);
            return;
        }
        // The request and its follow-up run on the shared executor, so the blocking startPost does
        // not hold the caller's thread.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BaseMapper baseMapper = sendUserRegister(account, pass, shareUserId, systemVersion);
                // Only status 1 counts as success; a status of 0 or 2, for example, shows
                // return_msg and ends without logging in.
                if (baseMapper.getStatus() != 1){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context,baseMapper.getReturn_msg(),null);
                        }
                    });
                }else{
                    //如果需要保存截图，显示弹窗，保存完毕后，自动登陆
                     if(new SaveBitMap().SaveBitmapFromView(view,(Activity) CommonStatus.getInstance().getUniversalContext())){
                        ((Activity) CommonStatus.getInstance().getUniversalContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The notice's callback ignores its status and message, so login
                                // starts however the dialog reports back. Login is re-queued on
                                // the executor so that this request, like the one in the branch
                                // below, runs as an executor task.
                                NoticeDialog.getInstance().showDialog(context, context.getResources().getString(MResource.getIdByName(context,"string","notice_saveMap")), new CommonCallback() {
                                    @Override
                                    public void callback(String status, String message) {
                                        System.out.println("保存截图");
                                        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                registerStep2(account,pass,context);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }else{
                        //如果不需要保存截图，直接走登陆逻辑
                        System.out.println("没保存截图");
                        // This code already runs inside the executor task, so login is called
                        // directly.
                        registerStep2(account,pass,context);
                    }
                }
            }
        });

    }

    /**
     * 注册完成后的步骤
     */
    private void registerStep2(String account,String pass,Context context){
        // A fresh LoginController logs in with the credentials that were just registered, and the
        // third argument is passed as true.
        LoginController loginController = new LoginController();
        loginController.startUserLogin(account,pass,true,context);
    }

    /**
     * Blocks until startPost returns. The parameters pass through BuildParameters.startBuild
     * before they are posted to the URL stored under "user_register", and the JSON reply is
     * reparsed by Gson into a BaseMapper.
     */
    private BaseMapper sendUserRegister(String account,String pass,String shareUserId,String systemVersion){
        //发送注册请求
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_register"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("account",account);
                put("password",pass);
                // shareUserId is sent as user_id alongside the new account's own credentials.
                put("user_id",shareUserId);
                put("os_ver",systemVersion);
            }
        }));
        return new Gson().fromJson(jsonObject.toString(), BaseMapper.class);
    }


    /**
     * 短信注册
     */
    public void startSmsRegister(final String phone, final String pass, final String code, final String shareUserId, final String systemVersion, final View view,final Context context) {
        //验证输入内容
        if (phone.length() != 11){
            // Only the length is checked and it must be exactly 11 characters, so a 10-character
            // input such as "1380013800" stops here.
            NoticeDialog.getInstance().showDialog(context,context.getResources().getString(MResource.getIdByName(context,"string","notice_rightPhone")),null);
            return;
        }
        // The code must be exactly 6 characters; "12345", for example, stops here.
        if (code.length() != 6){
            NoticeDialog.getInstance().showDialog(context,context.getResources().getString(MResource.getIdByName(context,"string","notice_rightCode")),null);
            return;
        }
        // Password rules are shared with account registration, and the phone and code are checked
        // before them.
        String verify = VerifyStringUtils.verifyPass(pass);
        if (verify != null){
            NoticeDialog.getInstance().showDialog(context, verify,null);
            return;
        }
        // Threading and result handling are the same as in startUserRegister.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //发送注册请求
                BaseMapper baseMapper = sendSmsRegister(phone, pass, code, shareUserId, systemVersion);
                if (baseMapper.getStatus() != 1){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context,baseMapper.getReturn_msg(),null);
                        }
                    });
                }else{
                    //如果需要保存截图，显示弹窗，保存完毕后，自动登陆
                    if(new SaveBitMap().SaveBitmapFromView(view,(Activity) CommonStatus.getInstance().getUniversalContext())){
                        ((Activity)context).runOnUiThread(new Runnable() {
                            // Unlike the account flow, this step posts to the UI thread through
                            // the passed context rather than through CommonStatus's universal
                            // context.
                            @Override
                            public void run() {
                                NoticeDialog.getInstance().showDialog(context, context.getResources().getString(MResource.getIdByName(context,"string","notice_saveMap")), new CommonCallback() {
                                    @Override
                                    public void callback(String status, String message) {
                                        System.out.println("保存截图");
                                        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                registerStep2(phone,pass,context);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }else{
                        //如果不需要保存截图，直接走登陆逻辑
                        System.out.println("没保存截图");
                        // The phone number doubles as the login account.
                        registerStep2(phone,pass,context);
                    }
                }
            }
        });
    }

    /**
     * Same shape as sendUserRegister: it posts to "user_phone_register", adds the SMS code and
     * sends the phone under "account".
     */
    private BaseMapper sendSmsRegister(String phone,String pass,String code,String shareUserId,String systemVersion){
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_phone_register"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("account",phone);
                put("password",pass);
                put("code",code);
                put("user_id",shareUserId);
                put("os_ver",systemVersion);
            }
        }));
        return new Gson().fromJson(jsonObject.toString(), BaseMapper.class);
    }

}
