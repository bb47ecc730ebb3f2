/*
 * Holds the reporter's one-time setup in a lazily created singleton. The first check stores the
 * application context and the given ReportAssemble, then creates and starts a ThreadWork; later
 * calls keep that first assemble and ignore the new one. isInitEd turns true once threadWork is
 * set, and the getters return null until then.
 */
package com.fendatro.reporter;

import android.app.Application;
import android.content.Context;

/**
 * 初始化上报模块，只初始化一次
 */
public class TaskMaker {

    public interface InitCallback {
        void onSuccess();
    }

    private static TaskMaker instance;

    private Application application;
    private ReportAssemble reportAssemble;
    private ThreadWork threadWork;

    public static synchronized TaskMaker getInstance() {
        if (instance == null) {
            instance = new TaskMaker();
        }
        return instance;
    }

    /**
     * The callback fires on every call, on the caller's thread, whether or not this call did the
     * setup; the cast needs getApplicationContext() to return an Application.
     */
    public synchronized void check(Context context, ReportAssemble assemble, InitCallback callback) {
        if (!isInitEd()) {
            application = (Application) context.getApplicationContext();
            reportAssemble = assemble;
            threadWork = new ThreadWork(assemble);
            threadWork.start();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isInitEd() {
        return threadWork != null;
    }

    public Application getApplication() {
        return application;
    }

    public ReportAssemble getReportAssemble() {
        return reportAssemble;
    }

    public ThreadWork getThreadWork() {
        return threadWork;
    }
}
