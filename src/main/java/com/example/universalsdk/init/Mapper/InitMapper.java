/*
 * Read-only holder for the init response: update version details, verification and activity
 * switches, appid, floating-button icon and position, login logo, agreement links and the login
 * and registration flags. Every field is private and there are no setters, so nothing outside the
 * class can assign values without reflection.
 */
package com.example.universalsdk.init.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

public class InitMapper extends BaseMapper {
    //1-验证实名
    private int verification_status;
    //版本号
    private int version_code;
    //版本标题
    private String version_title;
    //版本内容
    private String version_content;
    //更新包地址
    private String version_url;
    //appid
    private String appid;
    //悬浮按钮图标
    private String icon;
    //悬浮按钮位置
    private float icon_place;
    //登录页面icon
    private String logo;
    //用户协议url
    private String pact_url;
    //隐私协议url
    private String privacy_url;
    //游戏是否展示活动界面
    private int activity_swith;
    //1-是，0-否
    private int login_status;
    //1-是，0-否
    private int register_status;

    public String getLogo() {
        return logo;
    }

    public String getIcon() {
        return icon;
    }

    public String getPact_url() {
        return pact_url;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public String getVersion_title() {
        return version_title;
    }

    public String getVersion_content() {
        return version_content;
    }

    public String getVersion_url() {
        return version_url;
    }

    public int getVerification_status() {
        return verification_status;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getAppid() {
        return appid;
    }

    /**
     * The getter keeps the field's spelling activity_swith, so any code that maps values by name
     * has to use that spelling.
     */
    public int getActivity_swith() {
        return activity_swith;
    }

    public float getIcon_place() {
        return icon_place;
    }

    public int getLogin_status() {
        return login_status;
    }

    public int getRegister_status() {
        return register_status;
    }
}
