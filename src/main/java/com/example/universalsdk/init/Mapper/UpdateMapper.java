/*
 * Read-only holder for a version-update answer, extending BaseMapper: update package address,
 * text, title and an int code, exposed only through getters.
 */
package com.example.universalsdk.init.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

/**
 * 版本更新信息
 */
public class UpdateMapper extends BaseMapper {
    //更新包地址
    private String url;
    //更新内容
    private String content;
    //更新标题
    private String title;
    //1-强制更新
    private int code;

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getCode() {
        return code;
    }
}
