// Stand-in for the support library's NestedScrollingChild: the framework View already has these methods, so the interface only marks the view.
package android.support.v4.view;

public interface NestedScrollingChild {
}
