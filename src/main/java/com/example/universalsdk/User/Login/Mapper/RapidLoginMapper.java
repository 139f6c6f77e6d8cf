/*
 * Reads the generated account and password from the reply's nested data object. The getters return
 * null while data is absent. The setters create data first, so they never fail on a null object.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

/**
 * 快速注册返回，账号和密码在 data 里：{"status":1,"return_msg":"","data":{"account":"","password":""}}
 */
public class RapidLoginMapper extends BaseMapper {
    private Data data;

    public String getAccount() {
        return data == null ? null : data.account;
    }

    public void setAccount(String account) {
        getData().account = account;
    }

    public String getPassword() {
        return data == null ? null : data.password;
    }

    public void setPassword(String password) {
        getData().password = password;
    }

    /**
     * Lazily creates data, for a mapper parsed without a data key or built directly in code.
     */
    private Data getData() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    /**
     * The field names must match the keys inside data for parsing to fill them.
     */
    static class Data {
        //生成的账号
        String account;
        //生成的密码
        String password;
    }
}
