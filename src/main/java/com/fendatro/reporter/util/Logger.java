/*
 * Static log gate: DEBUG, which any code may flip, decides whether i and e reach android.util.Log,
 * and the tag stays Reporter until init appends the package name.
 */
package com.fendatro.reporter.util;

import android.app.Application;
import android.util.Log;

/**
 * 日志，DEBUG 为 false 时不输出
 */
public class Logger {

    public static boolean DEBUG = true;

    private static String tag = "Reporter";

    public static void init(Application application) {
        tag = "Reporter-" + application.getPackageName();
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
