/*
 * Holds one user record parsed from a JSON reply. Each field is matched to the reply key of the
 * same name, such as age_status or real_name, so a renamed field or a missing key stays null. Only
 * id can be set from code.
 */
package com.example.universalsdk.Mapper;

/**
 * 用户信息（user_info 返回）
 */
public class UserInfoMapper extends BaseMapper {
    //用户id
    private String id;
    //账号
    private String account;
    //绑定的手机号
    private String phone;
    //实名状态
    private String age_status;
    //真实姓名
    private String real_name;
    //身份证号
    private String idcard;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public String getAge_status() {
        return age_status;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getIdcard() {
        return idcard;
    }
}
