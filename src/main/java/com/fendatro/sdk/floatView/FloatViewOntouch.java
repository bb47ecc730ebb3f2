/*
 * Singleton touch listener that moves the float ball with the finger and docks it on the nearer
 * screen edge, telling its owner through numbered Handler messages. setTwFloatViewOntouch must
 * supply the activity, handler and FloatView before touches arrive, and onDestory drops them. mX
 * and inScreenY hold the position this class last set, and each gesture's offsets are added to the
 * position recorded on ACTION_DOWN.
 */
package com.fendatro.sdk.floatView;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fendatro.sdk.utils.RUtils;

/**
 * 悬浮球的拖动与泊岸：拖动后松手贴到较近的一边（10026 左 / 10022 右），
 * 缩小时触摸恢复正常大小（10021），未拖动的点击交给点击事件
 */
public class FloatViewOntouch implements View.OnTouchListener {

    private static FloatViewOntouch instance;

    /**
     * Public, unlike mX; floatViewToGo docks at whatever value it holds.
     */
    public int inScreenY;

    private Activity mActivity;
    private Handler mHandler;
    private FloatView mFloatView;
    private boolean mIsPopShow;
    private boolean mIsFloatSmall;
    private boolean mIsTimerStarted;
    private boolean mInRight;
    private boolean mDragged;
    private boolean mRestoring;
    private int mX;
    private int mDownX;
    private int mDownY;
    private float mDownRawX;
    private float mDownRawY;

    public static synchronized FloatViewOntouch getInstance() {
        if (instance == null) {
            instance = new FloatViewOntouch();
        }
        return instance;
    }

    public void setTwFloatViewOntouch(Activity activity, Handler handler, FloatView floatView) {
        mActivity = activity;
        mHandler = handler;
        mFloatView = floatView;
    }

    public void setIsPopShow(boolean isPopShow) {
        mIsPopShow = isPopShow;
    }

    public void setIsFloatSmall(boolean isFloatSmall) {
        mIsFloatSmall = isFloatSmall;
    }

    /**
     * 缩小计时已开始时，拖动会暂停计时（10023）
     */
    public void isStartTimer(boolean started) {
        mIsTimerStarted = started;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = false;
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = mX;
                mDownY = inScreenY;
                // A touch on the shrunk ball first restores it and marks the gesture as consumed,
                // even if it never becomes a drag.
                mRestoring = mIsFloatSmall;
                if (mRestoring) {
                    mHandler.sendEmptyMessage(10021);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                int slop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
                // A drag starts once the finger passes the system touch slop, never while a pop is
                // showing, and once started it continues even if a pop appears; the timer message
                // goes out once per drag.
                if (!mDragged && !mIsPopShow && Math.hypot(dx, dy) > slop) {
                    mDragged = true;
                    if (mIsTimerStarted) {
                        mHandler.sendEmptyMessage(10023);
                    }
                }
                if (mDragged) {
                    // From a down with the ball at (0, 300) and a move of (60, 40), the ball goes
                    // to (60, 340).
                    mX = mDownX + (int) dx;
                    inScreenY = mDownY + (int) dy;
                    mFloatView.update(mX, inScreenY, -1, -1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragged) {
                    // The side is chosen by the view's centre against half the screen width: at
                    // width 1080, a 120-wide view at x 500 has its centre at 560, past 540, so it
                    // docks right.
                    mInRight = mX + v.getWidth() / 2 > RUtils.getScreenWidth(mActivity) / 2;
                    floatViewToGo();
                }
                break;
            default:
                break;
        }
        // Returning false for a plain tap on a normal-size ball leaves the event to the click
        // listener.
        return mDragged || mRestoring;
    }

    /**
     * 贴到当前所在的一边
     */
    public void floatViewToGo() {
        if (mFloatView == null) {
            return;
        }
        // Docking right puts the content view's right edge on the screen edge; the y position is
        // kept.
        mX = mInRight ? RUtils.getScreenWidth(mActivity) - mFloatView.getContentView().getWidth() : 0;
        mFloatView.update(mX, inScreenY, -1, -1);
        mHandler.sendEmptyMessage(mInRight ? 10022 : 10026);
    }

    /**
     * 下次显示时从左上角开始
     */
    public void onDestory() {
        mX = 0;
        inScreenY = 0;
        mInRight = false;
        mActivity = null;
        mHandler = null;
        mFloatView = null;
    }
}
