/*
 * Lazily created singleton that sets up crash handling at startup. init stores the application
 * context and config, installs a CrashHandler as the default uncaught-exception handler, starts a
 * daemon thread that counts seconds online, and then asks the handler to report crashes kept from
 * an earlier run. Until init has run, getContext returns null, isDeBug returns false and
 * getOnLineThread returns null.
 */
package com.renreria.crash;

import android.content.Context;

/**
 * 崩溃上报入口
 */
public class ZDCrash {

    private static ZDCrash instance;

    private Context context;
    private CrashConfig crashConfig;
    private OnLineThread onLineThread;

    public static synchronized ZDCrash getInstance() {
        if (instance == null) {
            instance = new ZDCrash();
        }
        return instance;
    }

    /**
     * 注册崩溃处理，开始计算在线时长，并上报上次运行保存的崩溃
     */
    public void init(Context context, CrashConfig config) {
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // held by the singleton.
        this.context = context.getApplicationContext();
        this.crashConfig = config;
        CrashHandler crashHandler = new CrashHandler(config);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        onLineThread = new OnLineThread();
        onLineThread.start();
        crashHandler.reportCrash(this.context);
    }

    public Context getContext() {
        return context;
    }

    public boolean isDeBug() {
        return crashConfig != null && crashConfig.isDebug();
    }

    public OnLineThread getOnLineThread() {
        return onLineThread;
    }

    /**
     * 在线时长（秒）
     */
    public static class OnLineThread extends Thread {

        private volatile long onlineTime;

        OnLineThread() {
            super("ZDCrashOnline");
            setDaemon(true);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                onlineTime++;
            }
        }

        public long getOnlineTime() {
            return onlineTime;
        }
    }
}
