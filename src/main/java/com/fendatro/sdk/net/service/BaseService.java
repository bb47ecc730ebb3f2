package com.fendatro.sdk.net.service;

/**
 * 服务器地址，由游戏设置
 */
public class BaseService {

    /**
     * 日志上报服务器，如 http://host:port
     */
    public static String COMMON_DOMAIN_BDLOGS = "";
}
