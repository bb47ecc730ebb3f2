package com.renreria.crash.net.Okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 请求所用的客户端
 */
public class HttpActionParams {

    /**
     * 短超时，崩溃后进程只等待几秒
     */
    public static final OkHttpClient shortConnectClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .build();
}
