/*
 * Reads two identity values from the Android framework: ANDROID_ID from secure settings, and the
 * application label that the package manager loads from the app's info.
 */
package com.renreria.crash.util;

import android.content.Context;
import android.provider.Settings;

public class CommonUtils {

    /**
     * 设备标识（ANDROID_ID）
     */
    public static String getDeviceParams(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
