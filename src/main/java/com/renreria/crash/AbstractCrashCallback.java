/*
 * Turns an HTTP status and body into a call to onNext or onError, checking the status range first
 * and then that the body is a JSON object with a numeric ret.
 */
package com.renreria.crash;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renreria.crash.util.JsonUtils;

/**
 * 把服务器的回答转成 T：ret 为 0 时 onNext，否则 onError
 */
public abstract class AbstractCrashCallback<T> {

    private final Class<T> type;

    public AbstractCrashCallback(Class<T> type) {
        this.type = type;
    }

    protected abstract void onNext(T response);

    protected abstract void onError(int ret, String msg);

    /**
     * @param status HTTP 状态码，请求失败时为 -1
     */
    public void onResponse(int status, String body) {
        // A 404, or a failed request's -1, goes straight to onError with the raw body.
        if (status < 200 || status >= 300) {
            onError(status, body);
            return;
        }
        JsonObject answer;
        int ret;
        try {
            answer = JsonParser.parseString(body).getAsJsonObject();
            ret = answer.get("ret").getAsInt();
        } catch (RuntimeException e) {
            // Bad JSON, a non-object, or a missing or non-numeric ret all end here with -1, the
            // same code a failed request gets.
            onError(-1, "bad answer: " + body);
            return;
        }
        if (ret == 0) {
            onNext(JsonUtils.fromJson(body, type));
        } else {
            // When the answer has a msg field, it replaces the body as the error text.
            onError(ret, answer.has("msg") ? answer.get("msg").getAsString() : body);
        }
    }
}
