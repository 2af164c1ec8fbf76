/*
 * Lays out and draws dividers between RecyclerView items in a linear list, either vertical or
 * horizontal. getItemOffsets reserves space for each child, and onDraw then paints the divider
 * into the gap it left just before that child. Both methods ask shouldDrawDivider per child, so
 * each view holder can choose its own divider through DividerProvider. Extra spacing is also added
 * before the first content item and after the last item.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Taken from the theme's listDivider attribute; its intrinsic height or width sets how much
     * room each divider takes.
     */
    private Drawable divider;
    /**
     * Fallback answer for view holders that don't implement DividerProvider.
     */
    private boolean drawByDefault;
    private int orientation;
    /**
     * When true, the first content item is at layout position 1 rather than 0, so the leading
     * spacing goes to position 1.
     */
    private boolean hasHeader;

    /**
     * Extra gap placed before the first content item and after the last item.
     */
    private int spacing;
    /**
     * Extra gap added before each item that gets a divider, on top of the divider's own size.
     */
    private int padding;

    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        // Only the two LinearLayoutManager orientations are accepted, because both methods below
        // branch on exactly these values.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
        this.hasHeader = true;
        this.padding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        // Spacing starts out equal to padding, both read from the material_padding dimension.
        this.spacing = this.padding;
    }

    /**
     * View holders implement this to decide for themselves whether a divider is drawn before their
     * item.
     */
    public static interface DividerProvider {
        public boolean isDividerEnabled();
    }


    /**
     * A holder's own DividerProvider answer wins; any other holder gets drawByDefault.
     */
    private boolean shouldDrawDivider(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder =  parent.getChildViewHolder(view);
        boolean res;
        if ((holder instanceof DividerProvider)) {
            res = ((DividerProvider)holder).isDividerEnabled();
        } else {
            res = this.drawByDefault;
        }
        return res;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int itemPosition = parent.getChildLayoutPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        int before = 0;
        int after = 0;
        // Example with a header, 5 items, spacing 16: position 1 gets 16 before it and position 4
        // gets 16 after it. If the first and last item are the same, only the leading spacing
        // applies because of the else.
        if (itemPosition == (this.hasHeader ? 1 : 0)) {
            before += this.spacing;
        } else if (itemPosition == itemCount - 1) {
            after += this.spacing;
        }

        // Example: position 1 with a divider, spacing and padding 16, divider height 2, vertical:
        // top offset is 16 + 16 + 2 = 34. Position 0 never gets a divider or padding.
        if (itemPosition > 0 && shouldDrawDivider(view, parent)) {
            before += this.padding;
            if (this.orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, before + divider.getIntrinsicHeight(), 0, after);
            } else {
                outRect.set(before + divider.getIntrinsicWidth(), 0, after, 0);
            }
        } else {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, before, 0, after);
            } else {
                outRect.set(before, 0, after, 0);
            }
        }

    }

    /**
     * Draws each divider across the parent's padded width (or height), in the slot reserved by
     * getItemOffsets just before each qualifying child.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (this.orientation == LinearLayoutManager.VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            int dividerHeight = divider.getIntrinsicHeight();
            // As in getItemOffsets, the item at adapter position 0 gets no divider.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildLayoutPosition(child) > 0 && shouldDrawDivider(child, parent)) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // Adding 0.5 before the int cast rounds a non-negative translation to the
                    // nearest pixel, so the divider follows a child that is being animated.
                    final int translation = (int) (child.getTranslationY() + 0.5f);

                    // The divider's bottom edge meets the child's outer top edge (top minus its
                    // margin), so the padding reserved in getItemOffsets lies above the divider.
                    int dividerTop = child.getTop() - params.topMargin + translation - dividerHeight;
                    divider.setBounds(left, dividerTop, right, dividerTop + dividerHeight);
                    divider.draw(c);
                }
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            int childCount = parent.getChildCount();
            int dividerWidth = divider.getIntrinsicWidth();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildLayoutPosition(child) > 0 && shouldDrawDivider(child, parent)) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int translation = (int) (child.getTranslationX() + 0.5f);
                    // Same placement as the vertical case, turned sideways: the divider ends right
                    // at the child's outer left edge.
                    int dividerLeft = child.getLeft() - params.leftMargin + translation - dividerWidth;

                    divider.setBounds(dividerLeft, top, dividerLeft + dividerWidth, bottom);
                    divider.draw(c);
                }
            }
        }
    }
}
