/*
 * Robolectric tests for the floating ball. setUp resets the TaskMaker, FloatView and
 * FloatViewOntouch singletons, shows the ball on a new Activity, and starts the reporting SDK
 * against a local StandInServer so that taps can be checked as merge reports. Touches are
 * dispatched straight to the ball view, and the main looper is idled after each one so posted work
 * runs before the assertions. The ball's state is read from its background resource and from the
 * window layout x.
 */
package com.fendatro.sdk.floatView;

import static com.fendatro.TestUtil.await;
import static com.fendatro.TestUtil.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fendatro.logreport.heartbeat.LogReportSDK;
import com.fendatro.reporter.TaskMaker;
import com.fendatro.sdk.R;
import com.fendatro.sdk.net.service.BaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    private Activity activity;
    private FloatView floatView;
    private View ball;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        BaseService.COMMON_DOMAIN_BDLOGS = server.url();
        setStatic(TaskMaker.class, "instance", null);
        setStatic(FloatView.class, "mInstance", null);
        setStatic(FloatViewOntouch.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        floatView = FloatView.getInstance();
        floatView.startFloatView(activity);
        // Idling runs the work posted by startFloatView before the ball view is looked up.
        idle();
        ball = floatView.getContentView().findViewById(R.id.img_floatwindows);
        LogReportSDK sdk = new LogReportSDK();
        sdk.initLogReport(activity.getApplication());
        sdk.onCreateReport(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int background() {
        // Identifies the current drawable by the resource id it was created from.
        return shadowOf(ball.getBackground()).getCreatedFromResId();
    }

    private int x() {
        // The x of the window layout params gives the horizontal docking position, where 0 is the
        // left edge.
        return ((WindowManager.LayoutParams) floatView.getContentView().getRootView().getLayoutParams()).x;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the same down time and event time, with meta state 0.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    private boolean userCenterShown() {
        return activity.getFragmentManager().findFragmentByTag("userCenterDialog") != null;
    }

    private void awaitSmall() throws InterruptedException {
        await(() -> {
            // Idling inside the poll lets delayed main-looper tasks, such as the shrink, run while
            // await waits.
            idle();
            return background() == R.drawable.fendatro_toolbar_normalbtn_left;
        });
    }

    @Test
    public void ballShowsAtTheLeftAndShrinksAfterThreeSeconds() throws Exception {
        assertTrue(floatView.isShowing());
        assertEquals(0, x());
        assertEquals(R.drawable.fendatro_toolbar_normalbtn, background());
        long start = System.currentTimeMillis();
        awaitSmall();
        // The shrink to the small left image is expected after about three seconds; the 2500 ms
        // check leaves some margin.
        assertTrue(System.currentTimeMillis() - start > 2500);
    }

    @Test
    public void dragPastTheMiddleDocksRightAndTouchRestoresTheSmallBall() throws Exception {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Dropping at three quarters of the width, past the middle, docks the ball flush right at
        // width minus its own width; the 100 px vertical drag from y 10 to 110 shows up as
        // inScreenY 100.
        touch(MotionEvent.ACTION_MOVE, width * 3 / 4, 110);
        touch(MotionEvent.ACTION_UP, width * 3 / 4, 110);
        assertEquals(width - floatView.getContentView().getWidth(), x());
        assertEquals(100, FloatViewOntouch.getInstance().inScreenY);

        awaitSmall();
        // A touch on the shrunken ball restores the normal image without opening the user center
        // or moving the ball.
        touch(MotionEvent.ACTION_DOWN, width - 5, 110);
        touch(MotionEvent.ACTION_UP, width - 5, 110);
        assertEquals(R.drawable.fendatro_toolbar_normalbtn, background());
        assertFalse(userCenterShown());
        assertEquals(width - floatView.getContentView().getWidth(), x());
    }

    @Test
    public void tapOpensTheUserCenterAndReportsClick150() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertTrue(userCenterShown());
        // A tap reports click 150 through the merged path rather than as an immediate click.
        await(() -> server.reports("merge").size() == 1);
        assertEquals("150", server.reports("merge").get(0).get("click_id").getAsString());
    }

    @Test
    public void hideShowDismissResumeAndDestroy() throws Exception {
        // hide gives GONE and dismiss gives INVISIBLE, while show and resume both return the ball
        // to VISIBLE.
        floatView.hideFloatView();
        assertEquals(View.GONE, ball.getVisibility());
        floatView.showFloatView();
        assertEquals(View.VISIBLE, ball.getVisibility());
        floatView.ondismiss();
        assertEquals(View.INVISIBLE, ball.getVisibility());
        floatView.resumePop();
        assertEquals(View.VISIBLE, ball.getVisibility());
        floatView.onDestroyFloatView();
        assertFalse(floatView.isShowing());
    }

    @Test
    public void aSmallMoveIsATapAndADragLeftOfTheMiddleDocksLeft() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A drag to one third of the width ends left of the middle, so the ball stays docked at x
        // 0 and no tap fires.
        touch(MotionEvent.ACTION_MOVE, width / 3, 10);
        touch(MotionEvent.ACTION_UP, width / 3, 10);
        assertEquals(0, x());
        assertFalse(userCenterShown());

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A 2 px move still counts as a tap and opens the user center.
        touch(MotionEvent.ACTION_MOVE, 12, 12);
        touch(MotionEvent.ACTION_UP, 12, 12);
        assertEquals(0, x());
        assertTrue(userCenterShown());
    }
}
