// Stand-in for the support library's ViewCompat: the nested-scroll type constant, and postInvalidateOnAnimation handed on to the View.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    public static final int TYPE_TOUCH = 0;

    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
