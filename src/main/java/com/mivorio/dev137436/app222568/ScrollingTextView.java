/*
 * A TextView that always reports itself as focused and ignores focus losses, so behaviour tied to
 * focus, such as a marquee, keeps running.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns true whatever the real focus, so TextView treats the view as focused.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only gains are forwarded. A loss never reaches TextView, so it does not stop
        // focus-driven behaviour.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Window focus is handled the same way: losing it is not passed on.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

}
