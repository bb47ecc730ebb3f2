/*
 * Copies each field of a platform WebResourceResponse into the X5 response type through the
 * superclass constructor, the reverse direction of WebResourceRequestAdapter. The data stream is
 * passed on as the same object, not read.
 */
package com.x5.x5webview;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * android.webkit.WebResourceResponse 转成 X5 的回应
 */
public class WebResourceResponseAdapter extends WebResourceResponse {

    private WebResourceResponseAdapter(android.webkit.WebResourceResponse response) {
        super(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
                response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
    }

    /**
     * null 时返回 null，交给 webview 自己加载
     */
    public static WebResourceResponseAdapter adapter(android.webkit.WebResourceResponse response) {
        return response == null ? null : new WebResourceResponseAdapter(response);
    }
}
