/*
 * Runs the crash reporter under Robolectric against an in-process local HTTP server, whose URL
 * replaces BaseService.BUGLY before each test. Each test gets a fresh server, and the default
 * uncaught-exception handler is put back afterwards. The tests cover five cases: a thread's
 * uncaught crash being posted with the game frame as its stack; crash files saved earlier being
 * sent at init and then deleted; a refused report being sent again with its files kept; the sign
 * helper; and what handleException writes to the hardware file, which is read back through
 * reflection.
 */
package com.renreria.crash;

import static com.fendatro.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renreria.crash.model.CrashMsgBean;
import com.renreria.crash.util.FileIODriver;
import com.renreria.crash.util.FileIOUtils;
import com.renreria.crash.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private static final String LOGGER = "crash_Logger.ini";
    private static final String HARDWARE = "crashhardwaremsg.ini";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so this captures the handler in place before the test
     * runs, and tearDown can undo whatever the test installs.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port; url() reads back the port actually bound.
        server = StandInServer.start(0);
        BaseService.BUGLY = server.url() + "/sdk/crash";
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        server.stop();
    }

    /**
     * For example, frame("com.game.Main") renders as "com.game.Main.run(Main.java:7)": the file
     * name is the simple class name plus ".java".
     */
    private static StackTraceElement frame(String type) {
        return new StackTraceElement(type, "run", type.substring(type.lastIndexOf('.') + 1) + ".java", 7);
    }

    /**
     * Frames are given outermost first and keep that order. Passing no frames leaves an empty
     * stack trace.
     */
    private static RuntimeException crash(String message, String... frames) {
        RuntimeException e = new IllegalStateException(message);
        StackTraceElement[] trace = new StackTraceElement[frames.length];
        for (int i = 0; i < frames.length; i++) {
            trace[i] = frame(frames[i]);
        }
        e.setStackTrace(trace);
        return e;
    }

    private void save(String name, String content) {
        FileIOUtils.getInstance().write(app, new FileIODriver.Builder().setFileName(name).setFileContent(content).build());
    }

    private boolean saved(String name) {
        return new File(app.getFilesDir(), name).exists();
    }

    @Test
    public void uncaughtExceptionIsSavedAndReportedSignedWithTheAppFrame() throws Exception {
        ZDCrash.getInstance().init(app, new CrashConfig(false));
        Thread game = new Thread(() -> {
            throw crash("boom", "android.os.Handler", "com.game.Main");
        });
        // Every permission passes except exit, which throws instead. Any exit call made while
        // handling the crash then cannot end the test JVM. The finally block removes this manager
        // even if join fails.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the test JVM stays");
            }
        });
        try {
            game.start();
            game.join();
        } finally {
            System.setSecurityManager(null);
        }

        // Exactly one post must have reached the server by the time join returns.
        assertEquals(1, server.crashes().size());
        Map<String, String> report = server.crashes().get(0);
        // The android.os.Handler frame comes first, but the expected stack is the com.game.Main
        // frame only, with no tab.
        assertEquals("at com.game.Main.run(Main.java:7)", report.get("stack"));
        assertEquals("java.lang.IllegalStateException", report.get("exceptionname"));
        assertTrue(report.get("content").contains("boom"));
        // After a successful post, neither crash file may remain.
        assertFalse(saved(LOGGER) || saved(HARDWARE));
    }

    @Test
    public void savedCrashIsReportedAtInitAndDeletedOnSuccess() throws Exception {
        save(HARDWARE, "{\"exceptioNname\":\"java.lang.NullPointerException\",\"stack\":\"at com.game.Main.run(Main.java:7)\"}");
        save(LOGGER, "java.lang.NullPointerException\n\tat com.game.Main.run(Main.java:7)");
        ZDCrash.getInstance().init(app, new CrashConfig(false));
        // Polls until both files are deleted, which only happens once the server has accepted the
        // report.
        await(() -> !saved(LOGGER) && !saved(HARDWARE));
        assertEquals("java.lang.NullPointerException", server.crashes().get(0).get("exceptionname"));
    }

    @Test
    public void refusedCrashIsRetriedOnceAndKept() throws Exception {
        // This JSON has no exception name, so the server refuses the report ("no exception name")
        // while still recording it.
        save(HARDWARE, "{\"stack\":\"at com.game.Main.run(Main.java:7)\"}");
        save(LOGGER, "java.lang.Error\n\tat com.game.Main.run(Main.java:7)");
        ZDCrash.getInstance().init(app, new CrashConfig(false));
        // The one refused post made at init.
        await(() -> server.crashes().size() == 1);

        CrashHandler handler = new CrashHandler(new CrashConfig(false));
        // This call adds exactly two more posts (three in total), and nothing beyond that.
        handler.reportCrash(app, 2, handler.reportCallback);
        await(() -> server.crashes().size() == 3);
        // Waits 300 ms so that any extra post would have arrived before the count is checked.
        Thread.sleep(300);
        assertEquals(3, server.crashes().size());
        assertTrue(saved(LOGGER) && saved(HARDWARE));
    }

    @Test
    public void signSortsTheParamsSkipsNullsAndAddsTheParamsString() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", null);
        // The null value for "c" is left out of the sign.
        assertEquals("89a51b40fc65082108e8767e87d63ef9", CrashHandler.getSign(params));
        // Keys come out sorted as "a" then "b", even though "b" was put first, and "c" is missing.
        assertEquals("a:1|b:2", params.get("api_params_string"));
    }

    private CrashMsgBean handle(Throwable ex) throws Exception {
        // handleException is private, so it is invoked reflectively on a fresh handler. Its result
        // is then read back from the hardware file.
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Thread.class, Throwable.class);
        handle.setAccessible(true);
        handle.invoke(new CrashHandler(new CrashConfig(false)), Thread.currentThread(), ex);
        return JsonUtils.fromJson(FileIOUtils.getInstance().read(app, new FileIODriver.Builder().setFileName(HARDWARE).build()),
                CrashMsgBean.class);
    }

    @Test
    public void stackParsing() throws Exception {
        ZDCrash.getInstance().init(app, new CrashConfig(false));
        // The outer exception holds only a Looper frame and wraps the inner one. The expected
        // name, explain and stack all come from the inner cause.
        RuntimeException outer = new RuntimeException("outer", crash("inner", "android.os.Handler", "com.game.Main"));
        outer.setStackTrace(new StackTraceElement[]{frame("android.os.Looper")});
        CrashMsgBean bean = handle(outer);
        assertEquals("java.lang.IllegalStateException", bean.getExceptioNname());
        // The explain value keeps a leading space before the message.
        assertEquals(" inner", bean.getExplain());
        assertEquals("at com.game.Main.run(Main.java:7)", bean.getStack());

        // With no frames, the stack becomes "unknown". A colon inside the message stays in the
        // explain value.
        bean = handle(crash("a: b"));
        assertEquals(" a: b", bean.getExplain());
        assertEquals("unknown", bean.getStack());

        bean = handle(crash("system", "android.os.Handler", "java.lang.Thread"));
        // When only android/java frames exist, the expected stack is the first frame, prefixed
        // with a tab and "at".
        assertEquals("\tat android.os.Handler.run(Handler.java:7)", bean.getStack());
    }
}
