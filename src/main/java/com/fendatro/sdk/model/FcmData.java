/*
 * Filled by Gson from the verify answer; with no setters, the fields keep Gson's values, and
 * missing ones stay 0 or null.
 */
package com.fendatro.sdk.model;

/**
 * 实名认证结果，ret 为 0 时认证成功
 */
public class FcmData {

    private int ret;
    private FcmDataInfo data;

    public int getRet() {
        return ret;
    }

    public FcmDataInfo getData() {
        return data;
    }

    public static class FcmDataInfo {
        private int age;

        public int getAge() {
            return age;
        }
    }
}
