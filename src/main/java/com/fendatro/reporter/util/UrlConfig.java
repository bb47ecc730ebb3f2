/*
 * getUrl joins baseUrl and path with no separator, so "base" and "/log" give "base/log"; a missing
 * slash is not added.
 */
package com.fendatro.reporter.util;

/**
 * 上传地址
 */
public class UrlConfig {

    private String baseUrl = "";
    private String path = "";

    public UrlConfig() {
    }

    public static UrlConfig createUriConfig(String baseUrl, String path) {
        UrlConfig config = new UrlConfig();
        config.baseUrl = baseUrl;
        config.path = path;
        return config;
    }

    public String getUrl() {
        return baseUrl + path;
    }
}
