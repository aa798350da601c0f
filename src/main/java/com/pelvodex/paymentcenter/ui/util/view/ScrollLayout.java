/*
 * Pages horizontally through its children: onLayout lays them side by side at their measured
 * widths, and scrolling shows one child, a "screen", at a time. onInterceptTouchEvent decides when
 * a horizontal drag is taken from the children. onTouchEvent then drags the content, with
 * half-speed resistance past the ends, and on release snaps by fling speed or to the nearest
 * screen. snapToScreen starts the Scroller; computeScroll applies each step with scrollTo and,
 * once the scroll ends, reports the move to the change listener. mScrollX and mCurrentScreen are
 * shared by the touch, snap, measure and scroll code.
 */
package com.pelvodex.paymentcenter.ui.util.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.pelvodex.paymentcenter.util.PaymentLog;

public class ScrollLayout extends ViewGroup {


    /**
     * When set, a drag past the last child's right edge goes to this listener instead of moving
     * the content.
     */
    private ScreenScrollListener onScreenScrollListener;


    private ZDYOnScreenChangeListener onScreenChangeListener;

    private ZDYOnScreenDownListener onScreenDownListener;

    /**
     * Refreshed on each onLayout with the child count, counting children that are GONE.
     */
    private int totalScreenCount;


    /**
     * Kept in this class's own field, which onInterceptTouchEvent reads; a RelativeLayout stored
     * here marks a touch band left to the children.
     */
    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    private Object tag = null;


    public void setOnScreenChangeListener(ZDYOnScreenChangeListener onScreenChangeListener) {
        this.onScreenChangeListener = onScreenChangeListener;
    }

    public void setOnScreenDowListener(ZDYOnScreenDownListener onScreenDownListener) {
        this.onScreenDownListener = onScreenDownListener;
    }


    public int getTotalScreenCount() {
        return totalScreenCount;
    }

    public interface ZDYOnScreenChangeListener {

        /**
         * Called from computeScroll with the values described there.
         */
        public void OnScreenChange(int currentScreen, int direction, Boolean fullScreen, int lastScreen);
    }

    public interface ZDYOnScreenDownListener {
        public void OnScreenDown(int currentScreen);
    }


    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * In pixels per second, because onTouchEvent computes velocity over 1000 ms.
     */
    private static final int SNAP_VELOCITY = 500;

    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private Scroller mScroller;
    /**
     * A copy of the horizontal scroll offset, refreshed after most touch events and on each
     * Scroller step.
     */
    private int mScrollX = 0;
    private int mPreScreen = 0;
    private int mCurrentScreen = 0;
    /**
     * The screen at the last finished scroll; computeScroll compares mCurrentScreen with it to
     * derive the direction.
     */
    private int lastComputeScreen = 0;
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * The base of 100 px is raised by the system slop, so with a system slop of 16 a drag must
     * pass 116 px before it is intercepted.
     */
    private int mTouchSlop = 100;

    private MyHandler mHandler = null;

    private Context contex = null;



    /**
     * The message's arg1 is the screen index handed to snapToScreen.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            snapToScreen(msg.arg1);
            super.handleMessage(msg);

        }
    }

    @SuppressWarnings("deprecation")
    public ScrollLayout(Context context) {
        super(context);
        mScroller = new Scroller(context);
        contex = context;
        mTouchSlop += ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

    }

    @SuppressWarnings("deprecation")
    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        contex = context;
        mHandler = new MyHandler();
        mTouchSlop += ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mCurrentScreen = 0;
    }

    /**
     * Resets the tracking state to the first screen without moving anything; the view jumps only
     * when onMeasure next calls scrollTo(mCurrentScreen * width).
     */
    public void initData() {
        mScrollX = 0;
        mPreScreen = 0;
        mCurrentScreen = 0;
        lastComputeScreen = 0;
        mLastMotionX = 0;
        mTouchState = TOUCH_STATE_REST;
        mVelocityTracker = null;
    }

