/*
 * getCurrentTime reads the wall clock in epoch milliseconds, so its values move if the device
 * clock is changed.
 */
package com.fendatro.reporter;

/**
 * 上报参数
 */
public class ReportActionParams {

    public static class Value {

        public static long getCurrentTime() {
            return System.currentTimeMillis();
        }
    }
}
