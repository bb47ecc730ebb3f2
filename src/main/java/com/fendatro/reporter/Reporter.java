/*
 * Static entry point for reporting: it keeps the one shared game-parameter object and an observer
 * list, and forwards each call to the TaskMaker or TaskUser singletons. The setters for fcm, oaid
 * and user identity write into the game-parameter map, so they only take effect after setGameParam
 * has stored one. Reports carry that map, so parameters should be complete before onLine.
 */
package com.fendatro.reporter;

import android.content.Context;

import com.fendatro.reporter.observer.IReportObserver;
import com.fendatro.reporter.util.BusObserver;
import com.fendatro.reporter.util.UrlConfig;

import org.json.JSONObject;

/**
 * 进入游戏流程
 * 1.init-->2.setGameParam-->3.onLine-->4.reportRightNow(需要立即上报的)
 * 其他:
 * 1.reportInterval-->合并上报
 * 2.setUserUniqueId-->设置userId和userName
 * 3.setOaid-->设置Oaid
 * 4.offLine-->断线上报
 */

public class Reporter {

    /**
     * 游戏参数
     */
    private static volatile IGameParam gameParam = null;

    private static DeviceUtil deviceParam;

    /**
     * 观察者模式,可被注册
     */
    private static BusObserver busObserver = new BusObserver();

    /**
     * 监听上传结果
     */
    public static void addBusObserver(IReportObserver observer) {
        // Each call adds another observer to the shared BusObserver; LogReportSDK registers one in
        // onCreateReport.
        busObserver.add(observer);
    }

    /**
     * 开启或关闭心跳
     */
    public static void enableHeartBeat(boolean enable) {
        TaskUser.getInstance().enable(enable);
    }

    public static BusObserver getBusObserver() {
        return busObserver;
    }

    public static IGameParam getGameParam() {
        return gameParam;
    }

    public static void init(final Context context, ReportAssemble assemble, TaskMaker.InitCallback callback) {
        TaskMaker.getInstance().check(context, assemble, callback);
    }

    /**
     * 下线上报
     */
    public static void offLine() {
        TaskUser.getInstance().offLine();
    }

    /**
     * 上线上报
     */
    public static void onLine() {
        TaskUser.getInstance().onLine(gameParam);
    }

    /**
     * 重新设置url
     */
    public static void reSetUrl(UrlConfig urlConfig) {
        TaskMaker.getInstance().getReportAssemble().reSetUrlConfig(urlConfig);
    }

    public static void reportInterval(String key, Object... objects) {
        // Only the first extra argument is used, and it must be a JSONObject because it is cast
        // directly; an absent or empty argument list sends null. reportRightNow follows the same
        // rule.
        TaskUser.getInstance().reportInterval(gameParam, key, objects != null && objects.length != 0 ? (JSONObject) objects[0] : null);
    }

    public static void reportRightNow(String key, Object... objects) {
        TaskUser.getInstance().reportRightNow(gameParam, key, objects != null && objects.length != 0 ? (JSONObject) objects[0] : null);
    }

    /**
     * 设置fcm
     */
    public static void setFcm(String fcm) {
        // Does nothing until setGameParam has stored an object with a map, and setOaid and
        // setUserUniqueId behave the same way.
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().put("fcm", fcm);
        }
    }

    /**
     * 设置游戏的基础参数
     */
    public static void setGameParam(IGameParam gameParams) {

        // The first non-null object is kept, and later calls merge their map into it, so a later
        // map with fcm=1 overwrites an existing fcm entry while other entries remain.
        if (gameParam == null && gameParams != null) {
            gameParam = gameParams;
        } else if (gameParam != null && gameParam.getGameParams() != null && gameParams != null && gameParams.getGameParams() != null) {
            gameParam.getGameParams().putAll(gameParams.getGameParams());
        }
    }

    /**
     * 设置oaid
     */
    public static void setOaid(String oaid) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().put("oaid", oaid);
        }
    }

    /**
     * 设置userId和userName
     */
    public static void setUserUniqueId(String userId, String userName) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().put("user_id", userId);
            gameParam.getGameParams().put("user_name", userName);
        }
    }

}
