/*
 * Static probes that take a snapshot of device and process state through Build constants,
 * ActivityManager, ConnectivityManager and the file system, with a fresh reading on every call and
 * no caching. Sizes are in bytes; memory comes back as a string and storage as a long.
 */
package com.renreria.crash.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.util.List;

/**
 * 崩溃时的设备信息
 */
public class HardWareUtils {

    private static ActivityManager activityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * 可用内存（字节）
     */
    public static String getMemoryFree(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager(context).getMemoryInfo(info);
        // availMem is a long; appending "" turns a value such as 1073741824 into the string
        // "1073741824".
        return info.availMem + "";
    }

    /**
     * 外部存储可用空间（字节），没有外部存储时为 0
     */
    public static long getSDAvailableSize(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and that case is
        // reported as 0 bytes.
        return dir == null ? 0 : dir.getUsableSpace();
    }

    /**
     * 内部存储可用空间（字节）
     */
    public static long getInternalAvailableSpace(Context context) {
        return context.getFilesDir().getUsableSpace();
    }

    public static int getAndroidApi() {
        return Build.VERSION.SDK_INT;
    }

    public static String getCPU() {
        // The first ABI is the most preferred one, for example arm64-v8a; Build.HARDWARE is used
        // only when the list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.HARDWARE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getRom() {
        return Build.DISPLAY;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isBackground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager(context).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    // Only IMPORTANCE_FOREGROUND counts as foreground, so visible or service
                    // importance returns true.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A null process list, or a list with no entry for this pid, falls through to here, so an
        // unknown state counts as background.
        return true;
    }

    public static boolean isRoot() {
        // Only these two fixed su paths are checked.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public static boolean isWifiContected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network means no connection; the result is true only when connected over
        // the Wi-Fi type, so mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
