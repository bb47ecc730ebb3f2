/*
 * Drives H5X5CacheWebview in a Robolectric Activity, with a local HTTP server serving the game
 * pages and standing in for the verify URL through BaseService.FCM_VERIFY_URL. The first test
 * loads a page and goes through the view's clients as the shadow records them: repeated resource
 * requests are served from the cache, progress shows and hides a loading dialog, and the finish
 * callback fires for the game page but not for about:blank. The second test calls the "h5And"
 * JavaScript bridge and checks the javascript: URL that carries the verify result back to the
 * page.
 */
package com.x5.x5webview;

import static com.fendatro.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.webview.js.WebJs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class H5X5CacheWebviewTest {

    private StandInServer server;
    private H5X5CacheWebview webview;
    private WebView system;
    private ShadowWebView shadow;
    /**
     * Counts finish-callback calls.
     */
    private int finished;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        BaseService.FCM_VERIFY_URL = server.url() + "/sdk/verify";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webview = new H5X5CacheWebview(activity);
        webview.setCallback(() -> finished++);
        // The wrapped view is a platform WebView here, so its shadow exposes the clients, the
        // bridge and the last loaded URL.
        system = (WebView) webview.getView();
        shadow = shadowOf(system);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A sub-resource GET with no headers and no redirect or gesture.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static String read(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // InputStream.transferTo requires Java 9 or later.
        response.getData().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void gamePageLoadsThroughTheCacheWithLoadingDialogAndFinishCallback() throws Exception {
        String game = server.url() + "/game/index.html";
        webview.loadwebUrl(game);
        assertEquals(game, shadow.getLastLoadedUrl());

        WebViewClient client = shadow.getWebViewClient();
        String script = server.url() + "/game/app.js";
        WebResourceResponse first = client.shouldInterceptRequest(system, get(script));
        // Both requests are for the same URL, yet the server counts a single hit, so the second
        // response is served from the cache. Its MIME type is text/html because that is what the
        // server sends.
        WebResourceResponse second = client.shouldInterceptRequest(system, get(script));
        assertEquals("text/html", first.getMimeType());
        assertTrue(read(second).contains("/game/app.js"));
        assertEquals(1, server.gameHits("/game/app.js"));
        // A data: URL is not intercepted; null hands it back to the web view.
        assertEquals(null, client.shouldInterceptRequest(system, get("data:text/plain,x")));

        // Progress 40 shows the loading dialog; progress 100 closes it.
        shadow.getWebChromeClient().onProgressChanged(system, 40);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadow.getWebChromeClient().onProgressChanged(system, 100);
        assertFalse(loading.isShowing());

        client.onPageFinished(system, game);
        assertEquals(1, finished);
        // Finishing about:blank after loadBlank leaves the count at 1.
        webview.loadBlank();
        client.onPageFinished(system, "about:blank");
        assertEquals(1, finished);
    }

    private String verify(String idCard) throws Exception {
        // Resets the last loaded URL first. Otherwise a second call would match the previous
        // javascript: URL at once.
        webview.loadBlank();
        ((WebJs) shadow.getJavascriptInterface("h5And")).forceVerify("Li Lei", idCard, "verify", "onVerified");
        await(() -> {
            // Runs main-looper tasks on each poll, so a result posted to the main thread can reach
            // loadUrl.
            shadowOf(Looper.getMainLooper()).idle();
            return shadow.getLastLoadedUrl().startsWith("javascript:");
        });
        return shadow.getLastLoadedUrl();
    }

    @Test
    public void bridgeVerificationReachesThePage() throws Exception {
        // The birth date is written yyyyMMdd at positions 6..13 of the 18-character id; someone
        // born exactly 30 years before today is aged 30.
        String born = LocalDate.now().minusYears(30).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals("javascript:onVerified({\"verify\":\"1\",\"age\":\"30\"})", verify("110101" + born + "1234"));
        // Month 13 is not a valid date, so the server refuses the id and the page receives verify
        // "0".
        assertEquals("javascript:onVerified({\"verify\":\"0\"})", verify("110101199913401234"));
    }
}
