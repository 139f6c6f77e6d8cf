/*
 * Logs in with a saved account and password, doing every network request on the single-thread
 * executor in CommonStatus and posting each dialog and screen change to the UI thread of the given
 * context, which must be a UniversalActivity. The flow has three steps. First comes the account
 * login post. Second, the credentials are saved and, when the remote-login feature is on and the
 * user is flagged, a phone lookup may divert to the remote-login view. Third, a user-info fetch
 * stores the user in CommonStatus, closes the activity and reports success through the login
 * callback. Any failed status shows the server's message and, once the dialog is dismissed,
 * returns the activity to the base login view.
 */
package com.example.universalsdk.User.Login.Controller;

import android.app.Activity;
import android.content.Context;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.YouMengSDK.YouMengSDK;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class AutoLoginController {

    /**
     * Posts account and password to the user_login URL with parameters assembled by
     * BuildParameters, then maps the JSON reply onto AccountLoginMapper with Gson. The reply is
     * already in hand when it returns, and it is only called from the executor.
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
     * Returns at once and the work runs later on the executor. The context is cast to both
     * Activity and UniversalActivity, so it must be a UniversalActivity.
     */
    public void startAutoLogin(final String account, final String pass, final Context context){

        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final AccountLoginMapper accountLoginMapper = sendAccountLogin( account, pass);
                // Any status other than 1 is a failure. The dialog's callback sends the user back
                // to the base login view instead of leaving them on the auto-login view.
                if (accountLoginMapper.getStatus() != 1) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context, accountLoginMapper.getReturn_msg(), new CommonCallback() {
                                @Override
                                public void callback(String str1, String str2) {
                                    ((UniversalActivity)context).autoLoginToBaseLogin();
                                }
                            });

                        }
                    });
                } else {
                    // Step 2 continues on the same executor thread, so its own requests follow the
                    // login reply in order.
                    commonLoginStep2(account, accountLoginMapper.getUser_id(), pass, accountLoginMapper.getToken(), context);
                }
            }
        });
    }


    /**
     * The account and password are saved first, even when a later step stops at a dialog or a view
     * change. The phone lookup happens only when both the global remote-login switch in
     * CommonStatus and the per-user flag in SaveInfoUtils are set; otherwise step 3 runs directly
     * on this thread.
     */
    private void commonLoginStep2(final String account, final String user_id, final String pass, final String token, final Context context) {
        System.out.println("开始存储密码");
        SaveInfoUtils.getInstance().SaveAccountInfo(account, pass);
        if (CommonStatus.getInstance().isRemoteLogin()) {
            //如果开启了紧急换绑功能
            if (SaveInfoUtils.getInstance().isRemoteLogin(user_id)) {
                final UserPhoneMapper userPhone = getUserPhone(user_id);
                // A null, empty or blank phone cannot be used for remote login. After the notice
                // is dismissed, the user is flagged again and step 3 is queued on the executor,
                // because step 3 makes a network request.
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
                        // With a phone on file, login stops here and the activity switches from
                        // the auto-login view to the remote-login view with the user id, token,
                        // account and phone. Step 3 is not called on this path.
                        @Override
                        public void run() {
                            ((UniversalActivity)context).autoLoginViewToRemoteLogin(user_id, token, account, userPhone.getPhone());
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
     * Fetches user info on the calling thread, so it is called from the executor. On success it
     * stores the info in CommonStatus, overwrites its id with the user_id from the login reply and
     * marks the session logged in before the UI runnable is posted, so all of that is set when the
     * login callback fires.
     */
    public void commonLoginStep3(final String user_id, final String account, final String token, final Context context){
        final UserInfoMapper userInfo = getUserInfo(user_id, account);
        if (userInfo.getStatus() != 1) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.getInstance().showDialog(context, userInfo.getReturn_msg(), new CommonCallback() {
                        @Override
                        public void callback(String str1, String str2) {
                            ((UniversalActivity)context).autoLoginToBaseLogin();
                        }
                    });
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
                    // The token is stored on the UI thread after finish() and before LoginSuccess
                    // receives the same account, token and user id.
                    CommonStatus.getInstance().setUserToken(token);
                    //友盟统计用户登陆信息
                    new YouMengSDK().YouMengSubmitLogin(context, user_id);
                    CommonStatus.getInstance().getLoginCallback().LoginSuccess(account, token, user_id);
                }
            });
        }
    }

    /**
     * Posts the user id to the user_phone URL and maps the reply onto UserPhoneMapper.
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
     * Posts type 0 with the user id and account to the user_info URL and maps the reply onto
     * UserInfoMapper, returning only once the reply is parsed.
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
}
