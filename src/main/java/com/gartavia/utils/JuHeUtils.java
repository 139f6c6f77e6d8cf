/*
 * Gathers values for ad reports: two ids from channel_config.xml read through JuHeXmlTools, the
 * SIM operator label, network type, WiFi MAC address, IMEI and an OAID. No getter returns null.
 * Missing values become an empty string, or "none" for the network status.
 */
package com.gartavia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.example.universalsdk.Resource.MResource;

/**
 * 投放上报用到的设备和渠道信息
 */
public class JuHeUtils {
    private static final String TAG = "JuHeUtils";

    /**
     * 聚合后台的游戏 gid（channel_config.xml 的 JuHe_Gid），没有时为空串
     */
    public static String getAdGid(Context context) {
        // A null from readXmlMsg becomes an empty string; getAdId below applies the same rule.
        String gid = JuHeXmlTools.readXmlMsg(context, "channel_config.xml", "JuHe_Gid");
        return gid == null ? "" : gid;
    }

    /**
     * 投放广告 id（channel_config.xml 的 JuHe_AdId），没有时为空串
     */
    public static String getAdId(Context context) {
        String adId = JuHeXmlTools.readXmlMsg(context, "channel_config.xml", "JuHe_AdId");
        return adId == null ? "" : adId;
    }

    /**
     * SIM 卡运营商名称，未知时为空串
     */
    public static String getNetIsp(Context context) {
        String name = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service leaves operator null, which returns "" at once.
            String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
            if (operator == null) {
                return "";
            }
            // Each case list groups operator codes under one string resource name. A code outside
            // all lists returns "" before any resource lookup.
            switch (operator) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                case "46008":
                    name = "juhe_china_yidong";
                    break;
                case "46001":
                case "46006":
                case "46009":
                    name = "juhe_china_liantong";
                    break;
                case "46003":
                case "46005":
                case "46011":
                    name = "juhe_china_dianxin";
                    break;
                default:
                    return "";
            }
        } catch (Exception e) {
            // Any exception thrown while reading the operator yields "".
            Log.d(TAG, "getNetIsp: " + e);
            return "";
        }
        int id = MResource.getIdByName(context, "string", name);
        // An id of 0 gives "" instead of calling getString with it.
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * 当前网络："wifi"、"mobile"、其他网络的类型名，没有网络时为 "none"
     */
    @SuppressLint("MissingPermission")
    public static String getNetworkStatus(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // A null manager, no active network, or a network that is not connected all give
            // "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Other types return their type name lowercased, so a type name "BLUETOOTH" is
            // returned as "bluetooth".
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            // Exceptions here, including a null type name reaching toLowerCase, give "none".
            Log.d(TAG, "getNetworkStatus: " + e);
            return "none";
        }
    }

    /**
     * WiFi 网卡地址，取不到时为空串
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMacAddr(Context context) {
        try {
            // Uses the application context for WifiManager. A null manager, null info or null
            // address all fall through to "".
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
                return wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            Log.d(TAG, "getMacAddr: " + e);
        }
        return "";
    }

    /**
     * 设备 IMEI，没有权限或取不到时为空串
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without phone-state permission; that exception and a null
            // result both give "".
            String imei = telephonyManager == null ? null : telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Log.d(TAG, "getImei: " + e);
            return "";
        }
    }

    /**
     * OAID：本 SDK 不取，为空串
     */
    public static String getOaid() {
        return "";
    }
}
