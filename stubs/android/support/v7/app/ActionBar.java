// Stand-in for the support library's ActionBar: hands on to android.app.ActionBar.
package android.support.v7.app;

/**
 * The no-arg a() and b() are setters with their argument folded in, which the calls do not show:
 * they are taken as setDisplayShowTitleEnabled(true) and setDisplayShowHomeEnabled(true).
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void a() {
        bar.setDisplayShowTitleEnabled(true);
    }

    public void b() {
        bar.setDisplayShowHomeEnabled(true);
    }

    public void c(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    public void a(boolean homeAsUp) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public void b(boolean homeButtonEnabled) {
        bar.setHomeButtonEnabled(homeButtonEnabled);
    }

    public void a(int titleRes) {
        bar.setTitle(titleRes);
    }
}
