/*
 * Sends the phone requests of the binding flow. Each method looks up its endpoint by key in
 * SendHttp's URL map, hands the fields to BuildParameters.startBuild, posts the result with
 * startPost and maps the returned JSON onto a BaseMapper with Gson. A call returns only after
 * startPost hands back its JSONObject.
 */
package com.example.universalsdk.UserCenter.BindAssociated.Controller;

import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneController {
    /*
     * 验证短信验证码
     * */
    public BaseMapper verifySms(final String phone, final String code, final String user_id) {
        // Endpoint key "sms_ver". The request carries phone, code and user_id.
        String urlString = SendHttp.getInstance().getUrlMap().get("sms_ver");

        Map<String, String> parameters = BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("phone", phone);
                put("code", code);
                put("user_id", user_id);
            }
        });
        JSONObject jsonObject = SendHttp.getInstance().startPost(urlString, parameters);

        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }

    /*
     * 更新手机
     * */
    public BaseMapper updatePhone(final String user_id, final String phone, final String code, final String oldPhone) {
        String urlString = SendHttp.getInstance().getUrlMap().get("user_phone_update");

        Map<String, String> parameters = BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("phone", phone);
                put("code", code);
                put("user_id", user_id);
                // The current number is sent as old_phone, next to the new phone and its code.
                put("old_phone", oldPhone);
            }
        });
        JSONObject jsonObject = SendHttp.getInstance().startPost(urlString, parameters);

        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }

    /*
     * 绑定手机
     * */
    public BaseMapper bindPhone(final String phone, final String code, final String user_id, final String account) {
        String urlString = SendHttp.getInstance().getUrlMap().get("user_update_data");

        Map<String, String> parameters = BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("account", account);
                // Here "code" carries the literal "phone" and the SMS code travels as sms_code,
                // unlike verifySms and updatePhone, which send the SMS code under "code".
                put("code", "phone");
                put("phone", phone);
                put("sms_code", code);
                put("user_id", user_id);
            }
        });
        JSONObject jsonObject = SendHttp.getInstance().startPost(urlString, parameters);

        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }
}
