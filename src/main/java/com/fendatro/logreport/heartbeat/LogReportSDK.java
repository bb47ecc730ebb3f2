/*
 * Connects the SDK's log-report hooks to the heartbeat Reporter. initLogReport sets up the
 * Reporter with a heartbeat upload URL. onCreateReport installs the game parameters and forwards
 * upload results to the callback given to setDataCallback. Login and logout switch the online
 * state, and a flag makes those two calls alternate, so a repeated call of the same one is
 * ignored. setData and retSetUrl adjust the live ReportAssemble held by TaskMaker after setup.
 */
package com.fendatro.logreport.heartbeat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.fendatro.PayParams;
import com.fendatro.logreport.IReportObserver;
import com.fendatro.logreport.LogReportAdapter;
import com.fendatro.reporter.ReportAssemble;
import com.fendatro.reporter.Reporter;
import com.fendatro.reporter.TaskMaker;
import com.fendatro.reporter.util.Logger;
import com.fendatro.reporter.util.UrlConfig;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LogReportSDK extends LogReportAdapter {

    /**
     * Set by onLoginReport and cleared by onLogoutReport; each of them returns early when the flag
     * already has the value it would set.
     */
    private boolean isLogin=false;
    IReportObserver iReportObserver;

    @Override
    public void initLogReport(Context context) {
        // The context must be an Application instance, since it is cast directly for the logger.
        Logger.init((Application) context);
        Logger.i("Reporter init begin");
        // Debug logging is on, the memory cache is skipped, and uploads go to the heartbeat path
        // on the common log domain; every other setting keeps the Builder default.
        Reporter.init(context, new ReportAssemble.Builder()
                .setDebug(true)
                .skipMemoryCache(true)
                .setUrlConfig(UrlConfig.createUriConfig("", BaseService.COMMON_DOMAIN_BDLOGS+"/sdk/heart"))
                .build(), new TaskMaker.InitCallback() {
            @Override
            public void onSuccess() {
                Logger.i("Reporter init success");
            }
        });
        Logger.i("Reporter init end");
    }

    @Override
    public void onCreateReport(Context context) {
        // The game parameters must be set first, because setOaid only writes into an existing
        // parameter map and otherwise does nothing.
        Reporter.setGameParam(new GameParam());
        Reporter.setOaid(BaseInfo.gOAId);
        Reporter.addBusObserver(new com.fendatro.reporter.observer.IReportObserver() {
            @Override
            public void onDataArrived(String result) {
                Log.i("onDataArrived result is " +result);
                // setDataCallback must have been called before any result arrives, as the stored
                // observer is used without a null check.
                iReportObserver.onDataBack(result);
            }
        });
    }


    @Override
    public void onLoginReport(LoginReturn loginReturn) {
        Logger.i("onLoginReport");
        if(isLogin) {
            Logger.i(new Exception("has already invoke onLoginReport,can't do it again").toString());
            return;
        }
        isLogin = true;

        // fcm is only written when the login info carries this block; the value is turned into its
        // string form by concatenating it with an empty string.
        if(loginReturn.getInfo().getYs_wz_0001() != null) {
            String fcm = loginReturn.getInfo().getYs_wz_0001().getLogin()+"";
            Reporter.setFcm(fcm);
        }
        // User id, name and fcm go into the parameter map before onLine, so the online message,
        // which carries a copy of the map, includes them.
        Reporter.setUserUniqueId(loginReturn.getInfo().getUid(), loginReturn.getInfo().getUname());
        Reporter.onLine();
    }


    @Override
    public void onLogoutReport() {
        if(!isLogin) {
            Logger.i(new Exception("has already invoke onLogoutReport,can't do it again").toString());
            return;
        }
        isLogin = false;
        Reporter.offLine();
    }

    @Override
    public void setDataObeject(Object object) {

    }

    @Override
    public void setDataCallback( IReportObserver iReportObserver) {
        this.iReportObserver=iReportObserver;
    }


    @Override
    public void onReportInterval(String clickId, Object... params) {
        Reporter.reportInterval(clickId, params);
    }

    @Override
    public void onReportRightNow(String clickId, Object... params) {
        Reporter.reportRightNow(clickId, params);
    }

    @Override
    public void setData(Map<String, Object> data) {
        if (data == null) {
            return;
        }
        // Both keys must be present with Integer values, because the cast unboxes them; heart_time
        // is in seconds, so 45 becomes a session time of 45000 ms, while 0 keeps the current
        // value.
        int heart_time=(int) data.get("heart_time");
        if (heart_time!=0){
            TaskMaker.getInstance().getReportAssemble().setSessionTime(TimeUnit.SECONDS.toMillis(heart_time));
        }

        int use_heart = (int) data.get("use_heart");
        // Only 1 and 0 change the heartbeat switch; any other value leaves it as it is.
        if (use_heart == 1) {
            TaskMaker.getInstance().getReportAssemble().setUseheart(true);
        } else if (use_heart == 0) {
            TaskMaker.getInstance().getReportAssemble().setUseheart(false);
        }
    }

    @Override
    public void onGetOrderReport(PayParams params) {

    }

    @Override
    public void onPayReport(PayParams payParams, String type, boolean isSuccess) {

    }

    @Override
    public void retSetUrl() {
        // Rebuilds the same heartbeat URL as initLogReport and swaps it into the shared
        // ReportAssemble.
        Reporter.reSetUrl(UrlConfig.createUriConfig("", BaseService.COMMON_DOMAIN_BDLOGS+"/sdk/heart"));
    }

    @Override
    public void onResumeReport(Activity activity) {

    }

    @Override
    public void onRegisterErrorReport(int type, String msg) {

    }

    @Override
    public void onRegisterReport(Activity activity, String type) {

    }

}
