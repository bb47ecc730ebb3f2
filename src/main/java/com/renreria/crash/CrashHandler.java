/*
 * Catches uncaught exceptions, saves the printed stack trace and a JSON snapshot of device state
 * plus a parsed exception summary to two local files, and later uploads them as one signed form
 * post. On a crash, uncaughtException calls handleException to write both files, then reportCrash
 * reads them back, builds the parameters with generateSignMap and getSign, and hands them to
 * requestNet on a pool thread, while the crashing thread sleeps four seconds and kills the
 * process. The files are deleted only after a successful upload, so a later reportCrash call can
 * still send a crash saved in an earlier run. Set oaid, sdkVersion and platform before reporting,
 * because their fields are read when the parameter map is built.
 */
package com.renreria.crash;

import android.content.Context;
import android.text.TextUtils;

import com.renreria.crash.model.CrashMsgBean;
import com.renreria.crash.model.CrashReportBean;
import com.renreria.crash.net.HttpUtils;
import com.renreria.crash.net.Okhttp.HttpActionParams;
import com.renreria.crash.net.utilss.MD5;
import com.renreria.crash.util.CommonUtils;
import com.renreria.crash.util.FileIODriver;
import com.renreria.crash.util.FileIOUtils;
import com.renreria.crash.util.HardWareUtils;
import com.renreria.crash.util.JsonUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Installed as an uncaught-exception handler; crashes it declines are passed to the handler that
 * was the default when it was built.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * 上报信息业务层事件回调监听
     */
    public interface IReportCallback {
        /**
         * 上报成功回调
         */
        void onSuccess();

        /**
         * 上报失败回调
         *
         * @param repeatTime 剩余上报次数
         */
        void onError(int repeatTime);
    }

    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //平台id
    private int platform;
    //oaid唯一标识
    private String oaid;
    //sdk版本号
    private String sdkVersion;
    /**
     * Only its debug flag is read, in handleException, to decide whether the permission check
     * applies.
     */
    private CrashConfig crashConfig;

    public CrashHandler(CrashConfig config) {
        crashConfig = config;
        // Read once here, so the fallback is whatever default handler was installed at
        // construction time.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 整理当前异常各个属性
     *
     * @param t
     * @param ex
     * @param crashBean
     */
    private void cellectExpMsg(Thread t, Throwable ex, CrashMsgBean crashBean) {
        // The whole printed trace is searched, so each "Caused by: " section can be examined
        // separately from the outer exception.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        String stackTrace = stringWriter.toString();
        String[] arrys;
        if (stackTrace.contains("Caused by: ")) {
            arrys = stackTrace.split("Caused by: ");
            // Index 0 holds the outer exception and its own frames, so it is skipped whenever
            // causes exist; causes are tried in printed order and the first one that yields a
            // stack ends the loop. Example: "RuntimeException: a / at android.X / Caused by:
            // java.io.IOException: b / at com.app.Foo.bar" gives name "java.io.IOException",
            // explain " b" and stack "at com.app.Foo.bar".
            for (int i = 1; i < arrys.length; i++) {
                String[] causeLines = arrys[i].split("\n");
                getExceptionMsg(causeLines, crashBean);
                if (!TextUtils.isEmpty(crashBean.getStack())) {
                    break;
                }

            }
        } else {
            arrys = stackTrace.split("\n");
            getExceptionMsg(arrys, crashBean);
        }

        // When every scanned frame was a system frame, the first frame line recorded as backStack
        // becomes the stack instead.
        if (TextUtils.isEmpty(crashBean.getStack())) {
            if (!TextUtils.isEmpty(crashBean.getBackStack())) {
                crashBean.setStack(crashBean.getBackStack());
            }
        }
        crashBean.setThreadName(t.getName());
    }

    /**
     * 整理当前设备各个属性
     *
     * @param context
     * @param crashBean
     */
    private void cellectHardWareMsg(Context context, CrashMsgBean crashBean, Throwable ex) {
        crashBean.setMemoryAvailable(HardWareUtils.getMemoryFree(context));
        crashBean.setSdAvailable(HardWareUtils.getSDAvailableSize(context) + "");
        crashBean.setStorageAvailable((HardWareUtils.getInternalAvailableSpace(context)
                + HardWareUtils.getSDAvailableSize(context)) + "");
        // Online time is taken from the online-time thread held by ZDCrash at the moment of the
        // crash.
        String onTime = ZDCrash.getInstance().getOnLineThread().getOnlineTime() + "";
        crashBean.setOnlineTime(onTime);
        crashBean.setApi(HardWareUtils.getAndroidApi() + "");
        crashBean.setCpu(HardWareUtils.getCPU());
        crashBean.setDevice(HardWareUtils.getSystemModel());
        crashBean.setRom(HardWareUtils.getRom());
        // Codes stored as strings: frontback is "2" in background and "1" in foreground; isRoot
        // and network state are "1" or "0".
        crashBean.setFrontback(HardWareUtils.isBackground(context) ? "2" : "1");
        crashBean.setIsRoot(HardWareUtils.isRoot() ? "1" : "0");
        // Occurrence time is in milliseconds, while reporttime in generateSignMap is in seconds.
        crashBean.setOccurTime(System.currentTimeMillis() + "");
        crashBean.setNetWorkState(HardWareUtils.isWifiContected(context) ? "1" : "0");
        crashBean.setSystemVirson(HardWareUtils.getAndroidVersion());
    }

    /**
     * 生成签名的Map
     *
     * @param context
     * @param crashBean
     * @return
     */
    private IdentityHashMap<String, String> generateSignMap(Context context, CrashMsgBean crashBean) {
        // Keys are compared by reference; since every key is a distinct string literal, each name
        // is one entry, and the literal "sign" put later by reportCrash is a new entry too.
        IdentityHashMap<String, String> map = new IdentityHashMap<String, String>();
        // The uuid is derived from ZDCrash's context, not from the context parameter.
        map.put("uuid", CommonUtils.getDeviceParams(ZDCrash.getInstance().getContext()));
        map.put("oaid", oaid);
        map.put("sdkversion", sdkVersion);
        map.put("systemversion", crashBean.getSystemVirson());
        map.put("api", crashBean.getApi());
        map.put("device", crashBean.getDevice());
        map.put("packagename", context.getPackageName());
        map.put("appname", CommonUtils.getAppName(context));
        map.put("occurtime", crashBean.getOccurTime());
        // Seconds, unlike occurtime and time, which are milliseconds.
        map.put("reporttime", System.currentTimeMillis() / 1000 + "");
        map.put("onlinetime", crashBean.getOnlineTime() + "");
        map.put("frontback", crashBean.getFrontback());
        map.put("rom", crashBean.getRom());
        map.put("cpu", crashBean.getCpu());
        map.put("networkstate", crashBean.getNetWorkState());
        map.put("isroot", crashBean.getIsRoot());
        map.put("exceptiontype", "1");
        map.put("time", System.currentTimeMillis() + "");

        return map;
    }

    /**
     * 解析当前异常栈信息
     *
     * @param arrys
     * @param crashBean
     */
    private void getExceptionMsg(String[] arrys, CrashMsgBean crashBean) {

        // arrys[0] is the header line "Name: message" and the remaining entries are frame lines.
        // Example: ["java.lang.NullPointerException: x", "\tat android.app.A.b", "\tat
        // com.app.Main.run"] gives name "java.lang.NullPointerException", explain " x", backStack
        // "\tat android.app.A.b" and stack "at com.app.Main.run".
        if (arrys.length > 1) {

            for (int i = 1; i < arrys.length; i++) {

                String exceptionName = crashBean.getExceptioNname();  ///  异常名字
                String explain = crashBean.getExplain();   ///  异常 解释
                //  为空才设置异常解释
                if (TextUtils.isEmpty(exceptionName) && TextUtils.isEmpty(explain)) {
                    // A limit of 2 keeps colons inside the message: "IllegalStateException: bad:
                    // state" gives " bad: state" with its leading space. A header without a colon
                    // leaves both fields empty, so a later cause section may fill them.
                    String[] str = arrys[0].split(":", 2);
                    if (str != null) {
                        if (str.length > 1) {
                            crashBean.setExceptioNname(str[0]);
                            crashBean.setExplain(str[1]);
                        }
                    }
                }
                // 保留第一个 堆栈 做为 兜底方案  当最终的栈 含有android 字段时
                if (TextUtils.isEmpty(crashBean.getBackStack())) {
                    // Set only once and left untrimmed, so the first frame of the first section
                    // scanned stays the fallback even when later causes are examined.
                    crashBean.setBackStack(arrys[1]);
                }

                String r = arrys[i];
                // Trimming removes the leading tab so the "at ..." prefix checks can match.
                r = r.trim();
                //  剔除 系统相关的栈 保留 应用相关的
                if (r.startsWith("at android")
                        || r.startsWith("at androidx")
                        || r.startsWith("at dalvik")
                        || r.startsWith("at java")
                        || r.startsWith("at javax")
                        || r.startsWith("...")
                        || r.startsWith("at com.android")
                ) {

                } else {
                    // Any line that does not match the listed prefixes counts, including
                    // third-party library frames; "... N more" lines are skipped.
                    crashBean.setStack(r);
                    break;
                }

            }
        } else {
            // A section that has only a header has no frames, so stack and backStack become
            // "unknown" and the type becomes "2". Because "unknown" is not empty, the loop in
            // cellectExpMsg stops at this section. An empty array changes nothing.
            if (arrys.length == 1) {
                String exceptionName = crashBean.getExceptioNname();  ///  异常名字
                String explain = crashBean.getExplain();   ///  异常 解释
                //  为空才设置异常解释
                if (TextUtils.isEmpty(exceptionName) && TextUtils.isEmpty(explain)) {
                    String[] str = arrys[0].split(":", 2);
                    if (str != null) {
                        if (str.length > 1) {
                            crashBean.setExceptioNname(str[0]);
                            crashBean.setExplain(str[1]);
                        }
                    }
                }
                //没有可用的栈信息
                crashBean.setStack("unknown");
                crashBean.setBackStack("unknown");
                crashBean.setExceptionType("2");
            }
        }
    }

    /**
     * 按参数名排序生成签名，并把参数串写入 api_params_string
     *
     * @param requestHashMap 请求参数
     * @return 生成的Sign
     */
    public static String getSign(Map<String, String> requestHashMap) {
        // Sorts the entries by key, hashes "k1=v1&k2=v2" with a fixed suffix appended, and also
        // stores "k1:v1|k2:v2" back into the caller's map. Example: {b=2, a=1} hashes "a=1&b=2"
        // plus the suffix and adds api_params_string "a:1|b:2". Entries with a null value are left
        // out. Any exception returns null, for example an empty map, where deleteCharAt(-1)
        // throws.
        try {
            StringBuilder orgin = new StringBuilder();
            //按照参数名字排序方法
            List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
                    requestHashMap.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            for (Map.Entry<String, String> item : infoIds) {
                if (item.getKey() == null && item.getKey() == "") {
                    continue;
                }
                String key = item.getKey();
                String val = item.getValue();
                if (val != "" && val != null) {
                    orgin.append(key + "=" + val + "&");
                }
            }
            // Removes the trailing "&" before the suffix is appended.
            orgin.deleteCharAt(orgin.length() - 1);
            orgin.append("SIGN_SALT_PLACEHOLDER");

            StringBuilder orgin2 = new StringBuilder();
            for (Map.Entry<String, String> item : infoIds) {
                if (item.getKey() == null && item.getKey() == "") {
                    continue;
                }
                String key = item.getKey();
                String val = item.getValue();
                if (val != "" && val != null) {
                    orgin2.append(key + ":" + val + "|");
                }
            }
            orgin2.deleteCharAt(orgin2.length() - 1);
            // Added after both strings are built, so it is not part of the signed text; it changes
            // the caller's map.
            requestHashMap.put("api_params_string", orgin2.toString());

            return MD5.getMD5String(orgin.toString());
        } catch (Exception e) {

        }

        return null;

    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Thread t, Throwable ex) {
        // Returning false hands the crash to the default handler in uncaughtException.
        if (ex == null) {
            return false;
        }
        // In debug mode without the permission, nothing is written and the crash goes to the
        // default handler.
        if (crashConfig.isDebug() && !PermissionUtil.checkPermissionGranted(ZDCrash.getInstance().getContext())) {
            Logger.e("zdcrash is in debug, reporting needs permission");
            return false;
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);

        String str = stringWriter.toString();
        Logger.e("uncaughtException errorReport=\n\t" + str);
        //保存本地
        saveCrashInfo2File(ex);

        CrashMsgBean crashBean = new CrashMsgBean();
        cellectHardWareMsg(ZDCrash.getInstance().getContext(), crashBean, ex);
        cellectExpMsg(t, ex, crashBean);
        // Reporting reads this bean back from the file rather than using the object in memory.
        saveCrashHardWareMsg(crashBean);
        return true;
    }


    /**
     * 上报请求
     *
     * @param maptosign 上报参数
     * @param context
     * @param iReportCallback
     */
    private void requestNet(Map<String, String> maptosign, Context context, int repeatTime, IReportCallback iReportCallback) {
        // executeSync runs the POST synchronously on the pool thread. onError reports the same
        // repeatTime it was given, and the callback does the decrement.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpUtils.getInstance()
                        .post().url(BaseService.BUGLY)
                        .addMapParams(maptosign)
                        .connectType(HttpActionParams.shortConnectClient)
                        .build()
                        .executeSync(new AbstractCrashCallback<CrashReportBean>(CrashReportBean.class) {

                            @Override
                            protected void onError(int ret, String msg) {
                                Logger.i("奔溃日志上报失败，ret is " + ret + " , msg is " + msg);
                                if (iReportCallback != null) {
                                    iReportCallback.onError(repeatTime);
                                }
                            }

                            @Override
                            protected void onNext(CrashReportBean response) {
                                Logger.i("崩溃日志上报成功");
                                // Both files are deleted only here, so a failed upload leaves them
                                // on disk for a later reportCrash.
                                FileIODriver hardWareDriver = new FileIODriver.Builder().setFileName("crashhardwaremsg.ini").build();
                                FileIODriver loggerDriver = new FileIODriver.Builder().setFileName("crash_Logger.ini").build();
                                FileIOUtils.getInstance()
                                        .delete(context, hardWareDriver);
                                FileIOUtils.getInstance()
                                        .delete(context, loggerDriver);
                                if (iReportCallback != null) {
                                    iReportCallback.onSuccess();
                                }
                            }
                        });
            }
        };

        CrashThreadPool.getCrashThreadPool()
                .execute(runnable);
    }

    /**
     * 保存错误信息到本地文件
     *
     * @param ex
     */
    private void saveCrashInfo2File(Throwable ex) {
        // Only the printed trace text is stored; reportCrash sends it as the content field.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);

        printWriter.close();

        FileIODriver driver = new FileIODriver.Builder()
                .setFileContent(writer.toString())
                .setFileName("crash_Logger.ini")
                .build();
        FileIOUtils.getInstance()
                .write(ZDCrash.getInstance().getContext(), driver);
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * 上报一次，失败不重试
     *
     * @param context
     */
    public void reportCrash(Context context) {
        // A repeatTime of 1 with no callback means one attempt and no retry.
        reportCrash(context, 1, null);
    }

    /**
     * 上报数据
     *
     * @param context 上下文对象
     * @param repeatTime 剩余上报次数
     */
    public void reportCrash(Context context, int repeatTime, IReportCallback iReportCallback) {
        // This check uses ZDCrash's debug flag, while handleException uses crashConfig's.
        if (ZDCrash.getInstance()
                .isDeBug() && !PermissionUtil.checkPermissionGranted(ZDCrash.getInstance()
                .getContext())) {
            Logger.e("zdcrash is in debug, reporting needs permission");
            return;
        }
        //读取保存的硬件信息
        FileIODriver hardWareDriver = new FileIODriver.Builder().setFileName("crashhardwaremsg.ini").build();
        String realhardwareInfo = FileIOUtils.getInstance()
                .read(context, hardWareDriver);
        //解析硬件信息
        CrashMsgBean crashBean = JsonUtils.fromJson(realhardwareInfo, CrashMsgBean.class);
        // Without a saved bean, for example when the file is missing or the JSON does not parse
        // into one, nothing is sent.
        if (crashBean == null) {
            return;
        }
        //获取错误log信息
        FileIODriver loggerDriver = new FileIODriver.Builder().setFileName("crash_Logger.ini").build();
        String logInfo = FileIOUtils.getInstance()
                .read(context, loggerDriver);
        Logger.e("errorReport : " + logInfo);
        // Without a saved log nothing is sent, even when the bean exists.
        if (!TextUtils.isEmpty(logInfo)) {
            // Each occurrence of the marker string is turned into a newline before upload.
            if (logInfo.contains("abcdefg")) {
                logInfo = logInfo.replace("abcdefg", "\n");
            }
            if (logInfo.contains("at")) {
                // Each tab followed by "at " becomes tab, space, newline, "at ", which puts every
                // frame on its own line.
                logInfo = logInfo.replace("\tat ", "\t \nat ");
            }

            // Only the keys from generateSignMap go into the sign; sign and every field added
            // after it are sent outside the signed text.
            Map<String, String> maptoSign = generateSignMap(context, crashBean);
            String sign = getSign(maptoSign);
            maptoSign.put("sign", sign);
            maptoSign.put("exceptionname", crashBean.getExceptioNname());
            maptoSign.put("explain", crashBean.getExplain());
            maptoSign.put("stack", crashBean.getStack());
            maptoSign.put("content", logInfo);
            maptoSign.put("thread", crashBean.getThreadName());
            maptoSign.put("platform_id", platform + "");
            maptoSign.put("memoryavailable", crashBean.getMemoryAvailable());
            maptoSign.put("storageavailable", crashBean.getStorageAvailable());
            maptoSign.put("sdavailable", crashBean.getSdAvailable());

            requestNet(maptoSign, context, repeatTime, iReportCallback);
        }
    }

    /**
     * 不管是否上报都保存硬件信息
     *
     * @param crashBean
     */
    public void saveCrashHardWareMsg(CrashMsgBean crashBean) {
        //硬件信息
        String hardwareInfo = JsonUtils.toJson(crashBean);
        // Stored as JSON under crashhardwaremsg.ini for reportCrash to parse; it is written
        // whether or not an upload follows.
        FileIODriver driver = new FileIODriver.Builder()
                .setFileContent(hardwareInfo)
                .setFileName("crashhardwaremsg.ini")
                .build();
        FileIOUtils.getInstance()
                .write(ZDCrash.getInstance().getContext(), driver);
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // If handleException declines and a default handler exists, the crash goes there.
        // Otherwise, meaning the crash was handled or no default handler was captured, this method
        // reports with repeatTime 2 and ends the process itself.
        if (!handleException(thread, ex) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            //上报数据
            reportCrash(ZDCrash.getInstance().getContext(), 2, reportCallback);
            //等待一会让上报完成，然后Kill程序
            try {
                // The upload runs on a pool thread, so this sleep gives it up to four seconds. An
                // upload still running when the process is killed leaves its files for a later
                // report.
                Thread.sleep(TimeUnit.SECONDS.toMillis(4));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Kills the process after the wait; System.exit follows it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 上报失败时减少剩余次数并重新上报，次数用完则停止
     */
    IReportCallback reportCallback = new IReportCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(int repeatTime) {
            // Example: a report started with 2 fails, so onError(2) yields 1 and a retry with 1
            // follows; if that fails, onError(1) yields 0 and stops. A start value of 2 therefore
            // means at most two attempts.
            int reduceRepeatTime = repeatTime - 1;
            if (reduceRepeatTime == 0) {
                return;
            }
            reportCrash(ZDCrash.getInstance()
                    .getContext(), reduceRepeatTime, reportCallback);
        }
    };
}
