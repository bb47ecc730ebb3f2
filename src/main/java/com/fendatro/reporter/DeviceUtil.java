/*
 * Gathers device and app facts for reports through static getters. Getters that need the
 * Application read it from the TaskMaker singleton and throw a RuntimeException until TaskMaker
 * reports it is initialized. The rest read android.os.Build or ReportUtil directly and can be
 * called at any time. getUUID builds on two of the guarded getters, so it carries the same
 * precondition.
 */
package com.fendatro.reporter;

import android.os.Build;

import com.fendatro.reporter.util.ReportUtil;

public class DeviceUtil {

    public DeviceUtil() {

    }

    public static String getAndroidId() {
        // Reporter.init must have completed the TaskMaker setup first; the same check guards each
        // getter that passes the Application to ReportUtil.
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return ReportUtil.getAndroid(TaskMaker.getInstance().getApplication());
    }

    public static String getAppVersionCode() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        // The version code is turned into a string by concatenating it with an empty string;
        // getNetWordType does the same with the network type.
        return ReportUtil.getAppVersionCode(TaskMaker.getInstance().getApplication()) + "";
    }

    public static String getAppVersionName() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return ReportUtil.getAppVersionName(TaskMaker.getInstance().getApplication());
    }

    public static int getCpuCount() {
        return ReportUtil.getCpuCores();
    }

    public static String getCpuHardWare() {
        return ReportUtil.getCpuHardWare();
    }

    public static String getCpuMaxFrequency() {
        return ReportUtil.getCpuMaxFrep();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceId() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return ReportUtil.getDeviceId(TaskMaker.getInstance().getApplication());
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDiskSize() {
        return ReportUtil.getRomTotalMemory();
    }

    public static String getMemoy() {
        return ReportUtil.getRamTotalMemory();
    }

    public static String getNetWordType() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return ReportUtil.getNetWordType(TaskMaker.getInstance().getApplication()) + "";
    }

    public static String getOs() {
        // Returns the fixed text android with no device lookup.
        return "android";
    }

    public static String getRemainDiskSize() {
        return ReportUtil.getRomAvailableMemory();
    }

    public static String getRemainMemory() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return ReportUtil.getRamAvailableMemory(TaskMaker.getInstance().getApplication());
    }

    public static String getResolution() {
        if (!TaskMaker.getInstance().isInitEd()) {
            throw new RuntimeException("it's not Initialized");
        }
        return ReportUtil.getScreenResolution(TaskMaker.getInstance().getApplication());
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUUID() {
        // Joins the Android id and the device id with a hyphen, so ids abc and 123 give abc-123;
        // both parts throw before initialization.
        return getAndroidId() + "-" + getDeviceId();
    }
}
