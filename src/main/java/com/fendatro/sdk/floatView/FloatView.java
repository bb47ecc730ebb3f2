/*
 * Shows a touch-driven floating ball as a PopupWindow over an activity and shrinks it to a small
 * docked icon about three seconds after each timer start. startFloatView must run first: it stores
 * the activity, inflates the layout, hands this class's Handler and the popup to FloatViewOntouch,
 * shows the window and starts the shrink timer. The Handler's cases pause, restart or cancel that
 * timer, switch the docking side and restore the normal-sized ball. The timer thread and the
 * Handler share mCnt and isPopInRight, and one instance is kept in mInstance until
 * onDestroyFloatView clears it.
 */
package com.fendatro.sdk.floatView;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.fendatro.SDK;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.dialog.UserCenterDialog;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.RUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮球
 */
public class FloatView extends PopupWindow {
    /**
     * This value is both the default mPosition and a Handler what-code; that case docks the ball
     * on the left.
     */
    private final   int          POSITIONLEFT      = 10026;
    private Activity mContext;
    private String fendatroFloatNormal = "fendatro_toolbar_normalbtn";
    private String fendatroFloatSmall = "fendatro_toolbar_normalbtn_left";
    private static FloatView    mInstance;
    private ImageButton         mFloatView;
    private View                mFloatLayout;
    private View                mParentView;
    private boolean             isRedPoint;
    private WebView             webView;
    private Timer               mTimer;
    private boolean             mIsPopMenuShow;        //菜单是否在显示悬浮窗
    /**
     * Tick count of the shrink timer, raised on the timer thread every 100 ms and reset to 0 by
     * startTimer and cancelTimer.
     */
    private int                 mCnt;
    private boolean             mIsFloatViewSmall;
    private int                 mPosition         = POSITIONLEFT;
    /**
     * Stays true until the first startTimer call, which skips the isStartTimer(true) call to
     * FloatViewOntouch.
     */
    private boolean             mIsFirLogin       = true;
    /**
     * Set by the docking cases; when true, the shrink and restore steps place the popup against
     * the right screen edge.
     */
    private boolean             isPopInRight      = false;
    private Timer               mResumeTimer;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each case changes visibility, docking side or the shrink timer; unknown codes only
            // reach the menu check after the switch.
            switch (msg.what) {
                case 10002:
                    // Hides the whole layout, not just the button, so the popup stays open but
                    // shows nothing.
                    mFloatLayout.setVisibility(View.GONE);
                    break;

                case 10017:
                    // The timer restarts only while the ball is not shrunk.
                    if (!mIsFloatViewSmall) {
                        startTimer();
                    }
                    mFloatLayout.setVisibility(View.VISIBLE);
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    break;

                case 10022:
                    isPopInRight = true;
                    startTimer();
                    break;

                case POSITIONLEFT:
                    isPopInRight = false;
                    startTimer();
                    break;

                case 10020:
                    //菜单弹出，暂停计时
                    mIsPopMenuShow = true;
                    FloatViewOntouch.getInstance().setIsPopShow(true);
                    cancelTimer();
                    break;

                case 10025:
                    //菜单关闭，恢复计时
                    mIsPopMenuShow = false;
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    startTimer();
                    break;

                case 10024:
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    break;

                case 10023:
                    cancelTimer();
                    break;

                case 10021:
                    //恢复正常大小的悬浮球
                    Drawable drawable = mContext.getResources().getDrawable(RUtils.addRInfo("drawable", fendatroFloatNormal));
                    SDK.getInstance().runOnMainThread(mContext, new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mFloatView.setBackground(drawable);
                            }

                            //右侧泊岸时贴齐屏幕右边
                            if (isPopInRight) {
                                update(RUtils.getScreenWidth(mContext) - getContentView().getWidth(),
                                        FloatViewOntouch.getInstance().inScreenY, -1, -1);

                            }
                        }
                    });
                    // Clearing the small flag lets clicks open the user center again, and
                    // startTimer begins a new countdown.
                    mIsFloatViewSmall = false;
                    FloatViewOntouch.getInstance().setIsFloatSmall(mIsFloatViewSmall);
                    startTimer();

                    break;

                default:
                    break;
            }

            //若 PopMenu 弹出时，暂停 pop 的滑动
            if (mIsPopMenuShow) {
                // Runs after every case, so a timer started by a case above is cancelled again
                // while the menu is open.
                cancelTimer();
            }
        }
    };

    public FloatView() {
    }

    /**
     * 初始化
     */
    public void startFloatView(Activity mContext) {
        this.mContext = mContext;
        // initView needs mContext set first; the timer then counts down to the shrunk state.
        initView();
        startTimer();
    }

    /**
     * 单例
     */
    public static FloatView getInstance() {
        // Created on first call; later calls return the same object until onDestroyFloatView.
        if (mInstance == null) {
            mInstance = new FloatView();
        }

        return mInstance;
    }

    /**
     * 初始化view
     */
    private void initView() {
        mFloatLayout = LayoutInflater.from(mContext)
                .inflate(RUtils.addRInfo("layout", "fendatro_service_floatwindow"), null, false);
        mFloatView = mFloatLayout.findViewById(RUtils.addRInfo("id", "img_floatwindows"));
        webView = mFloatLayout.findViewById(RUtils.addRInfo("id", "fendatro_webview_redpoint"));

        final Drawable drawable = mContext.getResources().getDrawable(RUtils.addRInfo("drawable", fendatroFloatNormal));
        SDK.getInstance().runOnMainThread(mContext, new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mFloatView.setBackground(drawable);
                }
            }
        });
        // The decor view's first child anchors showAtLocation; showPop does nothing while it is
        // null.
        mParentView = ((ViewGroup) mContext.getWindow().getDecorView()).getChildAt(0);

        // The touch helper is given the activity, the Handler and this popup before it is attached
        // as the touch listener.
        FloatViewOntouch.getInstance().setTwFloatViewOntouch(mContext, mHandler, this);
        mFloatView.setOnTouchListener(FloatViewOntouch.getInstance());
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While shrunk, a click does nothing here; otherwise it reports "150" through
                // onReportInterval and shows the user center dialog.
                if (!mIsFloatViewSmall) {
                    LogReportUtils.getDefault().onReportInterval("150");
                    UserCenterDialog mUserCenter = new UserCenterDialog();
                    mUserCenter.show(mContext.getFragmentManager(), "userCenterDialog");
                }

            }
        });
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Content must be set before showPop opens the wrap-content window.
        setContentView(mFloatLayout);
        showPop();

    }

    /**
     * 显示 / 设置悬浮球的显示位置
     */
    public void showPop() {
        Log.i("showPop");
        // The guard keeps repeated calls from showing the window a second time.
        if (mParentView == null || isShowing()) {
            return;
        }
        // Both branches place the window at offset 0,0; below Android N only LEFT gravity is
        // given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, 0, 0);
        } else {
            showAtLocation(mParentView, Gravity.LEFT, 0, 0);
        }

        // When BaseInfo.isShowFloatView is false, the window is still shown but its button is
        // hidden.
        if (!BaseInfo.isShowFloatView) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏悬浮球
     */
    public void hideFloatView() {
        // Hides only the button; the popup window stays open, unlike in onDestroyFloatView.
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }

    }

    /**
     * 释放悬浮球
     */
    public void onDestroyFloatView() {
        // Nothing is released unless startFloatView has set mContext.
        if (mContext != null) {
            if (isShowing()) {
                dismiss();
            }

            if (webView != null) {
                // The WebView is removed from its parent before destroy, then the reference is
                // dropped.
                ViewParent parent = webView.getParent();
                ((ViewGroup) parent).removeView(webView);
                webView.destroy();
                webView = null;
            }
            // Position and touch-helper state are reset so a later startFloatView begins docked
            // left.
            mPosition = POSITIONLEFT;
            FloatViewOntouch.getInstance().setIsPopShow(false);
            FloatViewOntouch.getInstance().onDestory();
            cancelTimer();
            // The next getInstance starts a new float view, so this one lets go of the activity.
            mInstance = null;
        }

    }

    /**
     * 释放定时器
     */
    private void cancelTimer() {
        // The Timer reference is kept after cancel; startTimer replaces it.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCnt = 0;
    }

    /**
     * 开启定时器
     */
    private void startTimer() {
        // Any running countdown is cancelled, so a new one replaces it from tick 0.
        FloatViewOntouch.getInstance().setIsFloatSmall(false);
        mCnt = 0;

        if (mTimer != null) {
            mTimer.cancel();
        }

        // mIsFirLogin 第一次登陆，不适用动画
        if (!mIsFirLogin) {
            FloatViewOntouch.getInstance().isStartTimer(true);
        } else {
            mIsFirLogin = false;
        }

        final Timer timer = new Timer();
        mTimer = timer;
        // Period 100 ms with no delay: the first run makes mCnt 1 at 0 ms, 28 at about 2700 ms and
        // 30 at about 2900 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCnt++;

                // The touch helper is marked small two ticks before the drawable changes.
                if (mCnt == 28) {
                    //提前标记为缩小状态
                    FloatViewOntouch.getInstance().setIsFloatSmall(true);
                }

                if (mCnt >= 30) {
                    // View changes are posted to the UI thread because the TimerTask runs on the
                    // timer thread.
                    mFloatView.post(new Runnable() {

                        @Override
                        public void run() {
                            mFloatView
                                    .setBackgroundResource(RUtils.addRInfo("drawable", fendatroFloatSmall));

                            if (isPopInRight) {
                                // The x leaves 80/162 of the content width on screen, e.g. width
                                // 162 on a 1080 screen gives x = 1000 with 80 px visible.
                                getContentView().measure(0, 0);

                                update(
                                        RUtils.getScreenWidth(mContext) - getContentView()
                                                .getWidth() * 80 / 162,
                                        FloatViewOntouch.getInstance().inScreenY, -1, -1);

                            }
                        }
                    });

                    // The task cancels its own timer, so the shrink happens once per startTimer.
                    timer.cancel();
                    return;
                }
            }
        }, 0, 100);
    }

    /**
     * 接收通知，显示 float
     */
    public void showFloatView() {
        // Reverses hideFloatView and ondismiss.
        if (mFloatView != null) {
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置红点（空实现）
     */
    public void setRedPoint(boolean b) {
    }

    /**
     * INVISIBLE keeps the button's layout space, unlike the GONE used by hideFloatView.
     */
    public void ondismiss() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the button visible, then after a one-shot 100 ms delay posts floatViewToGo on the UI
     * thread; does nothing before initView has created the button.
     */
    public void resumePop() {
        if (mFloatView != null) {
            Log.i("onResume 333");
            mFloatView.setVisibility(View.VISIBLE);

            final Timer timer = new Timer();
            mResumeTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            FloatViewOntouch.getInstance().floatViewToGo();
                        }
                    });
                    // Cancelling ends the timer thread after its single run.
                    timer.cancel();
                }
            }, 100);
        }
    }
}
