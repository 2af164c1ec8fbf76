// Stand-in for the support library's AppCompatActivity (and FragmentActivity): a plain android.app.Activity using the framework action bar and fragments.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** The framework asks this on a configuration change; it is passed on to the support hook. */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return onRetainCustomNonConfigurationInstance();
    }

    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    /** Throws IllegalStateException when the window theme already supplies an action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** Null when the activity has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public android.support.v4.app.FragmentManager getSupportFragmentManager() {
        return new android.support.v4.app.FragmentManager(getFragmentManager());
    }
}
