// Stand-in for the support library's Fragment: it is an android.app.Fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
    public Fragment() {
    }
}
