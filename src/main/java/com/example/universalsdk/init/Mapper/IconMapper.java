/*
 * Holds string fields for the floating-button icon, the login and registration flags, the user
 * agreement, privacy and forgot-password links, and a data string, each behind a plain getter and
 * setter.
 */
package com.example.universalsdk.init.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

public class IconMapper extends BaseMapper {
    /**
    * 悬浮按钮图标url
    */
    String icon;
    /**
     * 1-是，0-否
     */
    String login_status;
    /**
     * 1-是，0-否
     */
    String register_status;
    /**
    * 用户协议url
    */
    String pact_url;
    /**
    * 隐私协议url
    */
    String privacy_url;
    /**
    * 忘记密码url
    */
    String forget_password_url;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * data is declared after its accessors but is an ordinary package-private String like the
     * other fields, so code in the same package can also set it directly.
     */
    String data;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPact_url() {
        return pact_url;
    }

    public void setPact_url(String pact_url) {
        this.pact_url = pact_url;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public void setPrivacy_url(String privacy_url) {
        this.privacy_url = privacy_url;
    }

    public String getForget_password_url() {
        return forget_password_url;
    }

    public void setForget_password_url(String forget_password_url) {
        this.forget_password_url = forget_password_url;
    }

    /**
     * The two status flags are Strings here, while InitMapper holds the same flags as int.
     */
    public String getLogin_status() {
        return login_status;
    }

    public void setLogin_status(String login_status) {
        this.login_status = login_status;
    }

    public String getRegister_status() {
        return register_status;
    }

    public void setRegister_status(String register_status) {
        this.register_status = register_status;
    }
}
