package com.mivorio.dev137436.app222568;

import android.content.SharedPreferences;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;

public class PodcastPreferencesFragment
        extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference playModePreference;

    @Override
    final public void a() {
        // Fails early when called before super.onCreate.
        if (a_4 == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        PreferenceScreen prefs = a_4.a(d_3, a_4.c);
        final PreferenceManager prefManager = a_4;
        boolean result = false;
        // Only a different screen replaces the current one. The old one gets l() first.
        if (prefs != prefManager.c) {
            if (prefManager.c != null) {
                prefManager.c.l();
            }
            prefManager.c = prefs;
            result = true;
        }
        if (result && prefs != null) {
            b = true;
            // Message 1 is sent only when c_3 is set and none is already queued, so repeated calls
            // do not stack messages.
            if (c_3 && !e.hasMessages(1)) {
                e.obtainMessage(1).sendToTarget();
            }
        }

        // Must run before onResume, which uses playModePreference. The cast fails if the key is
        // not a ListPreference.
        playModePreference = (ListPreference) a_4.c.b("DEFAULT_PLAY_MODE");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so changes are handled only while
        // resumed.
        SharedPreferences prefs = PreferenceManager.a(getActivity());
        if (prefs != null)
            prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        playModePreference.a((CharSequence) playModePreference.f().toString());

        SharedPreferences prefs = PreferenceManager.a(getActivity());
        if (prefs != null)
            prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Keys that are unknown or are not list preferences are ignored, because instanceof is
        // false for null.
        Preference pref = a(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.a(listPref.f());
        }
    }

}
