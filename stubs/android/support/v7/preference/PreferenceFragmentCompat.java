// Stand-in for android.support.v7.preference.PreferenceFragmentCompat (support library 28): a
// fragment whose view is a framework ListView showing the PreferenceScreen its subclass sets in
// a() (onCreatePreferences).
package android.support.v7.preference;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class PreferenceFragmentCompat extends Fragment {
    /** The preference manager; set in onCreate before a() runs. */
    protected PreferenceManager a_4;
    /** A preference screen has been set. */
    protected boolean b;
    /** The view exists, so a new screen is bound through message 1. */
    protected boolean c_3;
    /** The context the preferences are made with. */
    protected Context d_3;
    /** Message 1 binds the preference screen to the list. */
    protected Handler e = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                bindPreferences();
        }
    };
    private ListView list;

    /** onCreatePreferences */
    public abstract void a();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d_3 = getActivity();
        a_4 = new PreferenceManager();
        a();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(d_3);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (b)
            bindPreferences();
        c_3 = true;
    }

    /** findPreference */
    public Preference a(String key) {
        return a_4.c == null ? null : a_4.c.b(key);
    }

    private void bindPreferences() {
        if (list != null && a_4.c != null)
            a_4.c.bind(list);
    }
}
