/*
 * Stand-in for the cache web view library, which no package registry serves: only the members this
 * project calls, written from its callers. GET requests for http(s) resources are fetched once and
 * served from an in-memory cache after that; anything else is left to the web view (null).
 */
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ren.yale.android.cachewebviewlib.utils.MimeTypeMapUtils;

public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst instance = new WebViewCacheInterceptorInst();

    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, Resource> cache = new ConcurrentHashMap<>();

    public static WebViewCacheInterceptorInst getInstance() {
        return instance;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        if (url == null || !url.matches("(?i)https?://.*")) {
            return null;
        }
        Resource resource = cache.get(url);
        if (resource == null) {
            resource = fetch(url, null);
        }
        return resource == null ? null
                : new WebResourceResponse(resource.mimeType, "UTF-8", new ByteArrayInputStream(resource.body));
    }

    /**
     * Fetches the page into the cache in the background.
     */
    public void loadUrl(String url, String userAgent) {
        new Thread(() -> fetch(url, userAgent)).start();
    }

    private Resource fetch(String url, String userAgent) {
        Request.Builder request = new Request.Builder().url(url);
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            MediaType type = response.body().contentType();
            Resource resource = new Resource(type != null ? type.type() + "/" + type.subtype()
                    : MimeTypeMapUtils.getMimeTypeFromUrl(url), response.body().bytes());
            cache.put(url, resource);
            return resource;
        } catch (IOException e) {
            return null;
        }
    }

    private static class Resource {
        final String mimeType;
        final byte[] body;

        Resource(String mimeType, byte[] body) {
            this.mimeType = mimeType;
            this.body = body;
        }
    }
}
