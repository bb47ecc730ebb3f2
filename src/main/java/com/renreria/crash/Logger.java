/*
 * Thin wrapper over android.util.Log that sends info and error messages under one fixed tag.
 */
package com.renreria.crash;

import android.util.Log;

/**
 * 崩溃模块日志
 */
public class Logger {

    private static final String TAG = "ZDCrash";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
