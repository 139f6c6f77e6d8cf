/*
 * Reply of an SMS-code login. The fields match the reply keys user_id, password and token, and any
 * key the reply lacks leaves its getter returning null.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

/**
 * 手机验证码登录返回
 */
public class SmsLoginMapper extends BaseMapper {
    //用户id
    private String user_id;
    //密码
    private String password;
    //登录token
    private String token;

    public String getUser_id() {
        return user_id;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }
}
