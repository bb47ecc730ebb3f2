/*
 * Process-wide mutable statics; isShowFloatView starts true and gOAId starts empty.
 */
package com.fendatro.sdk.net.status;

/**
 * SDK 运行状态
 */
public class BaseInfo {

    public static String gOAId = "";

    public static boolean isShowFloatView = true;
}
