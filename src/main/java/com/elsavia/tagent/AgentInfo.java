package com.elsavia.tagent;

/**
 * Agent info handed to TagentManager's init.
 */
public class AgentInfo {
    // 缓存文件名(在应用 files 目录下)
    public String fileName;
    // 上传地址
    public String uploadUrl;
    // 公共参数: 应用 id, 渠道, 游戏版本, SDK 版本, 用户 id
    public String appId;
    public String channel;
    public String gameVersion;
    public String sdkVersion;
    public String userId;
    // 缓存多少个事件键后落盘
    public int uploadLimit;
    // 上传间隔(毫秒)
    public long uploadInterval;

    /**
     * For logs: every field on one line, including the user id and upload URL.
     */
    @Override
    public String toString() {
        return "AgentInfo{file=" + this.fileName + ", url=" + this.uploadUrl + ", app=" + this.appId + ", channel=" + this.channel
                + ", gameVersion=" + this.gameVersion + ", sdkVersion=" + this.sdkVersion + ", user=" + this.userId
                + ", uploadLimit=" + this.uploadLimit + ", uploadInterval=" + this.uploadInterval + "}";
    }
}
