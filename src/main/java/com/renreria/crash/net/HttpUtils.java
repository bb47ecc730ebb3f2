/*
 * Builds and sends form-encoded POST requests with OkHttp. post() returns a fresh PostBuilder that
 * collects the URL, the form fields and the client; build() fixes them into a PostCall;
 * executeSync then runs the request on the calling thread and passes the status and body to a
 * callback. url must be set before build because build hands it straight to OkHttp's request
 * builder, and the client set by connectType is what executeSync calls.
 */
package com.renreria.crash.net;

import com.renreria.crash.AbstractCrashCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表单 POST，在调用线程上同步执行
 */
public class HttpUtils {

    private static final HttpUtils instance = new HttpUtils();

    public static HttpUtils getInstance() {
        return instance;
    }

    public PostBuilder post() {
        return new PostBuilder();
    }

    public static class PostBuilder {
        private final FormBody.Builder form = new FormBody.Builder();
        private String url;
        private OkHttpClient client;

        public PostBuilder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * 值为 null 的参数不发送
         */
        public PostBuilder addMapParams(Map<String, String> params) {
            // params itself must not be null; entries with null values are skipped, so {a=1,
            // b=null} sends only a=1.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public PostBuilder connectType(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public PostCall build() {
            return new PostCall(client, new Request.Builder().url(url).post(form.build()).build());
        }
    }

    public static class PostCall {
        private final OkHttpClient client;
        private final Request request;

        PostCall(OkHttpClient client, Request request) {
            this.client = client;
            this.request = request;
        }

        public void executeSync(AbstractCrashCallback<?> callback) {
            String body;
            int status;
            // try-with-resources closes the response, which releases the connection even when
            // reading the body fails.
            try (Response response = client.newCall(request).execute()) {
                status = response.code();
                body = response.body().string();
            } catch (IOException e) {
                // A network failure is reported as status -1 with the exception text as the body,
                // so the callback runs exactly once on either path.
                status = -1;
                body = e.toString();
            }
            callback.onResponse(status, body);
        }
    }
}
