/*
 * Activity that hosts PodcastPreferencesFragment under a toolbar and a titled action bar whose
 * home button closes it. getDefaultPlayMode reads the saved play mode from default shared
 * preferences under DEFAULT_PLAY_MODE, the key the fragment's list preference edits. onStop
 * reports to AppLifecycle.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity {
    protected Toolbar toolbar;

    public static PlayMode getDefaultPlayMode(Context context) {
        // STREAM is returned when no value is stored or no preferences object is returned.
        PlayMode defMode = PlayMode.STREAM;
        SharedPreferences appData = PreferenceManager.getDefaultSharedPreferences(context);
        if (appData != null) {
            String defModeStr = appData.getString("DEFAULT_PLAY_MODE", defMode.name());
            // The stored string must exactly match a PlayMode constant name, since valueOf throws
            // for any other.
            defMode = PlayMode.valueOf(defModeStr);
        }
        return defMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_preferences_layout);

        // replace puts in a new fragment each time onCreate runs, including after the activity is
        // recreated.
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.podcast_pref_content, new PodcastPreferencesFragment())
            .commit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar in the layout, the action bar setup below runs only if the theme
        // supplies one.
        if (toolbar != null)
            setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.options_menu_preferences);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity, and the item still goes on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLifecycle.onActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
