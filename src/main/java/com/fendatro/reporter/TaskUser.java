/*
 * Turns report calls into numbered messages for the thread worker held by the TaskMaker singleton.
 * onLine and report_interval send a shallow copy of the game-parameter map. reportInterval and
 * reportRightNow first stamp click_id and click_time into the shared map and then send that map
 * itself.
 */
package com.fendatro.reporter;

import com.fendatro.reporter.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 所有上报的接口
 */
public class TaskUser {

    private static TaskUser instance;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static TaskUser getInstance() {
        if (instance == null) {
            instance = new TaskUser();
        }
        return instance;
    }

    public void enable(boolean enable) {
        TaskMaker.getInstance().getThreadWork().enable(enable);
    }

    /**
     * 下线上报
     */
    public void offLine() {
        // 261: 下线
        TaskMaker.getInstance().getThreadWork().deliverMessage(261, null);
    }

    /**
     * 上线上报
     */
    public void onLine(IGameParam param) {
        HashMap<String, String> gameParam = null;
        // Sends a clone, so later changes to the shared map, such as new click keys, do not alter
        // the map handed to the worker.
        if (param != null && (gameParam = param.getGameParams()) != null) {
            // 260: 上线
            TaskMaker.getInstance().getThreadWork().deliverMessage(260, (HashMap<String, String>) gameParam.clone());
        } else {
            Logger.e("GameParams are null");
        }
    }

    /**
     * 无需立即上传
     */
    public void reportInterval(final IGameParam param, String key, JSONObject jsonObject) {
        HashMap<String, String> gameParam = null;
        if (param != null && (gameParam = param.getGameParams()) != null) {
            // These keys are written into the shared game parameter map itself and stay for later
            // messages; an earlier additional_parameters value is dropped when jsonObject is null.
            gameParam.put("click_id", key);
            // click_time comes from ReportActionParams.Value.getCurrentTime, turned into a string.
            gameParam.put("click_time", ReportActionParams.Value.getCurrentTime() + "");
            if (jsonObject != null) {
                gameParam.put("additional_parameters", jsonObject.toString());
            } else {
                gameParam.remove("additional_parameters");
            }
            // 257: 合并上报
            TaskMaker.getInstance().getThreadWork().deliverMessage(257, gameParam);
        } else {
            Logger.e("reportInterval , IGameParam is null");
        }
    }

    /**
     * 立即上传
     */
    public void reportRightNow(final IGameParam param, String key, JSONObject jsonObject) {
        HashMap<String, String> gameParam = null;
        // Same steps as reportInterval except for the message number, and it logs the same error
        // text when the map is missing.
        if (param != null && (gameParam = param.getGameParams()) != null) {
            gameParam.put("click_id", key);
            gameParam.put("click_time", ReportActionParams.Value.getCurrentTime() + "");
            if (jsonObject != null) {
                gameParam.put("additional_parameters", jsonObject.toString());
            } else {
                gameParam.remove("additional_parameters");
            }
            // 256: 立即上报
            TaskMaker.getInstance().getThreadWork().deliverMessage(256, gameParam);
        } else {
            Logger.e("reportInterval , IGameParam is null");
        }
    }

    /**
     * Sends a copy of the map as a merged report without adding click_id or click_time, so it
     * carries whatever click keys the last report left in the map.
     */
    public void report_interval(IGameParam param) {
        HashMap<String, String> gameParam = null;
        if (param != null && (gameParam = param.getGameParams()) != null) {
            gameParam = (HashMap<String, String>) gameParam.clone();
            TaskMaker.getInstance().getThreadWork().deliverMessage(257, gameParam);
        } else {
            Logger.e("GameParams are null");
        }
    }

}
