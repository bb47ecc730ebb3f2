/*
 * Robolectric tests for the reporting SDK, run against a local StandInServer. setUp starts a new
 * server, points the logs domain at it, and resets the TaskMaker and Reporter statics so that no
 * state carries over between tests. Each test drives LogReportSDK or Reporter and then waits on
 * two things: the reports the server received, grouped by report type, and the answers passed to
 * the game's data callback. The domain is assigned before the SDK starts, so the heart URL checked
 * in the first test is built from the server's address.
 */
package com.fendatro.reporter;

import static com.fendatro.TestUtil.await;
import static com.fendatro.TestUtil.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.fendatro.logreport.heartbeat.LogReportSDK;
import com.fendatro.reporter.util.BusObserver;
import com.fendatro.reporter.util.UrlConfig;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because callbacks may add answers while the test thread polls the list.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        BaseService.COMMON_DOMAIN_BDLOGS = server.url();
        // Clearing the singletons makes the next init build fresh state instead of reusing the
        // previous test's.
        setStatic(TaskMaker.class, "instance", null);
        setStatic(Reporter.class, "gameParam", null);
        // A new BusObserver drops any observers registered by earlier tests.
        setStatic(Reporter.class, "busObserver", new BusObserver());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LogReportSDK startSdk() {
        LogReportSDK sdk = new LogReportSDK();
        sdk.initLogReport(app);
        // Every answer sent to the game is recorded here for later checks.
        sdk.setDataCallback(answers::add);
        sdk.onCreateReport(app);
        return sdk;
    }

    private static LoginReturn login(String uid) {
        // Gives each login its own uid and a derived user name, so u1 becomes player-u1, with an
        // fcm value of 1 that the online report echoes.
        return new LoginReturn(new LoginReturn.Info(uid, "player-" + uid, new LoginReturn.Ys_wz_0001(1)));
    }

    private String field(String type, int index, String key) {
        // Reads one string field from the report at a given index within one type, for example
        // field("online", 0, "user_id").
        return server.reports(type).get(index).get(key).getAsString();
    }

    @Test
    public void initStartsReporterAndDeviceFactsNeedIt() {
        // Before init, DeviceUtil.getUUID throws with a fixed message while getOs still works, so
        // only some device facts depend on initialization.
        try {
            DeviceUtil.getUUID();
            fail("DeviceUtil must throw before init");
        } catch (RuntimeException expected) {
            assertEquals("it's not Initialized", expected.getMessage());
        }
        assertEquals("android", DeviceUtil.getOs());

        startSdk();
        assertTrue(TaskMaker.getInstance().isInitEd());
        assertEquals(server.url() + "/sdk/heart", TaskMaker.getInstance().getReportAssemble().getUrlConfig().getUrl());
        assertTrue(DeviceUtil.getUUID().matches(".+-.+"));
        assertTrue(DeviceUtil.getResolution().matches("\\d+x\\d+"));

        // A second init with a new assemble still runs its callback but keeps the first
        // ReportAssemble, so a repeated init does not replace the configuration.
        boolean[] fired = {false};
        ReportAssemble first = TaskMaker.getInstance().getReportAssemble();
        Reporter.init(app, new ReportAssemble(), () -> fired[0] = true);
        assertTrue(fired[0]);
        assertTrue(first == TaskMaker.getInstance().getReportAssemble());
    }

    @Test
    public void loginReportsOnlineThenHeartbeatsAndAnswersReachTheGame() throws Exception {
        BaseInfo.gOAId = "oaid-1";
        LogReportSDK sdk = startSdk();
        // A session time of 200 ms makes heartbeats arrive quickly enough for the 10-second await.
        TaskMaker.getInstance().getReportAssemble().setSessionTime(200);
        sdk.onLoginReport(login("u1"));
        // Once two heartbeats have arrived, the test expects exactly one online report, with
        // answers ordered online first and heartbeat second.
        await(() -> server.reports("heartbeat").size() >= 2);

        assertEquals(1, server.reports("online").size());
        assertEquals("u1", field("online", 0, "user_id"));
        assertEquals("player-u1", field("online", 0, "user_name"));
        assertEquals("1", field("online", 0, "fcm"));
        assertEquals("oaid-1", field("online", 0, "oaid"));
        assertEquals("u1", field("heartbeat", 1, "user_id"));
        assertTrue(answers.get(0).contains("\"report_type\":\"online\""));
        assertTrue(answers.get(1).contains("\"report_type\":\"heartbeat\""));
    }

    @Test
    public void logoutReportsOfflineAndHeartbeatCanBeSwitchedOff() throws Exception {
        LogReportSDK sdk = startSdk();
        TaskMaker.getInstance().getReportAssemble().setSessionTime(100);
        // Heartbeat is switched off before login, so only the online report is sent; the 400 ms
        // sleep spans several 100 ms sessions with no beat.
        Reporter.enableHeartBeat(false);
        sdk.onLoginReport(login("u2"));
        await(() -> server.reports("online").size() == 1);
        Thread.sleep(400);
        assertEquals(0, server.reports("heartbeat").size());

        // Turning heartbeat back on resumes beats; after logout the count stays flat over 400 ms,
        // showing that logout stops them.
        Reporter.enableHeartBeat(true);
        await(() -> server.reports("heartbeat").size() >= 1);
        sdk.onLogoutReport();
        await(() -> server.reports("offline").size() == 1);
        assertEquals("u2", field("offline", 0, "user_id"));
        int beats = server.reports("heartbeat").size();
        Thread.sleep(400);
        assertEquals(beats, server.reports("heartbeat").size());
    }

    @Test
    public void rightNowClickIsUploadedAtOnce() throws Exception {
        LogReportSDK sdk = startSdk();
        // Extra parameters travel as a JSON string under additional_parameters; the one-argument
        // form leaves the key out entirely.
        sdk.onReportRightNow("100", new JSONObject().put("level", 3));
        await(() -> server.reports("click").size() == 1);
        assertEquals("100", field("click", 0, "click_id"));
        assertEquals("{\"level\":3}", field("click", 0, "additional_parameters"));
        sdk.onReportRightNow("101");
        await(() -> server.reports("click").size() == 2);
        assertFalse(server.reports("click").get(1).has("additional_parameters"));
    }

    @Test
    public void intervalClicksAreSentAsMergedReportsEachWithItsOwnClick() throws Exception {
        LogReportSDK sdk = startSdk();
        // Two interval clicks produce two merge reports, each carrying its own click_id in call
        // order.
        sdk.onReportInterval("150");
        sdk.onReportInterval("151");
        await(() -> server.reports("merge").size() == 2);
        assertEquals("150", field("merge", 0, "click_id"));
        assertEquals("151", field("merge", 1, "click_id"));
    }

    @Test
    public void setDataChangesHeartbeatAndRetSetUrlMovesUploads() throws Exception {
        LogReportSDK sdk = startSdk();
        Map<String, Object> data = new HashMap<>();
        data.put("heart_time", 30);
        data.put("use_heart", 0);
        // heart_time is given in seconds and stored in milliseconds, so 30 becomes 30_000;
        // use_heart 0 disables heartbeats.
        sdk.setData(data);
        ReportAssemble assemble = TaskMaker.getInstance().getReportAssemble();
        assertEquals(30_000, assemble.getSessionTime());
        assertFalse(assemble.useHeart());

        // A heart_time of 0 leaves the session time at 30_000, while use_heart 1 turns heartbeats
        // back on.
        data.put("heart_time", 0);
        data.put("use_heart", 1);
        sdk.setData(data);
        assertEquals(30_000, assemble.getSessionTime());
        assertTrue(assemble.useHeart());

        StandInServer other = StandInServer.start(0);
        try {
            // retSetUrl reads the domain again, so later uploads reach the new server and none
            // reach the old one.
            BaseService.COMMON_DOMAIN_BDLOGS = other.url();
            sdk.retSetUrl();
            sdk.onReportRightNow("101");
            await(() -> other.reports("click").size() == 1);
            assertEquals(0, server.reports("click").size());
        } finally {
            other.stop();
        }
    }

    private ReportAssemble.Builder heartUrl() {
        // A builder preset with the heart URL on the test server, reused by the batching tests.
        return new ReportAssemble.Builder().setUrlConfig(UrlConfig.createUriConfig(server.url(), "/sdk/heart"));
    }

    @Test
    public void mergedReportsWaitForOverloadAndGoInBatches() throws Exception {
        // With overload 3 and upload 2, two queued clicks are held back; the third triggers
        // sending in batches of 2 then 1, seen as the items counts in the two answers.
        Reporter.init(app, heartUrl().setOverloadNumbers(3).setUploadNumbers(2).build(), null);
        Reporter.addBusObserver(answers::add);
        Reporter.setGameParam(HashMap::new);
        Reporter.reportInterval("1");
        Reporter.reportInterval("2");
        Thread.sleep(300);
        assertEquals(0, server.reports("merge").size());

        Reporter.reportInterval("3");
        await(() -> answers.size() == 2);
        assertTrue(answers.get(0).contains("\"items\":2"));
        assertTrue(answers.get(1).contains("\"items\":1"));
        assertEquals("3", field("merge", 2, "click_id"));
    }

    @Test
    public void mergedReportsGoOnceTheyAreOlderThanTheCacheTime() throws Exception {
        // Merged reports are held in memory and sent once they are 300 ms old, so the first merge
        // arrives no sooner than 300 ms after the call.
        Reporter.init(app, heartUrl().setMemoryCacheTime(300).skipMemoryCache(false)
                .setInternalTime(300).build(), null);
        Reporter.setGameParam(HashMap::new);
        long start = System.currentTimeMillis();
        Reporter.reportInterval("1");
        await(() -> server.reports("merge").size() == 1);
        assertTrue(System.currentTimeMillis() - start >= 300);
    }

    @Test
    public void builderRules() {
        ReportAssemble.Builder builder = new ReportAssemble.Builder();
        // Out-of-range values are replaced: an internal time of 5000 becomes 15_000, and overload
        // 0 and upload -1 both fall back to 20; the memory cache is not skipped by default.
        ReportAssemble assemble = builder.setInternalTime(5000).setOverloadNumbers(0).setUploadNumbers(-1).build();
        assertEquals(15_000, assemble.getInternalTime());
        assertEquals(20, assemble.getOverloadNumbers());
        assertEquals(20, assemble.getUploadNumbers());
        assertFalse(assemble.skipMemoryCache());

        // A memory cache time of 40_000 raises the internal time to 40_000; a later value of 8000
        // turns on skipMemoryCache without lowering the internal time.
        assemble = builder.setMemoryCacheTime(40_000).build();
        assertEquals(40_000, assemble.getInternalTime());
        assemble = builder.setMemoryCacheTime(8000).build();
        assertTrue(assemble.skipMemoryCache());
        assertEquals(8000, assemble.getMemoryCacheTime());
        assertEquals(40_000, assemble.getInternalTime());
        // A negative session time is rejected at the setter with a message that names SessionTime.
        try {
            builder.setSessionTime(-1);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("SessionTime"));
        }
    }
}
