/*
 * Lazily created singleton that forwards onReportInterval to a LogReportSDK it creates itself, an
 * object separate from any a game makes, such as GameActivity's.
 */
package com.fendatro.logreport;

import com.fendatro.logreport.heartbeat.LogReportSDK;

/**
 * SDK 内部的上报入口
 */
public class LogReportUtils {

    private static LogReportUtils instance;

    private final LogReportAdapter logReport = new LogReportSDK();

    public static synchronized LogReportUtils getDefault() {
        if (instance == null) {
            instance = new LogReportUtils();
        }
        return instance;
    }

    public void onReportInterval(String clickId, Object... params) {
        logReport.onReportInterval(clickId, params);
    }
}
