package com.fendatro.sdk.net.service;

/**
 * 服务器地址，由游戏设置
 */
public class BaseService {

    /**
     * 日志上报服务器，如 http://host:port
     */
    public static String COMMON_DOMAIN_BDLOGS = "";

    /**
     * 实名认证地址（表单 name、id_card），回答为 FcmData 的 JSON
     */
    public static String FCM_VERIFY_URL = "";
}
