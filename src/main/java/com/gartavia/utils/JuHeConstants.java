/*
 * Role-data type codes; doJuHeSubmitGameData picks the create, login or level-up ad report by
 * these values.
 */
package com.gartavia.utils;

/**
 * 聚合SDK常量
 */
public class JuHeConstants {
    //角色数据上报类型
    public static final int JUHE_DATA_CREATE_ROLE = 1;
    public static final int JUHE_DATA_ROLE_LOGIN = 2;
    public static final int JUHE_DATA_ROLE_LEVELUP = 3;
}
