/*
 * Turns raw touch events into pan, fling and pinch-scale calls on a TransformListener, and into
 * pull-down, pulling and tap calls on a SwipeCallback. The create factory picks one of three
 * nested handlers by platform level, and each layer builds on the one before. The base handler
 * tracks one pointer to detect drag, fling, pull and tap. The pointer subclass keeps following one
 * chosen finger when several are down. The scale subclass feeds a ScaleGestureDetector before
 * delegating. Both listeners are assigned by create after construction, so a handler must be
 * obtained through create before any event arrives.
 */
package com.lorvelix.happy.ui.view.phoneview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchHandler {

    /**
     * Both are set only by create, and onTouchEvent calls them without null checks.
     */
    TransformListener listener;
    SwipeCallback callback;

    public abstract boolean isScaling();

    public abstract boolean onTouchEvent(MotionEvent ev);

    public static TouchHandler create(Context context, TransformListener listener, SwipeCallback callback) {

        TouchHandler handler;

        if (Build.VERSION.SDK_INT < 5) {
            // no multitouch support
            handler = new BaseTouchHandler(context);
        } else if (Build.VERSION.SDK_INT < 8) {
            // multitouch, but no scaling
            handler = new PointerTouchHandler(context);
        } else {
            // multitouch and scaling
            handler = new ScaleTouchHandler(context);
        }

        handler.listener = listener;
        handler.callback = callback;
        return handler;
    }

    private static class BaseTouchHandler extends TouchHandler {

        /**
         * Both values come from ViewConfiguration in pixels scaled for screen density. touchSlop
         * is how far a finger must travel before movement counts as a drag. minFlingVelocity is in
         * pixels per second.
         */
        final float touchSlop;
        final float minFlingVelocity;

        private VelocityTracker velocityTracker;
        private boolean dragging;

        /**
         * lastX and lastY come from getTouchX and getTouchY, so subclasses decide which pointer is
         * followed. The raw fields are screen coordinates used for the pull and tap checks.
         */
        float lastX;
        float lastY;
        float moveRawY;
        float downRawY;
        float downRawX;
        float upRawX;
        float upRawY;
        long downTime = 0l;
        long upTime = 0l;

        public BaseTouchHandler(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        /**
         * Overridable hooks that let the pointer-aware subclass read the active pointer instead of
         * the first one.
         */
        float getTouchX(MotionEvent ev) {
            return ev.getX();
        }

        float getTouchY(MotionEvent ev) {
            return ev.getY();
        }

        @Override
        public boolean isScaling() {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            final int action = ev.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture gets a fresh tracker, which is recycled on up or cancel.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    lastX = getTouchX(ev);
                    lastY = getTouchY(ev);
                    downRawX = ev.getRawX();
                    downRawY = ev.getRawY();
                    downTime = System.currentTimeMillis();
                    dragging = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float x = getTouchX(ev);
                    float y = getTouchY(ev);
                    // lastX and lastY advance only while dragging, so before the slop is crossed
                    // dx and dy are measured from the down point. With a slop of 8, moves to (3,4)
                    // and then (6,8) from the down point give distances 5 and 10, so dragging
                    // starts on the second move.
                    float dx = x - lastX;
                    float dy = y - lastY;

                    if (!dragging) {
                        // Use Pythagoras to see if drag length is larger than touch slop
                        dragging = FloatMath.sqrt((dx * dx) + (dy * dy)) >= touchSlop;

                    }

                    if (dragging) {
                        listener.onPan(dx, dy);
                        lastX = x;
                        lastY = y;

                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                        // report the vertical pull distance while dragging
                        moveRawY = ev.getRawY();
                        // Pulling uses raw screen Y measured from the down point and is reported
                        // only beyond 2 pixels downward; upward movement reports nothing.
                        if ((moveRawY - downRawY) > 2.0){
                            float moveY = moveRawY-downRawY;
                            callback.onPulling(moveY);
                        }
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    if (dragging && velocityTracker != null) {
                        lastX = getTouchX(ev);
                        lastY = getTouchY(ev);
                        velocityTracker.addMovement(ev);
                        // Units of 1000 give pixels per second, matching minFlingVelocity. The
                        // faster axis decides whether this is a fling, and both velocities are
                        // negated before being passed on.
                        velocityTracker.computeCurrentVelocity(1000);
                        float xVelocity = velocityTracker.getXVelocity();
                        float yVelocity = velocityTracker.getYVelocity();

                        float velocity = Math.max(Math.abs(xVelocity), Math.abs(yVelocity));
                        if (velocity >= minFlingVelocity) {
                            listener.onFling(lastX, lastY, -xVelocity, -yVelocity);
                        }
                    }
                    upRawX = ev.getRawX();
                    upRawY = ev.getRawY();

                    // A pull-down needs more than 10 pixels downward and less than 25 pixels
                    // sideways between down and up, whether or not a drag started. For example,
                    // down at (100,200) and up at (110,260) reports 60.
                    if ((upRawY - downRawY) > 10 && Math.abs(upRawX- downRawX)< 25){
                        float downY = upRawY-downRawY;
                        callback.onPullDown(downY);
                    }

                    upTime = System.currentTimeMillis();

                    // A tap is an up within 500 ms of the down whose movement never crossed the
                    // touch slop.
                    if (!dragging&& (upTime-downTime)< 500l){
                        callback.onTap();
                    }

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            // The event is always consumed, so the view keeps receiving the rest of the gesture.
            return true;
        }
    }

    @TargetApi(5)
    private static class PointerTouchHandler extends BaseTouchHandler {

        /**
         * activePointerId names the finger being followed across events. activePointerIndex is
         * that finger's position within the current event and is recomputed before each
         * delegation, because indices can shift between events.
         */
        private int activePointerIndex = 0;
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;

        public PointerTouchHandler(Context context) {
            super(context);
        }

        @Override
        float getTouchX(MotionEvent ev) {
            // If reading the stored index throws, the first pointer is read instead.
            try {
                return ev.getX(activePointerIndex);
            } catch (Exception ex) {
                return ev.getX();
            }
        }

        @Override
        float getTouchY(MotionEvent ev) {
            try {
                return ev.getY(activePointerIndex);
            } catch (Exception ex) {
                return ev.getY();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            final int action = ev.getAction();

            // Masking strips the pointer index bits, so secondary-finger actions match their base
            // action codes.
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        // Moving the last position to the new finger stops the next move from
                        // jumping by the distance between the two fingers.
                        lastX = ev.getX(newPointerIndex);
                        lastY = ev.getY(newPointerIndex);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
            }

            // When no pointer is active, pointer id 0 is looked up instead.
            activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
            return super.onTouchEvent(ev);
        }
    }

    @TargetApi(8)
    private static class ScaleTouchHandler extends PointerTouchHandler {

        private final ScaleGestureDetector detector;
        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each call reports the scale factor since the previous event, together with the
                // focal point between the fingers.
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector carry on with the scale gesture.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {}
        };

        public ScaleTouchHandler(Context context) {
            super(context);
            detector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isScaling() {
            // True only while the detector is tracking a scale gesture.
            return detector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The detector sees every event before the pointer handling, so a single move can
            // report both a scale and a pan.
            detector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Positions are in the event's view coordinates, and fling velocities arrive negated.
     */
    public interface TransformListener {
        void onPan(float deltaX, float deltaY);
        void onScale(float scaleFactor, float focusX, float focusY);
        void onFling(float focusX, float focusY, float xVelocity, float yVelocity);
    }

    /**
     * downY and moveY are raw screen distances measured downward from the finger's down point.
     */
    public interface SwipeCallback {
        void onPullDown(float downY);
        void onPulling(float moveY);
        void onTap();
    }
}
