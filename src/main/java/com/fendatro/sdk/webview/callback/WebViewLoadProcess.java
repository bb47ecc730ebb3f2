/*
 * One method without arguments, so a lambda or method reference can implement it.
 */
package com.fendatro.sdk.webview.callback;

/**
 * 页面加载完成回调
 */
public interface WebViewLoadProcess {
    void onLoadFinish();
}
