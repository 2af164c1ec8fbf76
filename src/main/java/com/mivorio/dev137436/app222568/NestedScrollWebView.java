/*
 * A WebView that acts as a nested scrolling child. onTouchEvent turns vertical drags into nested
 * pre-scroll and scroll dispatches, so a parent can take part of each move. Each
 * NestedScrollingChild method delegates to one NestedScrollingChildHelper built in the
 * constructors, using touch-type scrolling only. nestedYOffset carries how far the parent has
 * shifted this view during the current gesture, so later events stay in one steady coordinate
 * frame.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Custom WebView to capture scrolling gestures and pass scroll events to
 * Scrolling Parents interested in processing the scroll event.
 * <p/>
 * <p/>
 * This View will act as a nested scrolling child
 * for any enclosed web content to ensure the user is able to scroll content.
 */
public class NestedScrollWebView extends WebView
    implements NestedScrollingChild {

    public static final String TAG = NestedScrollWebView.class.getSimpleName();

    /**
     * Previous event's y, adjusted by parent offsets, used to compute each drag delta.
     */
    private int lastMotionY;
    /**
     * Out-arrays reused across events; only index 1, the y value, is read.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    /**
     * Total window shift from the parent since the last ACTION_DOWN.
     */
    private int nestedYOffset;
    private NestedScrollingChildHelper nestedScrollingHelper;

    public NestedScrollWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initNestedScrollingHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initNestedScrollingHelper();
    }

    private void initNestedScrollingHelper() {
        this.nestedScrollingHelper = new NestedScrollingChildHelper(this);
        // The helper must exist first, since setNestedScrollingEnabled delegates to it.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;

        // The copy is taken before event is shifted; the move branch adjusts and passes this copy,
        // and it is recycled at the end of every call.
        MotionEvent eventMotion = MotionEvent.obtain(event);
        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            nestedYOffset = 0;
        }

        // y is read before the offset is applied.
        int y = (int) event.getY();
        event.offsetLocation(0, nestedYOffset);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = y;
                // start NestedScroll
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                returnValue = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: lastMotionY 300 and y 280 give deltaY 20; a positive delta means the
                // finger moved up.
                int deltaY = lastMotionY - y;

                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // The parent took part of the delta; this view keeps the rest, and the
                    // parent's shift goes into the copy and nestedYOffset.
                    deltaY -= scrollConsumed[1];
                    eventMotion.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }
                // scromllY cannot be less than 0
                int oldY = getScrollY();
                // The next delta is measured in the parent-shifted frame.
                lastMotionY = y - scrollOffset[1];
                // Scroll clamps at 0 with no overscroll. Example: oldY 5 and deltaY -20 give
                // newScrollY 0, dyConsumed -5 and dyUnconsumed -15, which the parent is offered
                // next.
                int newScrollY = Math.max(0, oldY + deltaY);

                // max overscroll = 0, target unused overscroll
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;

                // do not support the over overscroll
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    lastMotionY -= scrollOffset[1];
                    eventMotion.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }

                returnValue = super.onTouchEvent(eventMotion);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger going down or up also ends the nested scroll here.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                stopNestedScroll();
                returnValue = super.onTouchEvent(event);
                break;
        }
        eventMotion.recycle();

        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }
}
