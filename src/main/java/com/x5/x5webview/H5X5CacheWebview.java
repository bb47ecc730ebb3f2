/*
 * Subclasses the Tencent X5 (smtt) WebView, sets its options, sends every resource request through
 * a shared cache interceptor, and shows a loading dialog while pages load. Page-finished events
 * for real URLs go to the WebViewLoadProcess set through setCallback. A WebJs bridge exposed to
 * pages as h5And reports verification results back through onForceVerifyFail and
 * onForceVerifySuccess, which answer by running a named JavaScript function with a JSON argument.
 * The context must be an Activity, since both the bridge and the dialog cast it; onDestroy clears
 * the context and the callback.
 */
package com.x5.x5webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.FcmData;
import com.fendatro.sdk.net.net.NetworkCheck;
import com.fendatro.sdk.webview.callback.WebViewLoadProcess;
import com.fendatro.sdk.webview.js.WebJs;
import com.fendatro.sdk.widget.LoadingDialog;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.utils.MimeTypeMapUtils;

/**
 * 自定义webview
 */
public class H5X5CacheWebview extends WebView implements WebJs.ForceVerifyLintener{

    /**
     * Cast to Activity for the bridge and the loading dialog, so a non-Activity context throws
     * ClassCastException during construction.
     */
    private Context mContext;

    /**
     * 页面加载完成回调
     */
    private WebViewLoadProcess mH5WebviewLoadCallback;

    /**
     * Must be set before a non-blank page finishes loading, because onPageFinished calls it
     * without a null check.
     */
    public void setCallback(WebViewLoadProcess callback){
        mH5WebviewLoadCallback = callback;
    }

    public H5X5CacheWebview(Context context) {
        super(context);
        Log.i("H5X5CacheWebview webview");
        mContext = context;
        initwebview();
    }

    public H5X5CacheWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i("H5X5CacheWebview webview");
        mContext = context;
        initwebview();
    }

    private void initwebview(){
        //支持webview 硬件加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //支持请求新窗口
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 开启 DOM storage API 功能
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        // 支持缩放
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        // 以概览模式加载页面
        getSettings().setLoadWithOverviewMode(true);
        //应用可以有缓存
        getSettings().setAppCacheEnabled(true);
        //启用数据库
        getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSettings().setSafeBrowsingEnabled(false);
        }
        // The cache mode is chosen once, from the network state at construction, and is not
        // updated when connectivity changes later.
        if(NetworkCheck.isNetworkAvailable(mContext))
        {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else
        {
            //没网，则优先从本地缓存获取
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //启用JavaScript
        getSettings().setJavaScriptEnabled(true);
        // Remote content debugging follows the app's debuggable flag.
        setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Page scripts reach the bridge under the name h5And; it is given this view as its verify
        // listener.
        addJavascriptInterface(new WebJs((Activity) mContext , this), "h5And");
        setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("load finish");
                Log.i("webView.getUrl() is " + view.getUrl());
                // Empty URLs and about:blank, which loadBlank loads, are not reported as finished
                // pages.
                if(!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals("about:blank")){
                    mH5WebviewLoadCallback.onLoadFinish();
                }
                super.onPageFinished(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                // Adapts the X5 request for the shared interceptor and adapts its response back to
                // the X5 type.
                WebResourceRequestAdapter webResourceRequest=WebResourceRequestAdapter.adapter(request);
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(webResourceRequest));
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                // String-URL overload; this path also goes through the same shared interceptor.
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(s));
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try {

                    // Every progress value below 100 calls showDialogForLoading again during one
                    // load; reaching 100 cancels the dialog.
                    if (newProgress == 100) {
                        LoadingDialog.cancelDialogForLoading();
                    } else {
                        LoadingDialog.showDialogForLoading((Activity) mContext, "加载游戏中...", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    public void loadBlank(){
        Log.i("gameUrl is loadBlank");
        loadUrl("about:blank");
    }
    public void loadwebUrl(String gameUrl){
        // Both branches load the URL; below Lollipop the interceptor is also given the URL
        // together with the current user agent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loadUrl(gameUrl);
        }else{
            loadUrl(gameUrl);
            WebViewCacheInterceptorInst.getInstance().loadUrl(gameUrl,getSettings().getUserAgentString());
        }
    }

    public void onDestroy() {
        // Call this only once the view will load nothing more, since later page or progress events
        // use these fields.
        mContext = null;
        mH5WebviewLoadCallback = null;
    }

    /**
     * Marks the verifyResult parameter as 0 or 1; CLASS retention leaves the annotation out of
     * runtime reflection.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface RenderVERIFYMSG {
        int VERIFY_FAIL = 0;
        int VERIFY_SUCCESS = 1;
    }

    @Override
    public void onForceVerifyFail(String msg, String jsFunction) {
        callJsFunction(msg, RenderVERIFYMSG.VERIFY_FAIL, jsFunction, null);
    }

    @Override
    public void onForceVerifySuccess(String msg, String jsFunction, FcmData.FcmDataInfo info) {
        callJsFunction(msg, RenderVERIFYMSG.VERIFY_SUCCESS, jsFunction, info);
    }

    private void callJsFunction(String msg, @RenderVERIFYMSG int verifyResult, String jsFunction, FcmData.FcmDataInfo info) {
        JSONObject object = new JSONObject();
        try {
            // msg becomes the JSON key and the result its string value. Example: msg "status",
            // success, age 18, function "cb" gives javascript:cb({"status":"1","age":"18"}). If
            // put throws, the partly filled object is still sent.
            object.put(msg, "" + verifyResult);
            if (info != null) {
                object.put("age", "" + info.getAge());
            }
        } catch (JSONException e) {

        }
        String loadUrl = "javascript:" + jsFunction + "(" + object.toString() + ")";
        Log.i(loadUrl);
        // Goes through loadwebUrl, so below Lollipop the javascript: URL is also passed to the
        // cache interceptor.
        loadwebUrl(loadUrl);
    }

    private WebResourceResponse getWebResourceResponse(String url, InputStream inputStream) {
        // Wraps the stream as a UTF-8 response whose MIME type is derived from the URL, with
        // permissive cross-origin headers attached.
        WebResourceResponse webResourceResponse =new WebResourceResponse(MimeTypeMapUtils.getMimeTypeFromUrl(url),"UTF-8",inputStream);
        Map<String, String> headMap= new HashMap<>();
        headMap.put("Access-Control-Allow-Headers","X-Requested-With");
        headMap.put("Access-Control-Allow-Methods","PUT,POST,GET,DELETE,OPTIONS");
        headMap.put("Access-Control-Allow-Origin","*");

        webResourceResponse.setResponseHeaders(headMap);//解决js加载跨域问题
        return webResourceResponse;
    }

    public H5X5CacheWebview setBasicUrl(String basicUrl) {
        return this;
    }
}
