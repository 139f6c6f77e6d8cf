/*
 * Sends user-center requests over HTTP and turns each JSON reply into a mapper object with Gson.
 * Each method looks up its endpoint by key in SendHttp's URL map, builds the parameters through
 * BuildParameters, posts them and returns the parsed reply to the caller.
 */
package com.example.universalsdk.UserCenter.Controller;

import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.UserCenter.Mapper.ConsumerQQMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class UserCenterController {

    public BaseMapper sendModifyPass(final String userId, final String pass, final String oldPass) {
        // The fixed values code "pwd" and type "resetpwd" go to the user_update_data endpoint
        // together with the user id, the new password and the old password.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_update_data"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
            put("password", pass);
            put("user_id", userId);
            put("old_password", oldPass);
            put("code", "pwd");
            put("type", "resetpwd");
        }}));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }

    public ConsumerQQMapper sendConsumerQQMapper() {
        // Posts an empty parameter map to the getQQ endpoint; Gson fills customerService from the
        // reply.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("getQQ"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>(){{

                }}));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), ConsumerQQMapper.class);
    }
}
