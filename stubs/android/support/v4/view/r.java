// Stand-in for the support library's ViewCompat helper r (c = postInvalidateOnAnimation): hands on to View.postInvalidateOnAnimation.
package android.support.v4.view;

import android.view.View;

public final class r {
    private r() {
    }

    public static void c(View view) {
        view.postInvalidateOnAnimation();
    }
}
