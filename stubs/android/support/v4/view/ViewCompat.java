// Stand-in for the support library's ViewCompat: only the nested-scroll type constant.
package android.support.v4.view;

public final class ViewCompat {
    public static final int TYPE_TOUCH = 0;

    private ViewCompat() {
    }
}
