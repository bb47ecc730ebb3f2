/*
 * Writes info messages to logcat under the fixed tag FendatroSDK.
 */
package com.fendatro.sdk.log;

/**
 * SDK 日志
 */
public class Log {

    public static void i(String msg) {
        android.util.Log.i("FendatroSDK", msg);
    }
}
