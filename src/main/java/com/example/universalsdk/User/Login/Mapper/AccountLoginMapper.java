/*
 * Reply of an account login. The fields match the reply keys user_id and token, so a key the reply
 * lacks makes its getter return null.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

/**
 * 账号登录返回
 */
public class AccountLoginMapper extends BaseMapper {
    //用户id
    private String user_id;
    //登录token
    private String token;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }
}
