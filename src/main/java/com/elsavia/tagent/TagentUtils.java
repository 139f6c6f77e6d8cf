package com.elsavia.tagent;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Time stamp and device id.
 */
public class TagentUtils {
    /**
     * "" means not yet loaded. Once set to a real id it never changes.
     */
    private static volatile String deviceId = "";

    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Loads the device id (ANDROID_ID) once it is available.
     */
    public static void loadDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId) || context == null) return;
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or empty id leaves "", so the next call asks again.
            if (!TextUtils.isEmpty(id)) {
                deviceId = id;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The device id, "" while none is known.
     */
    public static String getDeviceId(Context context) {
        loadDeviceId(context);
        return deviceId;
    }
}
