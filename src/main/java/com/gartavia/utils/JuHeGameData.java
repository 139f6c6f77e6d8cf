/*
 * Mutable bean the game fills with its current role and server, all fields Strings and null until
 * set. doJuHeSubmitGameData copies the role and server ids and names into CommonStatus. It passes
 * them with the level to the ad-report model.
 */
package com.gartavia.utils;

/**
 * 游戏上报的角色数据
 */
public class JuHeGameData {
    private String roleCreateTime;
    private String roleId;
    /**
     * Kept as a String and forwarded as-is to the report calls; no numeric parsing happens here.
     */
    private String roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
