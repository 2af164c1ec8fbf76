/*
 * Opens the podcast preferences screen and checks that choosing the second entry of the default
 * play mode list changes the row's summary, the stored DEFAULT_PLAY_MODE string and the PlayMode
 * parsed from it. It also checks that the home item finishes the screen.
 */
package com.mivorio.dev137436.app222568;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    private static PodcastPreferences start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PodcastPreferences.class);
        return Robolectric.buildActivity(PodcastPreferences.class, intent).setup().get();
    }

    private static String summary(ListView list) {
        // The main looper is idled first so the list redraws, and the summary is then read from
        // the first row's text2 view.
        shadowOf(getMainLooper()).idle();
        return ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString();
    }

    @Test
    public void choosingAnEntryChangesSummaryAndStoredMode() {
        PodcastPreferences activity = start();
        // The preference list is the first child of the podcast_pref_content container.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.podcast_pref_content)).getChildAt(0);
        assertEquals("Stream", summary(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Item 1 of the choice dialog is "Download", the entry that the summary and the stored
        // value must then show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("Download", summary(list));
        assertEquals("DOWNLOAD",
            PreferenceManager.getDefaultSharedPreferences(activity).getString("DEFAULT_PLAY_MODE", null));
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(activity));
    }

    @Test
    public void homeClosesTheScreen() {
        PodcastPreferences activity = start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
