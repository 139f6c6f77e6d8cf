package com.elsavia.tagent;

/**
 * Agent info handed to TagentManager's init.
 */
public class d {
    // 缓存文件名(在应用 files 目录下)
    public String a;
    // 上传地址
    public String b;
    // 公共参数: 应用 id, 渠道, 游戏版本, SDK 版本, 用户 id
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    // 缓存多少个事件键后落盘
    public int h;
    // 上传间隔(毫秒)
    public long i;

    @Override
    public String toString() {
        return "AgentInfo{file=" + this.a + ", url=" + this.b + ", app=" + this.c + ", channel=" + this.d
                + ", gameVersion=" + this.e + ", sdkVersion=" + this.f + ", user=" + this.g
                + ", uploadLimit=" + this.h + ", uploadInterval=" + this.i + "}";
    }
}
