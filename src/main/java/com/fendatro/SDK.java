/*
 * Lazily created process singleton; runOnMainThread hands the runnable to Activity.runOnUiThread,
 * which runs it at once when already on the UI thread and posts it otherwise.
 */
package com.fendatro;

import android.app.Activity;

/**
 * SDK 入口
 */
public class SDK {

    private static SDK instance;

    public static synchronized SDK getInstance() {
        if (instance == null) {
            instance = new SDK();
        }
        return instance;
    }

    public void runOnMainThread(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }
}
