// Stand-in for the support library's LinearLayoutManager: scroll position calls on the vertical RecyclerView stand-in it is set on.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
    }

    /** Puts the row at the top of the list at the next layout; out-of-range positions are ignored. */
    public void scrollToPosition(int position) {
        if (recyclerView != null)
            recyclerView.scrollToPosition(position);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.findFirstCompletelyVisibleItemPosition();
    }
}
