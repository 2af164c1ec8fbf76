// Stand-in for the support library's NestedScrollingChildHelper: talks to the framework ViewParent nested-scrolling callbacks (one touch scroll at a time).
package android.support.v4.view;

import android.view.View;
import android.view.ViewParent;

/**
 * Only touch scrolling is used, so the type is not told apart.
 */
public class NestedScrollingChildHelper {
    private boolean nestedScrollingEnabled;
    private final View view;
    /**
     * One parent serves every scroll type, while the support library keeps a touch parent and a
     * non-touch parent apart.
     */
    private ViewParent parent;
    private final int[] start = new int[2];
    private final int[] ownConsumed = new int[2];

    public NestedScrollingChildHelper(View view) {
        this.view = view;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        if (nestedScrollingEnabled)
            stopNestedScroll(ViewCompat.TYPE_TOUCH);
        nestedScrollingEnabled = enabled;
    }

    public boolean isNestedScrollingEnabled() {
        return nestedScrollingEnabled;
    }

    /**
     * The type argument is ignored, so a non-touch query reports the touch scroll's parent too.
     */
    public boolean hasNestedScrollingParent(int type) {
        return parent != null;
    }

    public boolean startNestedScroll(int axes, int type) {
        if (parent != null)
            return true;
        if (nestedScrollingEnabled) {
            View child = view;
            for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
                if (p.onStartNestedScroll(child, view, axes)) {
                    parent = p;
                    p.onNestedScrollAccepted(child, view, axes);
                    return true;
                }
                if (p instanceof View)
                    child = (View) p;
            }
        }
        return false;
    }

    /**
     * Any type ends the single nested scroll, unlike the support library, where a non-touch stop
     * leaves a touch scroll running.
     */
    public void stopNestedScroll(int type) {
        if (parent != null) {
            parent.onStopNestedScroll(view);
            parent = null;
        }
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        if (!nestedScrollingEnabled || parent == null)
            return false;
        if (dxConsumed == 0 && dyConsumed == 0 && dxUnconsumed == 0 && dyUnconsumed == 0) {
            clear(offsetInWindow);
            return false;
        }
        view.getLocationInWindow(start);
        parent.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        moved(offsetInWindow);
        return true;
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        if (!nestedScrollingEnabled || parent == null)
            return false;
        if (dx == 0 && dy == 0) {
            clear(offsetInWindow);
            return false;
        }
        if (consumed == null)
            consumed = ownConsumed;
        consumed[0] = 0;
        consumed[1] = 0;
        view.getLocationInWindow(start);
        parent.onNestedPreScroll(view, dx, dy, consumed);
        moved(offsetInWindow);
        return consumed[0] != 0 || consumed[1] != 0;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingEnabled && parent != null && parent.onNestedFling(view, velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingEnabled && parent != null && parent.onNestedPreFling(view, velocityX, velocityY);
    }

    private static void clear(int[] offsetInWindow) {
        if (offsetInWindow != null) {
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
        }
    }

    /** How far the view moved in its window since start was taken. */
    private void moved(int[] offsetInWindow) {
        if (offsetInWindow != null) {
            view.getLocationInWindow(offsetInWindow);
            offsetInWindow[0] -= start[0];
            offsetInWindow[1] -= start[1];
        }
    }
}
