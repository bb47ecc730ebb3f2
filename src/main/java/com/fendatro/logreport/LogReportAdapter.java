/*
 * Abstract contract for a report backend; LogReportUtils stores a LogReportSDK in a field of this
 * type. It covers lifecycle events (init, create, resume, login, logout), callback and data setup,
 * click reports through onReportRightNow and onReportInterval, order and pay reports, and
 * registration results. GameActivity calls initLogReport and onCreateReport first, then the
 * callback, data and login calls, and onLogoutReport last.
 */
package com.fendatro.logreport;

import android.app.Activity;
import android.content.Context;

import com.fendatro.PayParams;
import com.fendatro.sdk.model.LoginReturn;

import java.util.Map;

/**
 * 日志上报接口
 */
public abstract class LogReportAdapter {

    public abstract void initLogReport(Context context);

    public abstract void onCreateReport(Context context);

    public abstract void onLoginReport(LoginReturn loginReturn);

    public abstract void onLogoutReport();

    public abstract void setDataObeject(Object object);

    public abstract void setDataCallback(IReportObserver iReportObserver);

    public abstract void onReportInterval(String clickId, Object... params);

    public abstract void onReportRightNow(String clickId, Object... params);

    public abstract void setData(Map<String, Object> data);

    public abstract void onGetOrderReport(PayParams params);

    public abstract void onPayReport(PayParams payParams, String type, boolean isSuccess);

    public abstract void retSetUrl();

    public abstract void onResumeReport(Activity activity);

    public abstract void onRegisterErrorReport(int type, String msg);

    public abstract void onRegisterReport(Activity activity, String type);
}
