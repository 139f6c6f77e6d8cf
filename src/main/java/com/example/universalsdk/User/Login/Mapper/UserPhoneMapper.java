/*
 * Reply carrying the bound phone number. The field name must match the reply key phone.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

/**
 * 用户绑定手机号返回（未绑定时为空）
 */
public class UserPhoneMapper extends BaseMapper {
    //手机号
    private String phone;

    public String getPhone() {
        return phone;
    }
}
