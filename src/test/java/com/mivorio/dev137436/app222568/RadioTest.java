/*
 * Launches the radio screen once and checks that the list holds one row for each entry of the
 * track titles array, in order, along with the action bar title and the starting time of 0:00.
 */
package com.mivorio.dev137436.app222568;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
  @Test
  public void launchShowsOneRowPerStationAndTheControls() throws Exception {
    Radio56617 radio = (Radio56617) new Host().launch().get();
    String[] titles = radio.getResources().getStringArray(R.array.Radio56617_track_titles);
    RecyclerView list = radio.findViewById(R.id.recycler);
    // The child count is compared with the array length, so every station's row must be laid out
    // at launch.
    assertEquals(titles.length, list.getChildCount());
    for (int i = 0; i < titles.length; i++)
      assertEquals(titles[i], ((TextView) list.getChildAt(i)).getText().toString());
    assertEquals("Radio", radio.getActionBar().getTitle());
    assertEquals("0:00", ((TextView) radio.findViewById(R.id.time_current)).getText().toString());
  }
}
