/*
 * Preference screen for the podcast settings. It inflates R.xml.preferences into the preference
 * manager and keeps each list preference's summary equal to its selected entry. The listener is
 * registered on default shared preferences in onResume and removed in onPause, so summaries update
 * only while the fragment is resumed.
 */
package com.mivorio.dev137436.app222568;

import android.content.SharedPreferences;
import android.os.Bundle;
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
    final public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The manager must already exist, so this runs only after the fragment's own creation;
        // otherwise it throws.
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        // The current screen is passed as the root, and the identity check below compares the
        // result with it.
        PreferenceScreen prefs = preferenceManager.inflateFromResource(styledContext, R.xml.preferences, preferenceManager.preferenceScreen);
        boolean result = false;
        // Only a different screen replaces the current one. The old one is detached first.
        if (prefs != preferenceManager.preferenceScreen) {
            if (preferenceManager.preferenceScreen != null) {
                preferenceManager.preferenceScreen.onDetached();
            }
            preferenceManager.preferenceScreen = prefs;
            result = true;
        }
        if (result && prefs != null) {
            havePrefs = true;
            // Message 1 is sent only when initDone is set and none is already queued, so repeated
            // calls do not stack messages.
            if (initDone && !handler.hasMessages(1)) {
                handler.obtainMessage(1).sendToTarget();
            }
        }

        // Held for onResume, which sets its summary from the current entry; the key matches the
        // one getDefaultPlayMode reads.
        playModePreference = (ListPreference) preferenceManager.preferenceScreen.findPreference("DEFAULT_PLAY_MODE");
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs != null)
            prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        playModePreference.setSummary(playModePreference.getEntry().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs != null)
            prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Preference pref = findPreference(key);
        // Only list preferences get a summary update; a key with no preference on this screen
        // gives null and fails this check.
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.setSummary(listPref.getEntry());
        }
    }

}
