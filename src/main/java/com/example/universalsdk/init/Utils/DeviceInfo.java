/*
 * Supplies device identifiers: a random UUID kept in private SharedPreferences so it survives
 * restarts, plus the model and OS release strings from Build.
 */
package com.example.universalsdk.init.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.example.universalsdk.Common.CommonStatus;

import java.util.UUID;

public class DeviceInfo {

    /**
     * 设备唯一标识，第一次生成后保存，以后都用同一个
     */
    public String getUUID(){
        SharedPreferences settings = CommonStatus.getInstance().universalContext
                .getSharedPreferences("com.universalSDK.deviceInfo", Context.MODE_PRIVATE);
        // The first call stores the new id with apply() and returns it at once. Clearing app data
        // removes it, and the next call then makes a new one.
        String uuid = settings.getString("uuid", null);
        if (uuid == null){
            uuid = UUID.randomUUID().toString();
            settings.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    //设备型号
    public String getDeviseUserName(){
        return Build.MODEL;
    }

    //系统版本
    public String getSystemVersion(){
        return Build.VERSION.RELEASE;
    }
}
