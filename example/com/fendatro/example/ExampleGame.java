/*
 * Drives GameActivity through creation, a 2.5 second wait and destruction, then prints what the
 * server received for each report type and what the game's callbacks collected. The activity gets
 * the server's url() as its "server" extra. Thread.sleep waits in real time, which lets work on
 * background threads run before the counts are read.
 */
package com.fendatro.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fendatro.sdk.floatView.FloatView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Runs GameActivity under Robolectric against the stand-in server and prints what each side saw.
 * Not part of the test run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        StandInServer server = StandInServer.start(0);
        // setup() takes the activity through create, start and resume, so onCreate's reports and
        // the float ball start have already run when the next lines print.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
                new Intent().putExtra("server", server.url())).setup();
        System.out.println("float ball showing: " + FloatView.getInstance().isShowing());
        System.out.println("web view loaded: " + shadowOf((WebView) game.get().webview.getView()).getLastLoadedUrl());
        Thread.sleep(2500);
        // Destroy runs GameActivity.onDestroy and its onLogoutReport; the wait and the looper idle
        // below let the resulting work finish before anything is counted.
        game.pause().stop().destroy();
        Thread.sleep(500);
        // Runs tasks still queued on the main looper, so main-thread work posted during the waits
        // is done before answers are read.
        shadowOf(Looper.getMainLooper()).idle();
        // These are the type strings ThreadWork passes to upload.
        for (String type : new String[]{"online", "heartbeat", "click", "merge", "offline"}) {
            List<String> clicks = new ArrayList<>();
            for (JsonObject report : server.reports(type)) {
                // Only reports carrying click_id add to the list; when none do, the list stays
                // empty and nothing is appended to the printed line.
                if (report.has("click_id")) {
                    clicks.add(report.get("click_id").getAsString());
                }
            }
            System.out.println("server received " + server.reports(type).size() + " " + type
                    + (clicks.isEmpty() ? "" : ", click_id " + clicks));
        }
        System.out.println("game callback answers:");
        for (String answer : game.get().answers) {
            System.out.println("  " + answer);
        }
        server.stop();
    }
}
