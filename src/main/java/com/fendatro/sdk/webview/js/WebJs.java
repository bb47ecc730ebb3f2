/*
 * Bridge object whose forceVerify page JavaScript calls to run a real-name check. The check is a
 * blocking form POST of name and id_card to BaseService.FCM_VERIFY_URL, read at each call, and
 * Gson parses the answer into FcmData. The outcome reaches the listener on the UI thread: success
 * only when the answer parsed and ret is 0, failure for any other ret, a network error or an
 * unparsable body.
 */
package com.fendatro.sdk.webview.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.FcmData;
import com.fendatro.sdk.net.service.BaseService;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 页面的 h5And 接口：实名认证
 */
public class WebJs {

    public interface ForceVerifyLintener {
        void onForceVerifyFail(String msg, String jsFunction);

        void onForceVerifySuccess(String msg, String jsFunction, FcmData.FcmDataInfo info);
    }

    private static final OkHttpClient client = new OkHttpClient();

    private final Activity activity;
    private final ForceVerifyLintener listener;

    public WebJs(Activity activity, ForceVerifyLintener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 在后台请求认证，结果在 UI 线程交给 listener
     *
     * @param msg        结果放在页面对象的这个 key 下
     * @param jsFunction 页面的回调函数名
     */
    @JavascriptInterface
    public void forceVerify(String name, String idCard, String msg, String jsFunction) {
        // A new thread per call keeps the blocking request off the JavaScript bridge thread.
        new Thread(() -> {
            FcmData result = verify(name, idCard);
            activity.runOnUiThread(() -> {
                if (result != null && result.getRet() == 0) {
                    // getData() may be null if the answer had no data field.
                    listener.onForceVerifySuccess(msg, jsFunction, result.getData());
                } else {
                    listener.onForceVerifyFail(msg, jsFunction);
                }
            });
        }).start();
    }

    private static FcmData verify(String name, String idCard) {
        try (Response response = client.newCall(new Request.Builder()
                .url(BaseService.FCM_VERIFY_URL)
                .post(new FormBody.Builder().add("name", name).add("id_card", idCard).build())
                .build()).execute()) {
            return new Gson().fromJson(response.body().string(), FcmData.class);
        } catch (Exception e) {
            Log.i("verify failed: " + e);
            return null;
        }
    }
}
