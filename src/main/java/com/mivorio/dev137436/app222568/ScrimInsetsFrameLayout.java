/*
 * Paints one drawable, taken from the insetForeground attribute, over the window-inset bands along
 * the four edges, on top of the children. fitSystemWindows stores the insets and turns drawing on.
 * draw then sizes the drawable to each band in turn. Nothing is painted until insets arrive.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that draws something in the insets passed to
 * {@link #fitSystemWindows(android.graphics.Rect)}, i.e. the area above UI chrome (status and navigation
 * bars, overlay action bars).
 */
public class ScrimInsetsFrameLayout extends FrameLayout {
    /**
     * Read once from XML. It may be null, in which case drawing stays off.
     */
    private Drawable insetForeground;

    private Rect insets;
    /**
     * Reused for every band, so draw allocates no Rect per frame.
     */
    private Rect tempRect = new Rect();
    private OnInsetsCallback onInsetsCallback;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // R.styleable.ScrimInsetsFrameLayout is used here too.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout,
                defStyle, 0);
        if (a == null) {
            return;
        }
        insetForeground = a.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        a.recycle();

        // Drawing starts off, so the framework can skip this view's own draw until
        // fitSystemWindows turns it on when a drawable exists.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the bands sit above them.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (insets != null && insetForeground != null) {
            // The canvas state is saved so that restoreToCount undoes the translation below.
            int sc = canvas.save();
            // Offsets by the scroll position so the bands stay at the view's visible edges when
            // the content scrolls.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            tempRect.set(0, 0, width, insets.top);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Bottom
            tempRect.set(0, height - insets.bottom, width, height);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Left
            tempRect.set(0, insets.top, insets.left, height - insets.bottom);
            // The side bands run only between the top and bottom bands, so the corners are painted
            // once. In a 1080 by 1920 view with insets top 63 and bottom 126, the side bands span
            // y 63 to 1794.
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Right
            tempRect.set(width - insets.right, insets.top, width, height - insets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Keeps its own copy, so later changes to the argument do not move the bands.
        this.insets = new Rect(insets);
        setWillNotDraw(insetForeground == null);
        ViewCompat.postInvalidateOnAnimation(this);
        // super is not called, so the insets are not applied as padding. Returning true reports
        // them as consumed.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Makes this view the drawable's callback so the drawable can request redraws while
        // attached. The callback is cleared on detach so the drawable holds no reference to a
        // detached view.
        if (insetForeground != null) insetForeground.setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetForeground != null) insetForeground.setCallback(null);
    }

    public void setOnInsetsCallback(OnInsetsCallback onInsetsCallback) {
        // Stored only; the interface declares no methods.
        this.onInsetsCallback = onInsetsCallback;
    }

    public static interface OnInsetsCallback {
    }

}
