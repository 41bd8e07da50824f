/*
 * A container that turns vertical drags into a header offset (moveDeltaY) and shifts the header
 * and content down by that amount in onLayout. dispatchTouchEvent moves the state from RESET to
 * PULL_TO_REFRESH to RELEASE_TO_REFRESH while the finger moves. On release it enters REFRESHING
 * and calls RefreshListener.onRefresh, which schedules a drop animation and then a looping wave
 * animation. Collapsing runs through modeReset messages on a main-looper handler that shrink the
 * offset on each tick. A finished refresh collapses only once both finishRefresh has been called
 * and half a wave cycle has run, so whichever of the two comes second triggers the reset.
 */
package com.lorvelix.ui.refresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvelix.happy.R;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;

/**
 * 自定义下拉刷新布局
 */
public class QDPullToRefreshLayout extends RelativeLayout {

    public final static String TAG = QDPullToRefreshLayout.class.getSimpleName();

    private View headerView;//头布局
    private View contentView;//内容布局

    private ImageView loadingView;// 刷新动画
    private ImageView pullIcon;// 松手图标

    /**
     * 松手刷新的距离
     */
    private float refreshHeight = 150;//px
    /**
     * 当前的刷新状态,默认为RESET状态
     */
    private PullState state = PullState.RESET;
    /**
     * 复原状态
     */
    private final byte modeReset = 0;
    /**
     * 下拉状态
     */
    private final byte modePull = 1;
    /**
     * 刷新完成状态
     */
    private boolean refreshComplete = false;
    /**
     * 一次刷新动画是否已完成
     */
    private boolean oneShotComplete = false;
    /**
     * 刷新回调接口
     */
    private RefreshListener refreshListener;
    /**
     * 是否取消动画
     */
    private boolean cancelLoad = false;
    /**
     * 初始延迟
     */
    private final long initialDelay = 0;
    /**
     * 判断是否在移动及移动多少距离
     */
    private float moveDeltaY = 0;
    /**
     * 系统touch事件的最小识别距离是这个值
     */
    private int touchSlop;

    /**
     * 最后一次触碰的Y坐标
     */
    private float lastY;
    /**
     * 最后一次触碰的X坐标
     */
    private float lastX;
    /**
     * 判断是否在触摸中
     */
    private boolean touching = false;

    /**
     * 判断是否内容可以下拉
     */
    private ViewEnableHandler viewEnableHandler;
    /**
     * 下拉距离回调
     */
    private PullGapListener pullGapListener;

    /**
     * 下拉复原波动半径
     */
    public float radius = 8;//px
    /**
     * 拉距基础值
     */
    private float offsetBase = 18;//px

    /**
     * Divisor that damps finger travel into offset. It starts at 2 and is recomputed on each move
     * as 2 + 2·tan(π/2·offset/height). With the offset at a quarter of the height, tan(π/8) ≈
     * 0.414 gives about 2.83. It is never reset, so the next drag starts with the last value.
     */
    private float mRadio = 2;

    //为true时不拦截触摸事件，直接交由子view处理
    private boolean interceptDisabled = false;

