/*
 * Drives three interactive login paths: quick login, phone with SMS code, and account with
 * password. Each path does its network requests on the single-thread executor in CommonStatus and
 * posts dialogs and view work back to the UI thread of the given context, which must be an
 * Activity, and a UniversalActivity when the remote-login view is opened. Quick login asks the
 * server for a generated account and password, shows them in the supplied view, then hands them to
 * RegisterController. The SMS and account paths share commonLoginStep2 and commonLoginStep3: save
 * the credentials, possibly divert to remote login by phone, then fetch user info, store it in
 * CommonStatus, close the activity and call the login callback. Failures show the server's message
 * and leave the user on the current view.
 */
package com.example.universalsdk.User.Login.Controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Mapper.RapidLoginMapper;
import com.example.universalsdk.User.Login.Mapper.SmsLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;
import com.example.universalsdk.User.Register.Controller.RegisterController;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.Utils.VerifyStringUtils;
import com.example.universalsdk.YouMengSDK.YouMengSDK;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginController {

    /**
     * 快速登录
     */
    public void startRapidLogin(final Context context, final View view) {
        // Everything below runs off the UI thread, and only the dialog and the view filling are
        // posted back to it.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final RapidLoginMapper rapidLoginMapper = sendRapidLogin();
                // Status 1 is success. Any other value shows the server's return message with no
                // callback, so the user stays where they are.
                if (rapidLoginMapper.getStatus() != 1) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context, rapidLoginMapper.getReturn_msg(), null);
                        }
                    });
                } else {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view is filled on the UI thread first, and only then is
                            // registration queued on the executor, so the register task receives a
                            // view that is already filled.
                            final View rapidView = getRapidView(rapidLoginMapper.getAccount(), rapidLoginMapper.getPassword(), context, view);
                            CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    RegisterController registerController = new RegisterController();
                                    // Registration gets the generated account and password,
                                    // CommonStatus.shareUserId and Build.VERSION.RELEASE. This
                                    // method does not call commonLoginStep2; whatever follows
                                    // registration is handled in RegisterController.
                                    registerController.startUserRegister(rapidLoginMapper.getAccount(), rapidLoginMapper.getPassword(), CommonStatus.getInstance().shareUserId, String.valueOf(Build.VERSION.RELEASE), rapidView, context);
                                }
                            });
                        }
                    });
                }
            }
        });
    }


    /**
     * 手机登录
     */
    public void startSmsLogin(final String phone, final String code, final Boolean isRegister, final Context context) {
        // verifyPhone returns null for an accepted number and otherwise a message, which is shown
        // as is.
        String phoneV = VerifyStringUtils.verifyPhone(phone);
        if (phoneV != null) {
            // Unlike the other dialogs here, these input checks show their dialog on the calling
            // thread without runOnUiThread, so the caller must be on a thread that may show
            // dialogs.
            NoticeDialog.getInstance().showDialog(context, phoneV, null);
        } else {
            // Only the length of the code is checked: exactly 6 characters pass, so "12345" or
            // "1234567" are rejected before any request is made.
            if (code.length() != 6) {
                NoticeDialog.getInstance().showDialog(context, context.getResources().getString(MResource.getIdByName(context, "string", "notice_rightCode")), null);
            } else {

                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final SmsLoginMapper smsLoginMapper = sendSmsLogin(phone, code);
                        if (smsLoginMapper.getStatus() != 1) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NoticeDialog.getInstance().showDialog(context, smsLoginMapper.getReturn_msg(), null);
                                }
                            });
                        } else {
                            // For a registering user, the remote-login flag is saved before
                            // commonLoginStep2 runs its isRemoteLogin check for the same user id.
                            if (isRegister) {
                                SaveInfoUtils.getInstance().SaveRemoteLogin(smsLoginMapper.getUser_id());
                            }
                            // The phone number is passed as the account, and the password saved in
                            // step 2 is the one from the SMS login reply, not anything the user
                            // typed.
                            commonLoginStep2(phone, smsLoginMapper.getUser_id(), smsLoginMapper.getPassword(), smsLoginMapper.getToken(), context);
                        }
                    }
                });

            }
        }
    }


    /**
     * 账号登录
     */
    public void startUserLogin(final String account, final String pass, final Boolean isRegister, final Context context){

        // Unlike the SMS path, nothing is checked before the request; account and password go to
        // the server as given.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final AccountLoginMapper accountLoginMapper = sendAccountLogin(account, pass);
                if (accountLoginMapper.getStatus() != 1) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context, accountLoginMapper.getReturn_msg(), null);
                        }
                    });
                } else {
                    // Same order as the SMS path: the flag is saved before step 2 reads it.
                    if (isRegister) {
                        SaveInfoUtils.getInstance().SaveRemoteLogin(accountLoginMapper.getUser_id());
                    }
                    commonLoginStep2(account, accountLoginMapper.getUser_id(), pass, accountLoginMapper.getToken(), context);
                }
            }
        });
    }


    /**
     * Posts account and password to user_login and maps the reply with Gson. The reply is in hand
     * when it returns, and it is only called from the executor.
     */
    private AccountLoginMapper sendAccountLogin(final String account, final String pass){
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_login"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("account", account);
                put("password", pass);
            }
        }));
        Gson gson = new Gson();
        AccountLoginMapper accountLoginMapper = gson.fromJson(jsonObject.toString(), AccountLoginMapper.class);
        return accountLoginMapper;
    }

    /**
     * Posts phone and code to phone_login and maps the reply onto SmsLoginMapper, which also
     * carries the user id, token and password used in step 2.
     */
    private SmsLoginMapper sendSmsLogin(final String phone, final String code) {
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("phone_login"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("phone", phone);
                put("code", code);
            }
        }));
        Gson gson = new Gson();
        SmsLoginMapper smsLoginMapper = gson.fromJson(jsonObject.toString(), SmsLoginMapper.class);
        return smsLoginMapper;
    }

    /**
     * The credentials are saved first, whatever happens next. The phone lookup runs only when both
     * CommonStatus's remote-login switch and SaveInfoUtils's per-user flag are on; otherwise step
     * 3 runs on this same thread.
     */
    private void commonLoginStep2(final String account, final String user_id, final String pass, final String token, final Context context) {
        System.out.println("开始存储密码");
        SaveInfoUtils.getInstance().SaveAccountInfo(account, pass);
        if (CommonStatus.getInstance().isRemoteLogin()) {
            //如果开启了紧急换绑功能
            if (SaveInfoUtils.getInstance().isRemoteLogin(user_id)) {
                final UserPhoneMapper userPhone = getUserPhone(user_id);
                // A null, empty or blank phone cannot be used. After the notice is dismissed, the
                // flag is saved again and step 3, which makes a request, is queued on the executor
                // rather than run inside the dialog callback.
                if (userPhone.getPhone() == null || userPhone.getPhone().trim().length() == 0) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context, context.getResources().getString(MResource.getIdByName(context, "string", "remoteLoginNoPhone")), new CommonCallback() {
                                @Override
                                public void callback(String str1, String str2) {
                                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            SaveInfoUtils.getInstance().SaveRemoteLogin(user_id);
                                            commonLoginStep3(user_id, account, token, context);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        // With a phone on file, the flow leaves this controller. The activity
                        // switches from the base login view to the remote-login view with the user
                        // id, token, account and phone, and step 3 is not called here.
                        @Override
                        public void run() {
                            ((UniversalActivity)context).baseLoginViewToRemoteLogin(user_id, token, account, userPhone.getPhone());
                        }
                    });
                }
            } else {
                commonLoginStep3(user_id, account, token, context);
            }
        } else {
            commonLoginStep3(user_id, account, token, context);
        }
    }


    /**
     * Makes its user-info request on the calling thread, so it is called from the executor. On
     * success, the user info, its id taken from the login reply and the logged-in flag are all set
     * before the UI runnable is posted, so they are in place when LoginSuccess fires.
     */
    public void commonLoginStep3(final String user_id, final String account, final String token, final Context context){
        final UserInfoMapper userInfo = getUserInfo(user_id, account);
        if (userInfo.getStatus() != 1) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed info fetch only shows the message. Unlike the auto-login flow, the
                    // user is not sent to another view.
                    NoticeDialog.getInstance().showDialog(context, userInfo.getReturn_msg(), null);
                }
            });
        } else {
            CommonStatus.getInstance().setUserInfo(userInfo);
            CommonStatus.getInstance().getUserInfo().setId(user_id);
            CommonStatus.getInstance().setHasLogin(true);
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(MResource.getIdByName(context, "anim", "fade_in"), MResource.getIdByName(context, "anim", "fade_out"));
                    // The token is stored after finish() and before the login callback, which
                    // receives the same account, token and user id.
                    CommonStatus.getInstance().setUserToken(token);
                    //友盟统计用户登陆信息
                    new YouMengSDK().YouMengSubmitLogin(context, user_id);
                    Log.v("LoginController", "账号" + account + "/n/ruser_id:" + user_id);
                    CommonStatus.getInstance().getLoginCallback().LoginSuccess(account, token, user_id);
                }
            });
        }
    }


    /**
     * Posts the user id to user_phone and maps the reply onto UserPhoneMapper.
     */
    private UserPhoneMapper getUserPhone(final String user_id){
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_phone"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("user_id", user_id);
            }
        }));
        Gson gson = new Gson();
        UserPhoneMapper userPhoneMapper = gson.fromJson(jsonObject.toString(), UserPhoneMapper.class);
        return userPhoneMapper;
    }

    /**
     * Posts type 0, the user id and the account to user_info and maps the reply onto
     * UserInfoMapper.
     */
    public UserInfoMapper getUserInfo(final String user_id, final String account) {
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_info"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("type", "0");
                put("user_id", user_id);
                put("account", account);
            }
        }));
        Gson gson = new Gson();
        UserInfoMapper userInfoMapper = gson.fromJson(jsonObject.toString(), UserInfoMapper.class);
        return userInfoMapper;
    }


    private RapidLoginMapper sendRapidLogin(){
        // Quick registration sends only what BuildParameters adds to an empty parameter map.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("rapid_register"), BuildParameters.getInstance().startBuild(new HashMap<String, String>()));
        Gson gson = new Gson();
        RapidLoginMapper rapidLoginMapper = gson.fromJson(jsonObject.toString(), RapidLoginMapper.class);
        try{
            // Account and password are copied by hand from the nested data object. If data is
            // missing or is not an object, the exception is swallowed and the mapper keeps
            // whatever Gson filled in.
            JSONObject data = (JSONObject) jsonObject.get("data");
            rapidLoginMapper.setAccount(data.getString("account"));
            rapidLoginMapper.setPassword(data.getString("password"));
        }catch (Exception e){

        }
        return rapidLoginMapper;
    }


    /**
     * 获取快速登陆界面
     */
    @SuppressLint("SetTextI18n")
    private View getRapidView(String account, String pass, Context context, View view) {
        //调整图片大小
        ImageView image = view.findViewById(MResource.getIdByName(context, "id", "rapidView_image"));
        // The image size comes from universalFloat and is truncated by intValue: with 1000, the
        // image is 500 wide and 200 high.
        image.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.5).intValue();
        image.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.2).intValue();
        //展示账号
        TextView accountView = view.findViewById(MResource.getIdByName(context, "id", "rapidView_account"));
        // Each label is a string resource (accountII or passII) with the value appended directly,
        // so the generated password appears as plain text on screen.
        accountView.setText(context.getResources().getString(MResource.getIdByName(context, "string", "accountII")) + account);
        accountView.setTextSize(CommonStatus.getInstance().SizeBig);
        //展示密码
        TextView passView = view.findViewById(MResource.getIdByName(context, "id", "rapidView_pass"));
        passView.setText(context.getResources().getString(MResource.getIdByName(context, "string", "passII")) + pass);
        passView.setTextSize(CommonStatus.getInstance().SizeBig);
        //加载图片
        ImageView imageView = view.findViewById(MResource.getIdByName(context, "id", "rapidView_image"));
        // Looks up the same image id again and sets the bitmap held by CommonStatus. The view that
        // is returned is the one passed in, now filled.
        imageView.setImageBitmap(CommonStatus.getInstance().getHttpBitmap());

        return view;
    }




}
