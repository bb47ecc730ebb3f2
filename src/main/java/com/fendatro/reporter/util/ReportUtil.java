/*
 * Static helpers that read device, app, memory, storage, network and screen facts from Android
 * services and from /proc or /sys files, plus a duration check. Lookups that can fail fall back to
 * 0, an empty string or -1 instead of throwing, and getDeviceId keeps its value in the reporter
 * preferences.
 */
package com.fendatro.reporter.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 设备信息
 */
public class ReportUtil {

    /**
     * Converts to milliseconds after rejecting negatives: (2, SECONDS) gives 2000, while -1 throws
     * with the name in the message.
     */
    public static long checkDuration(String name, long duration, TimeUnit unit) {
        if (duration < 0) {
            throw new IllegalArgumentException(name + " < 0");
        }
        return unit.toMillis(duration);
    }

    public static String getAndroid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Returns null when the package is not found, so the version getters fall back to 0 and an
     * empty string.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getCpuCores() {
        // Counts the processors available to the runtime right now; the value can change while the
        // app runs.
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuHardWare() {
        return Build.HARDWARE;
    }

    /**
     * 单位 kHz，读不到时为空
     */
    public static String getCpuMaxFrep() {
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
    }

    /**
     * 本机生成并保存的设备标识
     */
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("reporter", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        // The first call creates a random UUID and stores it; later calls return the same id until
        // app data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /**
     * -1 无网络，否则为 ConnectivityManager 的网络类型
     */
    public static int getNetWordType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static String getRamAvailableMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // availMem is in bytes, unlike getRamTotalMemory's kB.
        return info.availMem + "";
    }

    /**
     * 单位 kB
     */
    public static String getRamTotalMemory() {
        // Keeps only the digits of the first /proc/meminfo line: "MemTotal:  3841234 kB" becomes
        // "3841234", and an unreadable file gives an empty string.
        return readLine("/proc/meminfo", "").replaceAll("\\D", "");
    }

    public static String getRomAvailableMemory() {
        // Both ROM figures are in bytes and measure the partition that holds the data directory.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() + "";
    }

    public static String getRomTotalMemory() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() + "";
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first and follows the current orientation, so a portrait 1080 by 2340 screen
        // reads 1080x2340 and flips when rotated.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * Reads only the first line, trimmed; a missing or empty file, or any read error, yields
     * fallback.
     */
    private static String readLine(String path, String fallback) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? fallback : line.trim();
        } catch (IOException e) {
            return fallback;
        }
    }
}
