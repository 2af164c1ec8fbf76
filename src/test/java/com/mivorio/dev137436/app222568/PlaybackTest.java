/*
 * Drives the radio screen through taps on list rows, buttons and menu items, then checks the audio
 * service's state, the visible controls, the title and the foreground notification. Before each
 * test, every media source is made ten seconds long and ready after 100 ms, and each wait in the
 * tests is sized against those two numbers. The tapRow and tap helpers click and then let time
 * pass, so that preparing and redrawing finish before the caller asserts. The last test skips the
 * screen and sends a PLAY intent straight to the soundboard service.
 */
package com.mivorio.dev137436.app222568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
  /**
   * JUnit makes a new instance for each test, so each test gets its own Host and launched
   * activity.
   */
  private final Host host = new Host();
  private Radio56617 radio;
  private AudioService service;

  @Before
  public void launch() throws Exception {
    // Every source plays for ten seconds, ready after 100 ms.
    ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 100));
    radio = (Radio56617) host.launch().get();
    // The service is fetched after launch, once the activity has had the chance to start it.
    service = host.service(AudioService.class);
  }

  private void tapRow(int index) throws Exception {
    ((RecyclerView) radio.findViewById(R.id.recycler)).getChildAt(index).performClick();
    // 200 ms covers the 100 ms prepare delay, so a station tapped here is already playing when the
    // caller asserts.
    host.advance(Duration.ofMillis(200));
  }

  private void tap(int id) throws Exception {
    radio.findViewById(id).performClick();
    // Buttons need only 100 ms: pause, play and stop act on a player that is already prepared.
    host.advance(Duration.ofMillis(100));
  }

  private String text(int id) {
    return ((TextView) radio.findViewById(id)).getText().toString();
  }

  private boolean shown(int id) {
    return radio.findViewById(id).getVisibility() == View.VISIBLE;
  }

  @Test
  public void tappingAStationPlaysItAndTheTimeAdvances() throws Exception {
    // Row 1 is "Local News", which both the title view and the notification text must show.
    tapRow(1);
    assertTrue(service.isPlaying());
    assertTrue(shown(R.id.pause) && !shown(R.id.play));
    assertEquals("Local News", text(R.id.track_title));
    assertEquals("Local News", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());
    // After 2.5 s of play the current-time view must have moved off its starting "0:00".
    host.advance(Duration.ofMillis(2500));
    assertNotEquals("0:00", text(R.id.time_current));
  }

  @Test
  public void pauseBlinksTheTimeAndPlayResumes() throws Exception {
    tapRow(0);
    tap(R.id.pause);
    assertTrue(service.isPaused());
    assertTrue(shown(R.id.play) && !shown(R.id.pause));
    // The current time blinks while paused, so the test compares against the state seen just
    // before the wait instead of a fixed value; this works whatever the blink phase is.
    boolean before = shown(R.id.time_current);
    host.advance(Duration.ofMillis(500));
    assertNotEquals(before, shown(R.id.time_current));
    tap(R.id.play);
    assertTrue(service.isPlaying());
    assertTrue(shown(R.id.time_current));
  }

  @Test
  public void stopButtonAndStopMenuItemStopAndClearTheTitle() throws Exception {
    tapRow(0);
    tap(R.id.stop);
    assertTrue(service.isStopped());
    assertEquals("", text(R.id.track_title));
    // A stop does not block later playback, and the menu's stop item is then checked on a fresh
    // station.
    tapRow(2);
    assertTrue(service.isPlaying());
    shadowOf(radio).clickMenuItem(R.id.stop);
    // Unlike the tap helpers, the menu click does not wait, so settle runs the pending work before
    // the assertions.
    host.settle();
    assertTrue(service.isStopped());
    assertEquals("", text(R.id.track_title));
  }

  @Test
  public void aSecondStationReplacesTheFirst() throws Exception {
    tapRow(0);
    tapRow(2);
    assertTrue(service.isPlaying());
    assertEquals("Local Classics", service.getCurrentItem().title);
    assertEquals("Local Classics", text(R.id.track_title));
  }

  @Test
  public void atATracksEndTheNextFollowsTheRepeatMode() throws Exception {
    tapRow(0);
    // 10,100 ms is the 10 s track plus its 100 ms prepare. Row 0 ("Local Jazz") ends and, in the
    // default mode, play moves on to row 1, "Local News".
    host.advance(Duration.ofMillis(10100));
    assertEquals("Local News", service.getCurrentItem().title);
    // With single repeat, the end of "Local News" starts the same item again, so it stays current
    // and keeps playing.
    shadowOf(radio).clickMenuItem(R.id.repeat_mode_single);
    host.advance(Duration.ofMillis(10100));
    assertEquals("Local News", service.getCurrentItem().title);
    assertTrue(service.isPlaying());
    shadowOf(radio).clickMenuItem(R.id.repeat_mode_off);
    // Row 2, "Local Classics", is the last of the three. With repeat off there is no next item, so
    // play stops at its end.
    tapRow(2);
    host.advance(Duration.ofMillis(10100));
    assertTrue(service.isStopped());
  }

  @Test
  public void soundboardPlaysAndStartsOverWhenPlayedAgain() throws Exception {
    SoundboardService soundboard = host.service(SoundboardService.class);
    // A two-item playlist built on the spot. The empty third array gives no entries for that
    // argument, and both items are remote files.
    soundboard.setPlaylist(new Playlist.Expander("sounds", "Sounds")
      .expand(new String[] {"http://localhost:8001/a.mp3", "http://localhost:8001/bell.mp3"}, new String[] {"A", "Bell"}, new String[0],
        new String[] {"REMOTE_FILE", "REMOTE_FILE"}).build());
    Intent play = new Intent("com.mivorio.dev137436.app222568.soundboard.action.PLAY", null, radio, SoundboardService.class)
      .putExtra("com.mivorio.dev137436.app222568.extra.TRACK_INDEX", 1);
    radio.startService(play);
    host.advance(Duration.ofMillis(3000));
    assertTrue(soundboard.isPlaying());
    // 3000 ms minus the 100 ms prepare leaves about 2900 ms of play, so a position of at least
    // 2000 is expected.
    assertTrue(soundboard.getPosition() >= 2000);
    // The same PLAY intent again for the item already playing must restart it, so the position
    // falls back under 1000 ms.
    radio.startService(play);
    host.settle();
    assertTrue(soundboard.isPlaying());
    assertTrue(soundboard.getPosition() < 1000);
  }
}