    //reset/refresh移动回调处理器
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each modeReset tick subtracts a step of offsetBase + 5·tan(π/2·offset/height), so
            // larger offsets collapse faster. For example, with a height of 1000 and an offset of
            // 250 the step is offsetBase + 2.07 px. The message is re-sent with no delay until the
            // offset reaches zero.
            switch (msg.what) {
                case modeReset:
                    radius = (float) (offsetBase + Math.tan((Math.PI / 2 / (double) getMeasuredHeight()) * moveDeltaY) * 5.0);
                    // While the state is still REFRESHING, the offset is lifted back to
                    // refreshHeight before each step, so it never reaches zero. Both reset paths
                    // set RESET before sending the first message, so in practice the offset falls
                    // all the way.
                    if (state == PullState.REFRESHING && moveDeltaY <= refreshHeight) {//如果处于“刷新”状态，则回弹到这个距离固定休息
                        moveDeltaY = refreshHeight;
                    }
                    // The offset shrinks by radius on every tick.
                    moveDeltaY = moveDeltaY - radius;
                    if (moveDeltaY <= 0) {
                        moveDeltaY = 0;
                        setState(PullState.RESET);
                    } else {
                        handler.sendEmptyMessage(modeReset);
                    }
                    if (pullGapListener != null) {
                        pullGapListener.onPullGap(moveDeltaY);
                    }
                    // onLayout reads moveDeltaY, so each tick repositions the header and content.
                    requestLayout();
                    break;
                // Parks the offset at refreshHeight, minus one step when canPull allows it. The
                // step uses a fixed base of 8 rather than offsetBase.
                case modePull:
                    //RELEASE_TO_REFRESH
                    radius = (float) (8 + Math.tan((Math.PI / 2 / (double) getMeasuredHeight()) * moveDeltaY) * 5.0);
                    moveDeltaY = refreshHeight;
                    if (viewEnableHandler != null && viewEnableHandler.canPull(contentView)) {
                        moveDeltaY = moveDeltaY - radius;
                    }
                    if (moveDeltaY <= 0) {
                        moveDeltaY = 0;
                        setState(PullState.RESET);
                    }
                    requestLayout();
                    break;
                default:
                    break;
            }
        }
    };

    public QDPullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public QDPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QDPullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // A drag counts as claimed only once the offset exceeds this slop; from then on the
        // children are sent a cancel.
        touchSlop = configuration.getScaledTouchSlop();
        // Replaces the 18 px default with 5 dp converted to pixels for the screen density.
        offsetBase = DisplayUtils.dip2px(getContext(), 5.0F);
    }

    /**
     * 设置刷新的监听器
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private boolean nestedAdapterView;

    public void setViewEnableHandler(ViewEnableHandler viewEnableHandler) {
        this.viewEnableHandler = viewEnableHandler;
    }

    public void setIsNestedAdapterView(boolean nestedAdapterView) {
        this.nestedAdapterView = nestedAdapterView;
    }

    //更新Pull状态
    private void setState(PullState state) {
        // Only REFRESHING has side effects here. The flags are cleared so that a finish or wave
        // callback left over from an earlier refresh does not carry over. The icon fades out over
        // 300 ms, the drop animation starts at 300 ms and the wave starts at 823 ms.
        this.state = state;
        switch (state) {
            case REFRESHING:
                refreshComplete = false;
                oneShotComplete = false;
                cancelLoad = false;
                updateIconAnim(PullState.RELEASE_TO_REFRESH);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLoadAnim(PullState.RELEASE_TO_REFRESH);
                    }
                }, 300);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLoadAnim(PullState.REFRESHING);
                    }
                }, 823);
                break;
        }
    }


    /**
     * If half a wave cycle has already run, the layout resets now. Otherwise the request is only
     * recorded, and the wave callback performs the reset. For example, a call 200 ms after release
     * comes before the wave has even started.
     */
    public void finishRefresh() {
        refreshComplete = true;
        if (oneShotComplete) {
            oneShotComplete = false;
            refreshComplete = false;
            resetDelayed(0);
        }
    }


    //取消刷新并重置
    private void cancelAndResetDelayed(long delay) {
        // Makes the pending half-wave callback skip marking oneShotComplete. The flag stays set
        // until such a callback consumes it or a new refresh starts.
        cancelLoad = true;
        // Passing null removes every pending runnable and message, including unstarted drop or
        // wave posts and any modeReset ticks still in flight.
        handler.removeCallbacksAndMessages(null);
        if (loadingView != null) {
            stopLoadAnim();
        }
        if (pullIcon != null && pullIcon.getAnimation() != null) {
            pullIcon.clearAnimation();
        }
        setState(PullState.RESET);
        // Starts the collapse loop; the state is already RESET, so the offset shrinks to zero.
        handler.sendEmptyMessageDelayed(modeReset, delay);
    }

    //完成刷新并重置
    private void resetDelayed(long delay) {
        // Unlike the cancel path, this leaves cancelLoad and the handler's pending posts
        // untouched.
        if (loadingView != null) {
            stopLoadAnim();
        }
        if (pullIcon != null && pullIcon.getAnimation() != null) {
            pullIcon.clearAnimation();
        }
        setState(PullState.RESET);
        handler.sendEmptyMessageDelayed(modeReset, delay);
    }

    public PullState getState() {
        return state;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a header the layout behaves like a plain RelativeLayout.
        if (!hasHeader()) {
            return superDispatchTouchEvent(event);
        }
        if (interceptDisabled) {
            return superDispatchTouchEvent(event);
        }
        // DOWN and MOVE end by returning true, so the event counts as consumed even when the
        // children never saw it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                lastX = event.getX();
                this.touching = true;
                // A DOWN inside the visible header (y above the offset) is not forwarded, so
                // children never start a gesture there.
                if (!(event.getY() < moveDeltaY)) {
                    superDispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.touching = false;
                switch (state) {
                    case RELEASE_TO_REFRESH:
                        setState(PullState.REFRESHING);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                        break;
                    case PULL_TO_REFRESH:
                        if (pullGapListener != null) {
                            pullGapListener.onPullGap(0);
                        }
                        setState(PullState.RESET);
                        moveDeltaY = 0;
                        requestLayout();
                        break;
                    // Any UP or CANCEL while refreshing, such as a tap on the parked header,
                    // cancels the refresh and collapses immediately.
                    case REFRESHING://刷新动画未结束时手动恢复处理
                        Logger.info("PULL", "refreshing pull to up");
                        cancelAndResetDelayed(0);
                        break;
                }
                // UP and CANCEL always reach the children so they can finish their own gestures.
                return superDispatchTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no preceding DOWN is ignored but still consumed.
                if (this.touching) {
                    if (state == PullState.REFRESHING) {
                        Logger.info("PULL", "pull to up state:" + state.getCode());
                        float value = event.getY();
                        // Finger travel is damped. For example, a 30 px move with mRadio at 2 adds
                        // 15 px to the offset.
                        moveDeltaY += (value - lastY) / mRadio;
                        Logger.info("PULL", "pull to up movedeltaY >>> " + moveDeltaY);
                        lastY = event.getY();
                        lastX = event.getX();
                        if (moveDeltaY <= 0) {
                            Logger.info("PULL", "current moveDeltaY >>> " + moveDeltaY);
                            moveDeltaY = 0;
                            requestLayout();
                            return superDispatchTouchEvent(event);
                        } else {
                            //暂定最大距离为1/4指定高度
                            int maxValue = this.getMeasuredHeight() / 4;
                            if (moveDeltaY > maxValue) {
                                moveDeltaY = maxValue;
                                Logger.info("PULL", "pull to up max mMoveDeltaY >>> " + moveDeltaY);
                            }
                            mRadio = (float) (2 + Math.tan(Math.PI / 2 / this.getMeasuredHeight() * moveDeltaY) * 2);
                            Logger.info("PULL", "pull to up mRadio >>> " + mRadio);
                            //当移动距离大于系统识别距离限定的数值时，则认为用户是滑动，交由子view处理，因此通知其取消事件
                            if (moveDeltaY > touchSlop) {
                                Logger.info("PULL", "mTouchSlop current state >>> " + state);
                                MotionEvent m = MotionEvent.obtain(event);
                                // The children receive a cancel copy so they abandon their own
                                // handling once the drag is claimed. The pointer index is kept in
                                // the action bits. This repeats on every move beyond the slop.
                                m.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                                superDispatchTouchEvent(m);
                                m.recycle();
                                Logger.info("PULL", "pull to up last mMoveDeltaY >>> " + moveDeltaY);
                                requestLayout();
                            }
                        }

                    } else {
                        // At rest, a move that is more horizontal than vertical goes to the
                        // children untouched.
                        if (moveDeltaY == 0 && Math.abs(event.getY() - lastY) < Math.abs(event.getX() - lastX)) {   //滑动识别
                            return superDispatchTouchEvent(event);
                        }

                        float value = event.getY();
                        moveDeltaY += (value - lastY) / mRadio;
                        lastY = event.getY();
                        lastX = event.getX();
                        // When the handler says the content cannot be pulled, a downward move
                        // leaves the offset at 0 and goes to the children. Without a handler,
                        // pulling is always allowed.
                        if (moveDeltaY > 0 && viewEnableHandler != null && !viewEnableHandler.canPull(contentView)) {
                            moveDeltaY = 0;
                            return superDispatchTouchEvent(event);
                        }
                        if (moveDeltaY <= 0) {
                            moveDeltaY = 0;
                            return superDispatchTouchEvent(event);
                        } else {
                            //暂定最大距离为1/4指定高度
                            int maxValue = this.getMeasuredHeight() / 4;
                            if (moveDeltaY > maxValue) {
                                moveDeltaY = maxValue;
                            }
                            mRadio = (float) (2 + Math.tan(Math.PI / 2 / this.getMeasuredHeight() * moveDeltaY) * 2);
                            //当移动距离大于系统识别距离限定的数值时，则认为用户是滑动，交由子view处理，因此通知其取消事件
                            if (moveDeltaY > touchSlop) {
                                // The first move past the slop from RESET enters PULL_TO_REFRESH.
                                // Below the slop the state stays RESET, and the UP switch has no
                                // case for RESET.
                                if (state == PullState.RESET) {
                                    setState(PullState.PULL_TO_REFRESH);
                                }
                                MotionEvent m = MotionEvent.obtain(event);
                                m.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                                superDispatchTouchEvent(m);
                                m.recycle();
                                requestLayout();
                            }
                        }
                        updatePullAlpha(moveDeltaY, refreshHeight);

                        if (pullGapListener != null) {
                            pullGapListener.onPullGap(moveDeltaY);
                        }

                        // Both directions compare against the same refreshHeight. For example,
                        // with refreshHeight at 160, an offset of 160 flips PULL_TO_REFRESH to
                        // RELEASE_TO_REFRESH, and dropping back to 160 flips it back.
                        switch (state) {
                            case PULL_TO_REFRESH:
                                if (moveDeltaY >= refreshHeight) {
                                    setState(PullState.RELEASE_TO_REFRESH);
                                }
                                break;
                            case RELEASE_TO_REFRESH:
                                if (moveDeltaY <= refreshHeight) {
                                    setState(PullState.PULL_TO_REFRESH);
                                }
                                break;
                        }
                    }
                }
                break;
            default:
                return superDispatchTouchEvent(event);
        }
        return true;
    }

    /**
     * Calls the ViewGroup dispatch directly, skipping this class's pull handling.
     */
    private boolean superDispatchTouchEvent(MotionEvent mEvent) {
        return super.dispatchTouchEvent(mEvent);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setHeaderView(View header) {
        // A null header is ignored and the previous one is kept. Without a header, every touch and
        // layout falls through to the defaults.
        if (header != null) {
            headerView = header;
            loadingView = (ImageView) headerView.findViewById(R.id.loading_view);
            pullIcon = (ImageView) headerView.findViewById(R.id.pull_icon);
        }
    }

    /**
     * 是否添加了header
     */
    private boolean hasHeader() {
        return headerView != null;
    }

    private boolean layoutInitialized;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!hasHeader()) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // Runs only once, so later size changes do not update refreshHeight. The content is child
        // index 1, and the header must be a ViewGroup. refreshHeight uses integer math: a first
        // child 203 px tall gives 203/5 = 40, times 4, which is 160.
        if (!layoutInitialized) {
            layoutInitialized = true;
            contentView = getChildAt(1);
            refreshHeight = ((ViewGroup) headerView).getChildAt(0).getMeasuredHeight() / 5 * 4;
        }
        // The header's bottom edge and the content's top edge both sit at the offset, truncated to
        // int. Both start at x = 0 with their measured widths, so RelativeLayout rules do not
        // apply to them.
        headerView.layout(0, (int) moveDeltaY - headerView.getMeasuredHeight(), headerView.getMeasuredWidth(), (int) moveDeltaY);
        contentView.layout(0, (int) moveDeltaY, contentView.getMeasuredWidth(), (int) moveDeltaY + contentView.getMeasuredHeight());
    }

    //刷新动画透明度
    @SuppressLint("NewApi")
    private void updatePullAlpha(float raw, float end) {
        // This is skipped while the loading animation is running. Otherwise the alpha is 0 below
        // 40 px, then raw/end capped at 1. For example, 80 of 160 gives 0.5.
        if (loadingView != null) {
            AnimationDrawable anim = (AnimationDrawable) loadingView.getDrawable();
            if (anim == null || !anim.isRunning()) {
                float alpha = (raw < 40) ? 0 : raw / end;
                pullIcon.setAlpha(alpha > 1 ? 1 : alpha);
                if (pullIcon.getAnimation() == null) {
                    updateIconAnim(PullState.PULL_TO_REFRESH);
                }
            }
        }
    }

    //更新松手动画
    @SuppressLint("NewApi")
    private void updateIconAnim(PullState state) {
        // PULL_TO_REFRESH starts a 1 s linear rotation only if none is attached.
        // RELEASE_TO_REFRESH fades the icon out over 300 ms.
        if (loadingView == null) {
            return;
        } else {
            if (state == PullState.PULL_TO_REFRESH) {
                if (pullIcon.getAnimation() == null) {
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
                    hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());
                    hyperspaceJumpAnimation.setDuration(1000);
                    hyperspaceJumpAnimation.setRepeatMode(Animation.RESTART);
                    pullIcon.startAnimation(hyperspaceJumpAnimation);
                }
            } else if (state == PullState.RELEASE_TO_REFRESH) {//RELEASE_TO_REFRESH&REFRESHING
                ObjectAnimator animator = ObjectAnimator.ofFloat(pullIcon, View.ALPHA, 1f, 0f).setDuration(300);
                animator.start();
            }
        }
    }

    //开始刷新动画
    @SuppressLint("NewApi")
    private void startLoadAnim(PullState mode) {
        // RELEASE_TO_REFRESH fades the view in over 50 ms and then plays the drop frames once. Any
        // other mode loops the wave frames and marks oneShotComplete after half of one full cycle.
        if (loadingView == null)
            return;
        if (mode == PullState.RELEASE_TO_REFRESH) {
            Logger.info("LoadingView", "doLoadAnim >>> " + loadingView.getDrawable());
            ObjectAnimator.ofFloat(loadingView, View.ALPHA, 0f, 1f).setDuration(50).start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setImageResource(R.drawable.load_star_drop);
                    AnimationDrawable loadDropAnim = (AnimationDrawable) loadingView.getDrawable();
                    loadingView.setImageDrawable(loadDropAnim);
                    loadDropAnim.setOneShot(true);
                    loadingView.setImageDrawable(loadDropAnim);
                    loadDropAnim.start();
                }
            }, 50);
        } else {
            Logger.info("LoadingView", "doLoadAnim mode >>> " + loadingView.getDrawable());
            loadingView.setImageResource(R.drawable.load_star_wave);
            AnimationDrawable waveAnim = (AnimationDrawable) loadingView.getDrawable();
            int duration = 0;
            // Sums the frame durations for one cycle. For example, 10 frames of 60 ms give 600 ms,
            // so the callback fires at 300 ms.
            for (int i = 0; i < waveAnim.getNumberOfFrames(); i++) {
                duration += waveAnim.getDuration(i);
            }

            waveAnim.setOneShot(false);
            loadingView.setImageDrawable(waveAnim);
            waveAnim.start();
            Logger.info("LoadingView", "mOneShotComplete >>> " + oneShotComplete
                    + ":mIsRefreshComplete >>>" + refreshComplete);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A pending cancel consumes the flag here instead of marking oneShotComplete,
                    // so a cancelled refresh does not collapse a later one.
                    if (!cancelLoad) {
                        oneShotComplete = true;
                        if (refreshComplete) {
                            oneShotComplete = false;
                            refreshComplete = false;
                            resetDelayed(0);
                        }
                    } else {
                        cancelLoad = false;
                    }
                }
            }, duration / 2);
        }
    }

    //停止刷新动画
    @SuppressLint("NewApi")
    private void stopLoadAnim() {
        // Callers check that loadingView is non-null before calling this.
        AnimationDrawable anim = (AnimationDrawable) loadingView.getDrawable();
        Logger.info("LoadingView", "endLoadAnim >>> " + anim);
        if (anim != null) {
            if (anim.isRunning())
                anim.stop();
        }
        fadeOutLoading();
    }

    //淡出刷新动画
    private void fadeOutLoading() {
        // Once the fade ends, the drawable is cleared and alpha is left at 0. startLoadAnim
        // therefore sets the resource again and fades in from 0.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(loadingView, View.ALPHA, 1f, 0f).setDuration(500);
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.info("LoadingView", "onAnimationStart >>> " + loadingView.getDrawable());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                loadingView.setImageDrawable(null);
                loadingView.clearAnimation();
                Logger.info("LoadingView", "onAnimationEnd >>> " + loadingView.getDrawable());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOut.start();
    }

    /**
     * Receives the current offset in pixels on each move and collapse tick, and 0 when a pull is
     * released below the threshold.
     */
    public interface PullGapListener {
        void onPullGap(float pullGap);
    }

    public void setOnPullGapListener(PullGapListener listener) {
        this.pullGapListener = listener;
    }

    /**
     * Consulted on every downward move, and by the modePull case.
     */
    public interface ViewEnableHandler {
        /**
         * Decides whether a downward drag may move the header.
         */
        boolean canPull(View contentView);
    }

    /**
     * In the shown code, code is read only for logging.
     */
    public enum PullState {
        RESET(0),//复原
        PULL_TO_REFRESH(1),//下拉刷新
        RELEASE_TO_REFRESH(2),//松手刷新
        REFRESHING(3);//刷新中

        private int code;

        PullState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
