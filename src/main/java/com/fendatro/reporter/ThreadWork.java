/*
 * Runs every report upload on one daemon thread: callers post numbered messages through
 * deliverMessage, and the worker uploads at once, caches for merging, or starts and stops a
 * self-rescheduling heartbeat. cache, onlineParams and heartBeat are touched only by tasks on that
 * worker, so they need no locking. TaskMaker.check must have called start before any message
 * arrives, since worker is created there.
 */
package com.fendatro.reporter;

import com.fendatro.reporter.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上报线程：256 立即上报，257 合并上报，260 上线并开始心跳，261 下线并停止心跳
 */
public class ThreadWork {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final ReportAssemble assemble;
    private final OkHttpClient client = new OkHttpClient();
    private final List<CachedReport> cache = new ArrayList<>();
    private ScheduledExecutorService worker;
    private ScheduledFuture<?> heartBeat;
    private HashMap<String, String> onlineParams;
    /**
     * Checked only by the heartbeat task; other uploads ignore it, and rescheduling goes on while
     * it is false.
     */
    private volatile boolean enabled = true;

    ThreadWork(ReportAssemble assemble) {
        this.assemble = assemble;
    }

    void start() {
        worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ReporterWork");
            thread.setDaemon(true);
            return thread;
        });
        long internalTime = assemble.getInternalTime();
        // Every getInternalTime ms after the previous sweep ends, uploadExpired flushes cached
        // merge reports that are old enough; the first sweep also waits one interval.
        worker.scheduleWithFixedDelay(this::uploadExpired, internalTime, internalTime, TimeUnit.MILLISECONDS);
    }

    public void enable(boolean enable) {
        enabled = enable;
    }

    public void deliverMessage(int what, HashMap<String, String> params) {
        // The copy keeps the caller's later edits out of the queued message; null stays null.
        final HashMap<String, String> copy = params == null ? null : new HashMap<>(params);
        worker.execute(() -> handleMessage(what, copy));
    }

    private void handleMessage(int what, HashMap<String, String> params) {
        switch (what) {
            case 256:
                upload("click", single(params));
                break;
            case 257:
                merge(params);
                break;
            case 260:
                // Cancelling first means a repeated online message leaves only one heartbeat chain
                // running.
                stopHeartBeat();
                onlineParams = params;
                upload("online", single(params));
                scheduleHeartBeat();
                break;
            case 261:
                stopHeartBeat();
                // Offline reuses the last online params; with no earlier online, single turns null
                // into one empty map.
                upload("offline", single(onlineParams));
                break;
            default:
                Logger.e("unknown message " + what);
                break;
        }
    }

    private void stopHeartBeat() {
        if (heartBeat != null) {
            heartBeat.cancel(false);
            heartBeat = null;
        }
    }

    /**
     * Schedules one run after getSessionTime ms; each run schedules the next, so heartBeat always
     * holds the pending run and stopHeartBeat's cancel ends the chain.
     */
    private void scheduleHeartBeat() {
        heartBeat = worker.schedule(() -> {
            if (enabled && assemble.useHeart()) {
                upload("heartbeat", single(onlineParams));
            }
            scheduleHeartBeat();
        }, assemble.getSessionTime(), TimeUnit.MILLISECONDS);
    }

    private void merge(HashMap<String, String> params) {
        if (assemble.skipMemoryCache()) {
            upload("merge", single(params));
            return;
        }
        cache.add(new CachedReport(params));
        // Reaching getOverloadNumbers flushes the whole cache at once; the copy is needed because
        // uploadCached removes these reports from cache before iterating them.
        if (cache.size() >= assemble.getOverloadNumbers()) {
            uploadCached(new ArrayList<>(cache));
        }
    }

    private void uploadExpired() {
        // A report cached at time t goes out with the first sweep at or after t plus
        // getMemoryCacheTime: with 30000 ms, one cached at 10000 is sent by a sweep at 40000 or
        // later.
        long oldest = System.currentTimeMillis() - assemble.getMemoryCacheTime();
        List<CachedReport> expired = new ArrayList<>();
        for (CachedReport report : cache) {
            if (report.time <= oldest) {
                expired.add(report);
            }
        }
        uploadCached(expired);
    }

    private void uploadCached(List<CachedReport> reports) {
        // Removing first keeps the next sweep from resending these; an empty list sends nothing.
        // Batches hold up to getUploadNumbers reports, so 7 reports with a limit of 3 go out as 3,
        // 3 and 1.
        cache.removeAll(reports);
        Iterator<CachedReport> iterator = reports.iterator();
        while (iterator.hasNext()) {
            List<Map<String, String>> batch = new ArrayList<>();
            while (iterator.hasNext() && batch.size() < assemble.getUploadNumbers()) {
                batch.add(iterator.next().params);
            }
            upload("merge", batch);
        }
    }

    private static List<Map<String, String>> single(Map<String, String> params) {
        return Collections.singletonList(params == null ? new HashMap<String, String>() : params);
    }

    /**
     * 每次都读取当前的 UrlConfig，结果交给所有观察者
     */
    private void upload(String type, List<Map<String, String>> reports) {
        // The call blocks the worker, so a slow server delays every queued message and heartbeat
        // behind it; a non-2xx answer's body counts as the result like any other.
        String result;
        try {
            JSONArray data = new JSONArray();
            for (Map<String, String> report : reports) {
                data.put(new JSONObject(report));
            }
            // Body shape: {"report_type": type, "data": [one object per map]}.
            String body = new JSONObject().put("report_type", type).put("data", data).toString();
            Request request = new Request.Builder()
                    .url(assemble.getUrlConfig().getUrl())
                    .post(RequestBody.create(JSON, body))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                result = response.body().string();
            }
        } catch (Exception e) {
            result = e.toString();
        }
        Logger.i(type + " report result: " + result);
        Reporter.getBusObserver().notifyDataArrived(result);
    }

    private static class CachedReport {
        /**
         * Creation time in ms, compared against getMemoryCacheTime by uploadExpired.
         */
        final long time = System.currentTimeMillis();
        final Map<String, String> params;

        CachedReport(Map<String, String> params) {
            this.params = params;
        }
    }
}
