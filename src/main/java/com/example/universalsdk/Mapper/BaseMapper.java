/*
 * Status code and message shared by server replies; the fields are filled from JSON and only have
 * getters.
 */
package com.example.universalsdk.Mapper;

/**
 * 服务器返回的公共部分，Gson 直接填充
 */
public class BaseMapper {
    //1-成功，0-失败
    private int status;
    //提示信息
    private String return_msg;

    public int getStatus() {
        return status;
    }

    public String getReturn_msg() {
        return return_msg;
    }
}
