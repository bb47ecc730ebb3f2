/*
 * Holds one public static mutable string field, empty until something assigns it.
 */
package com.renreria.crash;

/**
 * 崩溃上报地址，由游戏设置
 */
public class BaseService {

    public static String BUGLY = "";
}
