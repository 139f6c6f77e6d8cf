/*
 * Makes the two blocking requests of password recovery. getUserInfo looks up an account, and
 * sendForgetPass sends the SMS code with the new password. Each call merges its own fields over
 * the shared common parameters, posts them, and parses the reply with Gson.
 */
package com.example.universalsdk.User.ForgetPass.Controller;

import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码：startPost会阻塞，不能在主线程调用
 */
public class ForgetPassController {

    /**
     * 按账号获取用户信息（id和绑定的手机）
     */
    public UserInfoMapper getUserInfo(final String account) {
        // The endpoint is looked up by key. A missing key gives a null url, which fails inside
        // startPost as netError. Because startPost never returns null, a failure still parses, but
        // only status and return_msg are filled.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_info"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("account", account);
            }
        }));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), UserInfoMapper.class);
    }

    /**
     * 用短信验证码找回密码，设置新密码
     */
    public BaseMapper sendForgetPass(final String userId, final String phone, final String code, final String pass) {
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_update_data"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("user_id", userId);
                put("phone", phone);
                put("sms_code", code);
                put("password", pass);
                // These two fixed values go with every reset request. The user's SMS code is sent
                // under sms_code, not under code.
                put("code", "pwd");
                put("type", "findpwd");
            }
        }));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }
}
