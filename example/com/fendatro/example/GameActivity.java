/*
 * Plays through a game's startup: it points the SDK's static server addresses at the intent's
 * server, starts crash handling and log reporting, logs a player in, sends two click reports,
 * shows the float ball and loads the game page in a web view. onDestroy reports logout and removes
 * the float ball. Results from the report callback and the page-loaded callback both land in
 * answers, which ExampleGame reads after destruction.
 */
package com.fendatro.example;

import android.app.Activity;
import android.os.Bundle;

import com.fendatro.logreport.heartbeat.LogReportSDK;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.service.BaseService;
import com.renreria.crash.CrashConfig;
import com.renreria.crash.ZDCrash;
import com.x5.x5webview.H5X5CacheWebview;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's side of the SDK: what a game does with it, in order. The server address comes in the
 * intent's "server" extra.
 */
public class GameActivity extends Activity {

    /**
     * Copy-on-write, so callbacks may add from any thread while ExampleGame iterates the list.
     */
    final List<String> answers = new CopyOnWriteArrayList<>();
    private final LogReportSDK logReport = new LogReportSDK();
    H5X5CacheWebview webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String server = getIntent().getStringExtra("server");
        // The static addresses are set before any SDK call, so code that reads them later, such as
        // WebJs.verify reading FCM_VERIFY_URL at call time, sees this server.
        BaseService.COMMON_DOMAIN_BDLOGS = server;
        BaseService.FCM_VERIFY_URL = server + "/sdk/verify";
        com.renreria.crash.BaseService.BUGLY = server + "/sdk/crash";

        ZDCrash.getInstance().init(this, new CrashConfig(false));

        logReport.initLogReport(getApplication());
        logReport.onCreateReport(this);
        logReport.setDataCallback(answers::add);
        Map<String, Object> heartbeat = new HashMap<>();
        heartbeat.put("heart_time", 1);
        heartbeat.put("use_heart", 1);
        logReport.setData(heartbeat);
        logReport.onLoginReport(new LoginReturn(new LoginReturn.Info("10001", "player", new LoginReturn.Ys_wz_0001(1))));
        try {
            logReport.onReportRightNow("100", new JSONObject().put("level", 1));
        } catch (JSONException e) {
            // org.json's put declares JSONException; rethrowing it unchecked makes onCreate stop
            // here instead of going on without the report.
            throw new IllegalStateException(e);
        }
        logReport.onReportInterval("200");

        FloatView.getInstance().startFloatView(this);

        webview = new H5X5CacheWebview(this);
        webview.setCallback(() -> answers.add("page loaded"));
        setContentView(webview);
        webview.loadwebUrl(server + "/game/index.html");
    }

    @Override
    protected void onDestroy() {
        logReport.onLogoutReport();
        FloatView.getInstance().onDestroyFloatView();
        super.onDestroy();
    }
}
