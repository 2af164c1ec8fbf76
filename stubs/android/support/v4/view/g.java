// Stand-in for the support library's MenuItemCompat helper g: b shows an indeterminate ProgressBar as the item's action view, a takes it away.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A MenuItem holds no Context, and the ProgressBar needs one. The item inflates a framework
 * layout with its own menu's context first, and that view's context builds the ProgressBar.
 */
public final class g {
    private g() {
    }

    public static void b(MenuItem item) {
        View view = item.setActionView(android.R.layout.simple_list_item_1).getActionView();
        if (view != null)
            item.setActionView(new ProgressBar(view.getContext()));
    }

    public static void a(MenuItem item) {
        item.setActionView(null);
    }
}
