// Stand-in for android.support.v7.preference.PreferenceFragmentCompat (support library 28): a
// fragment whose view is a framework ListView showing the PreferenceScreen its subclass sets in
// onCreatePreferences.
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
    /** The preference manager; set in onCreate before onCreatePreferences runs. */
    protected PreferenceManager preferenceManager;
    /** A preference screen has been set. */
    protected boolean havePrefs;
    /** The view exists, so a new screen is bound through message 1. */
    protected boolean initDone;
    /** The context the preferences are made with. */
    protected Context styledContext;
    /** Message 1 binds the preference screen to the list. */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                bindPreferences();
        }
    };
    private ListView list;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styledContext = getActivity();
        preferenceManager = new PreferenceManager();
        onCreatePreferences(savedInstanceState, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(styledContext);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (havePrefs)
            bindPreferences();
        initDone = true;
    }

    public Preference findPreference(CharSequence key) {
        return preferenceManager.preferenceScreen == null ? null : preferenceManager.preferenceScreen.findPreference(key);
    }

    private void bindPreferences() {
        if (list != null && preferenceManager.preferenceScreen != null)
            preferenceManager.preferenceScreen.bind(list);
    }
}
