/*
 * Pull-to-refresh style container that stacks an optional header view, the content children and an
 * optional footer view. It reveals the header or footer by shifting its scroll position according
 * to the pull offset mTop. dispatchTouchEvent takes a gesture over from the children once a mostly
 * vertical drag starts while the ScrollStateProvider reports the content at its top or bottom. It
 * feeds the finger movement through handleMoveEvent, and on release animates mTop to the header
 * height, the negative footer height or zero. Every state change goes through changeState, which
 * reports it to the OnPullListener, and while the state is STATUS_ANIMATING touches are swallowed
 * without reaching the children.
 */
package com.lorvelix.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ScrollerLayout extends LinearLayout {
    /**
     * Drag threshold in dp; the constructor converts it to pixels in minY, so a vertical move no
     * farther than this from the down point never starts a pull.
     */
    private static final int MIN_Y = 10;

    public static final byte STATUS_IDLE = 0;
    public static final byte STATUS_PULL_DOWN = 1;
    public static final byte STATUS_PULL_UP = 2;
    public static final byte STATUS_UP_HOLD = 3;
    public static final byte STATUS_DOWN_HOLD = 4;
    public static final byte STATUS_ANIMATING = 5;
    public static final byte STATUS_PULL_DOWN_ENABLE = 6;
    public static final byte STATUS_PULL_UP_ENABLE = 7;
    /**
     * Current pull state, one of the STATUS_ constants; it is changed only through changeState, so
     * the pull listener sees each transition once.
     */
    protected byte mCurrentStatus = STATUS_IDLE;


    protected OnRefreshListener mOnRefreshListener;
    protected OnLoadListener mLoadListener;

    private LinearLayout mTopContioner;
    private LinearLayout mBottomContioner;
    private View mTopView;
    private View mBottomView;

    protected float mLastY = 0;
    private float mDownX, mDownY = 0;
    /**
     * Scroll offset at rest, equal to top padding plus header height, so that with mTop at zero
     * the header sits just above the visible area.
     */
    private int mInitY;
    /**
     * Pull offset in pixels: positive while the content is dragged down to reveal the header,
     * negative while dragged up to reveal the footer, zero at rest.
     */
    private float mTop;
    private int minY;
    private ScrollStateProvider mProvider;

    private OnPullListener mPullListener;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; move events outside that window are
     * consumed without being passed on.
     */
    private boolean handleEvent;
    private PullStateProvider mPullStateProvider;
    /**
     * Divisor applied to finger movement in handleMoveEvent; it starts at 2 and grows with the
     * pull distance to give increasing resistance.
     */
    private float radio = 2;

    public ScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rounded to the nearest pixel, e.g. density 3 gives 3 * 10 + 0.5 = 30.5, cast to 30 px.
        minY = (int) (context.getResources().getDisplayMetrics().density * MIN_Y + 0.5f);
    }

    /**
     * 添加头部view
     *
     * @param view
     */
    public void addTopView(View view) {
        if (mTopView != null) {
            removeView(mTopView);
        }
        // Index 0 stacks the header above the content, so mInitY can hide it by scrolling past its
        // height.
        addView(view, 0);
        mTopView = view;
    }

    /**
     * 添加底部view
     *
     * @param view
     */
    public void addBottomView(View view) {
        if (mBottomView != null) {
            removeView(mBottomView);
        }
        // Appended last so the footer is stacked below all content children.
        addView(view);
        mBottomView = view;
    }

    /**
     * 移除底部view
     *
     * @return
     */
    public boolean removeBottomView() {
        boolean hasRemove = false;
        if (mBottomView != null) {
            removeView(mBottomView);
            mBottomView = null;
            hasRemove = true;
        }
        return hasRemove;
    }

    public byte getCurrentState() {
        return mCurrentStatus;
    }

    /**
     * 移除顶部view
     *
     * @return
     */
    public boolean removeTopView() {
        boolean hasRemove = false;
        if (mTopView != null) {
            removeView(mTopView);
            mTopView = null;
            hasRemove = true;
        }
        return hasRemove;
    }

    public interface ScrollStateProvider {
        //能否下拉
        boolean canPullDown();

        //能否上拉
        boolean canPullUp();
    }

    public interface PullStateProvider {
        boolean canHoldeDown(float y);

        boolean canHoldUp(float y);
    }

    public interface OnPullListener {
        void onPullDown(float y);

        void onPullUp(float y);

        void onPullStateChange(byte state);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoadMore();
    }

    public void setOnPullListener(OnPullListener onPullListener) {
        mPullListener = onPullListener;
    }

    public void setPullStateProvider(PullStateProvider p) {
        mPullStateProvider = p;
    }

    /**
     * 添加滚动状态提供者
     *
     * @param provider
     */
    public void setScrollStateProvider(ScrollStateProvider provider) {
        mProvider = provider;
    }

    /**
     * Without a provider both checks return false, so no pull can start.
     */
    private boolean isTop() {
        return mProvider == null ? false : mProvider.canPullDown();
    }

    private boolean isBottom() {
        return mProvider == null ? false : mProvider.canPullUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masked action, so pointer-index bits in the raw action don't break the switch.
        int action = MotionEventCompat.getActionMasked(ev);
        int y;
        // While an animation runs no branch below runs and the event is neither handled nor passed
        // to children; the method still returns true.
        if (mCurrentStatus != STATUS_ANIMATING) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    mDownX = ev.getX();
                    mLastY = mDownY;
                    handleEvent = true;
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release, a pull that reached an enable state settles at the header or
                    // footer; any other state springs back to zero through clearState.
                    handleEvent = false;
                    switch (mCurrentStatus) {
                        case STATUS_PULL_DOWN_ENABLE:
                        case STATUS_PULL_UP_ENABLE:


                            // ty is the resting offset: header height for a downward pull,
                            // negative footer height for an upward one, or zero when that view is
                            // absent.
                            if (mTop != 0) {
                                int ty;
                                if (mTop > 0) {
                                    ty = 0;
                                    if (mTopView != null) {
                                        ty = mTopView.getHeight();
                                    }
                                } else {
                                    ty = 0;
                                    if (mBottomView != null) {
                                        ty = -mBottomView.getHeight();
                                    }
                                }
                                if (mTop != ty) {
                                    ValueAnimator valueAnimator;
                                    valueAnimator = ValueAnimator.ofFloat(mTop, ty);
                                    valueAnimator.addUpdateListener(listener);
                                    valueAnimator.addListener(alistener);
                                    // One millisecond per pixel of travel, e.g. mTop 150 settling
                                    // on a 100 px header gives 50 ms.
                                    valueAnimator.setDuration((long) Math.abs(ty - mTop));
                                    // Entering STATUS_ANIMATING blocks touch handling until
                                    // alistener posts setStateByTop after the animation ends.
                                    changeState(STATUS_ANIMATING);
                                    Log.w("exe-ani--", "开始");
                                    valueAnimator.start();
                                } else {
                                    // Already at the target, so only the hold state is set,
                                    // without animating.
                                    setStateByTop();
                                }
                            }
                            break;
                        default:
                            clearState();
                            break;
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    if (handleEvent) {
                        y = (int) ev.getY();
                        int x = (int) ev.getX();
                        switch (mCurrentStatus) {
                            case STATUS_IDLE:
                                // A pull starts only after the finger has moved more than minY
                                // from the down point, in a direction the provider allows, and
                                // more vertically than horizontally.
                                if (Math.abs(y - mDownY) > minY) {
                                    if (y - mLastY < 0 && isBottom()) {
                                        if (Math.abs(y - mDownY) > Math.abs(x - mDownX)) {
                                            if (y - mLastY > 0) {
                                                changeState(STATUS_PULL_DOWN);
                                            } else {
                                                changeState(STATUS_PULL_UP);
                                            }
                                            handleMoveEvent(y);
                                            MotionEvent event = MotionEvent.obtain(ev);
                                            // A copy of the event turned into ACTION_CANCEL, with
                                            // the pointer index in the bits above the action code,
                                            // makes the children drop the gesture they were
                                            // tracking; the original event is then consumed.
                                            event.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << 8));
                                            super.dispatchTouchEvent(event);
                                            return true;
                                        }
                                    } else if (y - mLastY > 0 && isTop()) {
                                        if (Math.abs(y - mDownY) > Math.abs(x - mDownX)) {
                                            if (y - mLastY > 0) {
                                                changeState(STATUS_PULL_DOWN);
                                            } else {
                                                changeState(STATUS_PULL_UP);
                                            }
                                            handleMoveEvent(y);
                                            MotionEvent event = MotionEvent.obtain(ev);
                                            event.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << 8));
                                            super.dispatchTouchEvent(event);
                                            //首先我们让事件传递流程走另一个分支
                                            return true;
                                            //因为本类onTouch的返回结果是true，所以本类的onTouch以及以后的事件将接管当前事件的操作流
                                        }
                                    }
                                }
                                break;
                            // A held header being dragged again first cancels the children's
                            // gesture and then falls through to the pull-down handling.
                            case STATUS_DOWN_HOLD:
                                MotionEvent event = MotionEvent.obtain(ev);
                                event.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << 8));
                                super.dispatchTouchEvent(event);
                            case STATUS_PULL_DOWN:
                            case STATUS_PULL_DOWN_ENABLE:
                                // The cast truncates, so an offset such as 0.6 counts as zero and
                                // ends the pull.
                                if ((int) mTop > 0) {
                                    handleMoveEvent(y);
                                    // The enable state is decided by the PullStateProvider when
                                    // one is set; otherwise the header must be visible and pulled
                                    // at least its full height.
                                    if ((mPullStateProvider != null && mPullStateProvider.canHoldUp(mTop)) || (mPullStateProvider == null && mTopView != null && mTopView.getVisibility() == VISIBLE && (mTop >= mTopView.getHeight()))) {
                                        changeState(STATUS_PULL_DOWN_ENABLE);
                                    } else {
                                        changeState(STATUS_PULL_DOWN);
                                    }
                                } else {
                                    // Dragged back to rest: return to idle and send the children a
                                    // synthetic ACTION_DOWN so they track the rest of this gesture
                                    // from here.
                                    changeState(STATUS_IDLE);
                                    event = MotionEvent.obtain(ev);
                                    event.setAction(MotionEvent.ACTION_DOWN | (ev.getActionIndex() << 8));
                                    super.dispatchTouchEvent(event);
                                }
                                return true;
                            // Same as the header hold case, mirrored for a held footer.
                            case STATUS_UP_HOLD:
                                event = MotionEvent.obtain(ev);
                                event.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << 8));
                                super.dispatchTouchEvent(event);
                            case STATUS_PULL_UP:
                            case STATUS_PULL_UP_ENABLE:
                                // Mirror of the pull-down case: a negative offset continues the
                                // pull, and the enable state needs the provider's answer or a
                                // visible footer pulled at least its full height.
                                if ((int) mTop < 0) {
                                    handleMoveEvent(y);
                                    if ((mPullStateProvider != null && mPullStateProvider.canHoldeDown(mTop)) || (mPullStateProvider == null && mBottomView != null && mBottomView.getVisibility() == VISIBLE && (mTop <= -mBottomView.getHeight()))) {
                                        changeState(STATUS_PULL_UP_ENABLE);
                                    } else {
                                        changeState(STATUS_PULL_UP);
                                    }
                                } else {
                                    changeState(STATUS_IDLE);
                                    event = MotionEvent.obtain(ev);
                                    event.setAction(MotionEvent.ACTION_DOWN | (ev.getActionIndex() << 8));
                                    super.dispatchTouchEvent(event);
                                }
                                return true;
                            default:
                                break;
                        }
                        // Reached only by moves that did not start or continue a pull, so the
                        // direction test above compares against the previous move.
                        mLastY = y;
                    } else {
                        return true;
                    }
                    break;
            }
            // Events not consumed above, including ACTION_DOWN and release events, still reach the
            // children.
            super.dispatchTouchEvent(ev);
        }

        return true;
    }

    /**
     * Ignores repeated states so onPullStateChange fires only on real transitions.
     */
    private void changeState(byte state) {
        if (mCurrentStatus != state) {
            mCurrentStatus = state;
            if (mPullListener != null) {
                mPullListener.onPullStateChange(mCurrentStatus);
            }
        }
    }

    /**
     * Adds finger travel divided by radio to mTop, then recomputes radio from the new offset for
     * the next move as 2 + 2 * tan(pi/2 * |mTop| / measured height). At mTop 0 radio is 2, so a 20
     * px move shifts 10 px; at half the measured height tan is 1 and radio is 4; as |mTop| nears
     * the full height radio grows without limit.
     */
    private void handleMoveEvent(int y) {
        mTop = mTop + (y - mLastY) / radio;
        radio = ((float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * Math.abs(mTop))));
        if (mTop > 0) {
            if (mPullListener != null) {
                mPullListener.onPullDown(mTop);
            }
        } else {

            if (mPullListener != null) {
                mPullListener.onPullUp(mTop);
            }
        }
        refreshView();
        // Keeps mLastY in step so the next move adds only the new travel.
        mLastY = y;
    }

    /**
     * Scrolls to mInitY minus mTop; e.g. a 100 px header with no padding gives mInitY 100, so mTop
     * 0 scrolls to 100 and hides the header, while mTop 100 scrolls to 0 and shows it fully.
     */
    private void refreshView() {
        scrollTo(0, -(int) (mTop - mInitY));
    }

    /**
     * Shared by the animations here: copies the animated value into mTop, moves the content and
     * reports the offset to the pull listener as a finger drag does.
     */
    private ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mTop = (Float) animation.getAnimatedValue();
            refreshView();
            if (mTop > 0) {
                if (mPullListener != null) {
                    mPullListener.onPullDown(mTop);
                }
            } else {
                if (mPullListener != null) {
                    mPullListener.onPullUp(mTop);
                }
            }
        }
    };

    /**
     * Maps the final offset to idle, header hold or footer hold.
     */
    private void setStateByTop() {
        if (mTop == 0) {
            changeState(STATUS_IDLE);
        } else if (mTop > 0) {
            changeState(STATUS_DOWN_HOLD);
        } else if (mTop < 0) {
            changeState(STATUS_UP_HOLD);
        }
    }

    private Animator.AnimatorListener alistener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Posted to the view's message queue, so the state leaves STATUS_ANIMATING on a later
            // main-loop pass rather than inside the animator callback.
            post(new Runnable() {
                @Override
                public void run() {
                    setStateByTop();
                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Measures every child with the parent's specs but sums only content children, so this view is
     * as tall as its content and the header and footer lie outside its bounds.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (child != mTopView && child != mBottomView) {
                height += child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stacks every child, header and footer included, one below another from the top padding,
        // each as wide as this view.
        int top = getPaddingTop();
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            child.layout(0, top, r - l, top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        // Read after the loop above, so the header height is the one just assigned by layout.
        mInitY = mTopView == null ? getPaddingTop() : mTopView.getHeight() + getPaddingTop();
        refreshView();
    }

    /**
     * Animates mTop to the height of the first content child over a fixed 500 ms, sets idle at the
     * end and then runs the callback; if mTop already equals that height the callback runs at
     * once.
     */
    public void aniHeaderToBottom(final Runnable runnable) {
        float ty = 0;
        if (mTopView != null) {
            // With a header at index 0 the first content child is at index 1.
            ty = getChildAt(1).getHeight();
        } else {
            ty = getChildAt(0).getHeight();
        }
        if (mTop != ty) {
            ValueAnimator valueAnimator;
            valueAnimator = ValueAnimator.ofFloat(mTop, ty);
            valueAnimator.setDuration(500);
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    changeState(STATUS_IDLE);
                    runnable.run();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            valueAnimator.addUpdateListener(listener);
            valueAnimator.start();
            // Set after start, so the idle state from onAnimationEnd comes later; this animation
            // has no alistener, so setStateByTop is not called.
            changeState(STATUS_ANIMATING);
        } else {
            changeState(STATUS_IDLE);
            runnable.run();
        }
    }

    /**
     * Springs the offset back to zero at one millisecond per pixel, after which alistener sets the
     * idle state; does nothing when already at rest.
     */
    public void clearState() {
        if (mTop != 0) {
            ValueAnimator valueAnimator;
            float ty = 0;
            valueAnimator = ValueAnimator.ofFloat(mTop, ty);
            changeState(STATUS_ANIMATING);
            valueAnimator.addUpdateListener(listener);
            valueAnimator.addListener(alistener);
            valueAnimator.setDuration((long) Math.abs(mTop));
            valueAnimator.start();
        }
    }

    /**
     * Same as clearState() when animate is true; otherwise jumps straight to zero, rescrolls and
     * sets idle at once.
     */
    public void clearState(boolean animate) {
        if (mTop != 0) {
            float ty = 0;
            if (animate) {
                ValueAnimator valueAnimator;
                valueAnimator = ValueAnimator.ofFloat(mTop, ty);
                changeState(STATUS_ANIMATING);
                valueAnimator.addUpdateListener(listener);
                valueAnimator.addListener(alistener);
                valueAnimator.setDuration((long) Math.abs(mTop));
                valueAnimator.start();
            } else {
                mTop = ty;
                refreshView();
                changeState(STATUS_IDLE);
            }
        }
    }

}
