// Stand-in for the support library's RecyclerView: a plain vertical list ViewGroup holding one bound holder per adapter position, scrolled by dragging.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are laid out top to bottom in adapter order, each moved by the offsets of the item
 * decorations, whose onDraw paints under the rows. Nothing is recycled. setHasFixedSize is only
 * a hint and is ignored.
 */
public class RecyclerView extends ViewGroup {
    private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private final State state = new State();
    private final Rect offsets = new Rect();
    private final int touchSlop;
    private Adapter adapter;
    private int contentHeight;
    private int pendingPosition = -1;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null)
            this.adapter.host = null;
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null)
            adapter.host = this;
        bindRows();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        // A null manager throws here, though the support library accepts null; no new layout is
        // requested.
        layoutManager.recyclerView = this;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    public ViewHolder getChildViewHolder(View child) {
        // There is no check that child is a direct child; the support library throws
        // IllegalArgumentException for that.
        return ((LayoutParams) child.getLayoutParams()).holder;
    }

    public int getChildLayoutPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? -1 : holder.position;
    }

    /** Binds row i to position i, reusing the rows there are, creating or dropping the rest. */
    @SuppressWarnings("unchecked")
    void bindRows() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (getChildCount() > count)
            removeViewAt(getChildCount() - 1);
        for (int i = 0; i < count; i++) {
            ViewHolder holder;
            if (i < getChildCount()) {
                holder = getChildViewHolder(getChildAt(i));
            } else {
                // Every holder is created with view type 0; no item view type is asked for.
                holder = adapter.onCreateViewHolder(this, 0);
                addView(holder.itemView);
                ((LayoutParams) holder.itemView.getLayoutParams()).holder = holder;
            }
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
        }
        requestLayout();
        invalidate();
    }

    void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    /** -1 when no row lies wholly inside the padded viewport, or before the first layout. */
    int findFirstCompletelyVisibleItemPosition() {
        if (!isLaidOut())
            return -1;
        int top = getScrollY() + getPaddingTop();
        int bottom = getScrollY() + getHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() >= top && child.getBottom() <= bottom)
                return getChildLayoutPosition(child);
        }
        return -1;
    }

    private void getOffsets(View child) {
        Rect out = ((LayoutParams) child.getLayoutParams()).offsets;
        out.setEmpty();
        for (ItemDecoration decoration : decorations) {
            offsets.setEmpty();
            decoration.getItemOffsets(offsets, child, this, state);
            out.left += offsets.left;
            out.top += offsets.top;
            out.right += offsets.right;
            out.bottom += offsets.bottom;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = getPaddingTop() + getPaddingBottom();
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            getOffsets(child);
            int horizontal = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + lp.offsets.left + lp.offsets.right;
            child.measure(getChildMeasureSpec(widthMeasureSpec, horizontal, lp.width), getChildMeasureSpec(unbounded, 0, lp.height));
            width = Math.max(width, child.getMeasuredWidth() + horizontal);
            height += lp.topMargin + lp.offsets.top + child.getMeasuredHeight() + lp.bottomMargin + lp.offsets.bottom;
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
            resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = getPaddingTop();
        int pendingTop = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (i == pendingPosition)
                pendingTop = y;
            y += lp.topMargin + lp.offsets.top;
            int left = getPaddingLeft() + lp.leftMargin + lp.offsets.left;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + lp.bottomMargin + lp.offsets.bottom;
        }
        contentHeight = y + getPaddingBottom();
        // The row always goes to the top, as far as the scroll limits allow; the support library
        // scrolls only as much as makes the row visible.
        if (pendingTop >= 0)
            scrollTo(0, pendingTop - getPaddingTop());
        else
            scrollTo(0, getScrollY());
        pendingPosition = -1;
    }

    /** Keeps the scroll between the top of the list and its last row. */
    @Override
    public void scrollTo(int x, int y) {
        // The support RecyclerView ignores scrollTo apart from a log message; here it moves the
        // view.
        int max = Math.max(0, contentHeight - getHeight());
        super.scrollTo(0, Math.max(0, Math.min(y, max)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations)
            decoration.onDraw(canvas, this, state);
    }

    /** A drag past the touch slop scrolls the list instead of reaching the row. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackDrag(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackDrag(event);
        return true;
    }

    private void trackDrag(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - lastY) > touchSlop) {
                    dragging = true;
                    lastY = y;
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // No nested scroll reaches a parent, unlike the support RecyclerView.
                    scrollBy(0, (int) (lastY - y));
                    lastY = y;
                }
                break;
            // Lifting the finger just ends the drag; no fling follows, unlike the support library.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The support library's vertical LinearLayoutManager defaults to WRAP_CONTENT width; here
        // a row without params fills the width.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        ViewHolder holder;
        final Rect offsets = new Rect();

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView host;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            // Every row is rebound within this call; the support library rebinds at its next
            // layout.
            if (host != null)
                host.bindRows();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null)
                throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            // A holder whose row was dropped keeps its old position here; the support library
            // returns NO_POSITION, -1, for one no longer in the list.
            return position;
        }
    }

    public static class State {
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }
}
