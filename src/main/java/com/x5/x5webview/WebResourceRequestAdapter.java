/*
 * Wraps a request from the X5 webview interfaces and exposes it as a standard
 * android.webkit.WebResourceRequest, forwarding each getter unchanged to the wrapped object, so
 * code written for the platform type can handle X5 requests. Instances come only from the static
 * adapter factory because the constructor is private. A null argument is stored as it is and
 * throws NullPointerException on the first getter call.
 */
package com.x5.x5webview;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * X5 的请求转成 android.webkit.WebResourceRequest
 */
public class WebResourceRequestAdapter implements WebResourceRequest {

    private final com.tencent.smtt.export.external.interfaces.WebResourceRequest request;

    private WebResourceRequestAdapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        this.request = request;
    }

    public static WebResourceRequestAdapter adapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        return new WebResourceRequestAdapter(request);
    }

    @Override
    public Uri getUrl() {
        return request.getUrl();
    }

    @Override
    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        return request.isRedirect();
    }

    @Override
    public boolean hasGesture() {
        return request.hasGesture();
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }
}