    /**
     * Example: a top at screen y 400 and a height of 200 give the band 300 to 500, so a raw y of
     * 450 returns false.
     */
    private boolean isOutOfBounds(final MotionEvent ev, final View v) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getRawY();
        int location[] = new int[2];
        v.getLocationInWindow(location);
        v.getLocationOnScreen(location);
        final int t_y = location[1];
        final int b_y = t_y + v.getHeight() / 2;
        // True when the touch's screen y lies outside the band from half a height above v's top
        // to half a height below it.
        return ((y) <= (t_y - v.getHeight() / 2) || (y) >= (b_y));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch inside the band around the tagged RelativeLayout is never intercepted, so that
        // child keeps it.
        if (tag != null && tag instanceof RelativeLayout && !isOutOfBounds(ev, (RelativeLayout) tag)) {
            return false;
        }
        final int action = ev.getAction();
        // Once scrolling, further moves are taken without checking the slop again.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                // A down that arrives while a snap is still animating counts as scrolling, so the
                // layout takes over at once.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                // Example: with a slop of 116, a finger 120 px from the down point starts
                // scrolling.
                boolean xMoved = xDiff > mTouchSlop;
                if (xMoved) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Created on first use and recycled on ACTION_UP.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPreScreen = mCurrentScreen;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaX means the finger moved left, so the content moves toward
                // higher screens; a negative one moves it toward lower screens.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                if (deltaX < 0) {
                    // On the first screen a rightward drag returns false at once, so mScrollX is
                    // not refreshed for that event.
                    if (mCurrentScreen != 0) {
                        if (mScrollX > 0) {
                            // Clamped so the scroll does not pass 0: with mScrollX 30 and deltaX
                            // -50 it moves by -30; past 0 it moves at half speed.
                            deltaX = Math.max(-mScrollX, deltaX);
                            scrollBy(deltaX, 0);
                        } else {
                            scrollBy(deltaX / 2, 0);
                        }

                    } else {
                        return false;
                    }

                } else if (deltaX > 0) {
                    if (mCurrentScreen != getChildCount() - 1) {
                        final View mView = getChildAt(getChildCount() - 1);
                        if (mView != null) {
                            // The distance from the right of the visible area to the last child's
                            // right edge: with right 1440, mScrollX 600 and width 720 that is 120.
                            final int availableToScroll = mView.getRight() - mScrollX - getWidth();

                            if (availableToScroll > 0) {
                                deltaX = Math.min(availableToScroll, deltaX);
                                scrollBy(deltaX, 0);
                            } else {
                                // The listener handles the overscroll and the event ends here,
                                // without moving the content or refreshing mScrollX.
                                if (onScreenScrollListener != null) {
                                    onScreenScrollListener.onScroll(mCurrentScreen);
                                    return true;
                                }
                                scrollBy(deltaX / 2, 0);
                            }
                        }
                    } else {
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000);

                int velocityX = (int) velocityTracker.getXVelocity();

                // A positive velocity means a rightward fling: at 800 px/s on screen 2 it snaps to
                // 1, and below 500 px/s either way it snaps to the nearest screen.
                if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                    snapToScreen(mCurrentScreen - 1);

                } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                    snapToScreen(mCurrentScreen + 1);
                } else {
                    snapToDestination();
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToDestination();
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        // Keeps mScrollX in step with the real offset for snapToDestination and snapToScreen.
        mScrollX = getScrollX();
        return true;
    }

    private void snapToDestination() {
        final int screenWidth = getWidth();
        // Rounds to the nearest screen: at width 720, an mScrollX of 1000 gives (1000+360)/720 = 1
        // and 1100 gives 2. The view needs a non-zero width, which is the divisor.
        final int whichScreen = (mScrollX + (screenWidth / 2)) / screenWidth;
        snapToScreen(whichScreen);
    }

    /**
     * Clamps the index to the last child or 0, sets mCurrentScreen at once and starts a scroll of
     * default duration from mScrollX. The movement itself happens in computeScroll after
     * invalidate.
     */
    public void snapToScreen(int whichScreen) {
        if (whichScreen >= getChildCount()) {
            whichScreen = getChildCount() - 1;
        } else if (whichScreen < 0) {
            whichScreen = 0;
        }
        mCurrentScreen = whichScreen;
        int newX = whichScreen * getWidth();
        final int delta = newX - mScrollX;
        mScroller.startScroll(mScrollX, 0, delta, 0);
        invalidate();
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    @Override
    public void removeViewInLayout(View view) {
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        super.removeViewsInLayout(start, count);
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
    }

    /**
     * Starts a 10 ms scroll of zero distance that begins at the target x, so computeScroll jumps
     * straight there and still reports the change. The index is not clamped; preScreen and
     * nextScreen work the same way.
     */
    public void setToScreen(int whichScreen) {
        mCurrentScreen = whichScreen;
        int newX = whichScreen * getWidth();
        mScroller.startScroll(newX, 0, 0, 0, 10);
        invalidate();
    }

    public void preScreen(int whichScreen) {
        mCurrentScreen = whichScreen;
        final int newX = (whichScreen) * getWidth();
        mScroller.startScroll(newX, 0, 0, 0, 10);
        invalidate();

    }

    public void nextScreen(int whichScreen) {
        mCurrentScreen = whichScreen;
        final int newX = (whichScreen) * getWidth();
        mScroller.startScroll(newX, 0, 0, 0, 10);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children that are GONE take no space. An exception while placing one child is logged and
        // the loop goes on with the rest.
        int childLeft = 0;

        final int count = getChildCount();
        totalScreenCount = count;
        for (int i = 0; i < count; i++) {
            try {
                final View childView = getChildAt(i);

                if (childView.getVisibility() != View.GONE) {

                    final int childWidth = childView.getMeasuredWidth();

                    childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                    childLeft += childWidth;
                }
            } catch (Exception e) {
                PaymentLog.getInstance().E("ScrllLayout", e);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Children get the parent's own specs, so each can be as wide as this view when the width
        // spec is exact.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Keeps the current screen aligned when the width changes.
        scrollTo(mCurrentScreen * width, 0);

    }

    @Override
    public void computeScroll() {

        // Only advances while the Scroller still has steps, so a finished scroll reports once.
        if (getmScroller().computeScrollOffset()) {
            mScrollX = getmScroller().getCurrX();

            scrollTo(mScrollX, 0);
            postInvalidate();

            // Reported to onScreenChangeListener when one is set. Direction 2 is toward higher
            // indexes, 1 toward lower; one-screen moves report true and -1, longer jumps report
            // false and the previous screen.
            if (mScroller.isFinished()) {
                // Example: with lastComputeScreen 0 and mCurrentScreen 3 the listener gets (3, 2,
                // false, 0); going from 1 to 2 it gets (2, 2, true, -1).
                if (onScreenChangeListener != null && mCurrentScreen > lastComputeScreen) {
                    if (mCurrentScreen - lastComputeScreen > 1)
                        onScreenChangeListener.OnScreenChange(mCurrentScreen, 2, false, lastComputeScreen);
                    else
                        onScreenChangeListener.OnScreenChange(mCurrentScreen, 2, true, -1);

                } else if (onScreenChangeListener != null && mCurrentScreen < lastComputeScreen) {
                    if (lastComputeScreen - mCurrentScreen > 1)
                        onScreenChangeListener.OnScreenChange(mCurrentScreen, 1, false, lastComputeScreen);
                    else
                        onScreenChangeListener.OnScreenChange(mCurrentScreen, 1, true, -1);
                } else {
                    System.out.println("888");
                }
                mPreScreen = mCurrentScreen;
                // Stored so the next finished scroll is compared with this screen.
                lastComputeScreen = mCurrentScreen;
            }
        }
    }

    /**
     * computeScroll reads the Scroller both through this getter and through the field, so both see
     * the same replacement.
     */
    public void setmScroller(Scroller mScroller) {
        this.mScroller = mScroller;
    }


    public Scroller getmScroller() {
        return mScroller;
    }


    public void setOnScreenScrollListener(ScreenScrollListener onScreenScrollListener) {
        this.onScreenScrollListener = onScreenScrollListener;
    }


    public interface ScreenScrollListener {
        public void onScroll(int currentScreen);
    }

    public void cook_check_item_detail(View v) {

    }

    /**
     * The target screen: it changes as soon as a snap starts, before the scroll finishes.
     */
    public int getCurScreen() {
        return mCurrentScreen;
    }

    /**
     * Equal to one screen's width, the step snapToScreen multiplies by the index.
     */
    public int getMoveScreenWidth() {
        return this.getWidth();
    }

}
