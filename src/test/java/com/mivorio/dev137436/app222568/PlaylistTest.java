/*
 * Checks how the playlist is written to and read from Radio56617_playlist.json in the app's
 * private files. It also checks how the playlist manager service reports progress, through
 * broadcasts and its static status getter, and how shuffle and repeat modes steer next and
 * previous and are set from the menu and indicators. Some tests launch the screen through Host.
 * Others build the three-station list directly with stations() and start the manager with explicit
 * intents. Where broadcasts are checked, the test first records how many were sent, so only
 * intents from the step under test count.
 */
package com.mivorio.dev137436.app222568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
  private static final String PKG = "com.mivorio.dev137436.app222568";
  private final Host host = new Host();

  private File playlistFile() {
    // getFileStreamPath resolves the name inside the app's files directory, the same name the save
    // and load intents pass as FILENAME.
    return host.app.getFileStreamPath("Radio56617_playlist.json");
  }

  private static Playlist shown(Radio56617 radio) {
    // Reads the adapter's playlist field, which is what the list on screen shows.
    return ((PlaylistAdapter) ((RecyclerView) radio.findViewById(R.id.recycler)).getAdapter()).playlist;
  }

  private Playlist stations(Playlist.ShuffleMode shuffle, Playlist.RepeatMode repeat) {
    // Tracks are loaded from resources first. The public builder fields are then set directly,
    // before build() fixes them into the playlist.
    Playlist.Builder builder = new Playlist.Builder(host.app).loadTracks(host.app);
    builder.uriBase = "stations";
    builder.shuffleMode = shuffle;
    builder.repeatMode = repeat;
    return builder.build();
  }

  @Test
  public void firstLaunchWritesTheFileAndTheNextLaunchLoadsIt() throws Exception {
    Radio56617 first = (Radio56617) host.launch().get();
    assertTrue(playlistFile().exists());
    assertEquals(3, shown(first).size());
    // Broadcast count before the second launch, so the subList below holds only intents sent while
    // the second activity loads.
    int before = shadowOf(host.app).getBroadcastIntents().size();
    Radio56617 second = Robolectric.buildActivity(Radio56617.class).setup().get();
    host.settle();
    List<String> actions = new java.util.ArrayList<>();
    for (Intent intent : shadowOf(host.app).getBroadcastIntents().subList(before, shadowOf(host.app).getBroadcastIntents().size()))
      actions.add(intent.getAction());
    assertTrue(actions.contains(PKG + ".Radio56617.PlaylistManager.broadcast.PLAYLIST_LOADED"));
    // The file written by the first launch must load cleanly, so no not-loaded broadcast may
    // appear.
    assertFalse(actions.contains(PKG + ".Radio56617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"));
    assertEquals("Local Jazz", shown(second).getItem(0).title);
  }

  @Test
  public void staleOrCorruptFilesAreRebuilt() throws Exception {
    host.launch();
    JSONObject json = new JSONObject(new String(Files.readAllBytes(playlistFile().toPath()), StandardCharsets.UTF_8));
    // Puts the stamp 25 hours in the past: 25 * 3600 * 1000 = 90,000,000 ms. The test expects a
    // file this old to be rebuilt.
    json.put("timestamp", System.currentTimeMillis() - 25 * 3600 * 1000L);
    // Both a stale but well-formed file and text that is not JSON at all must end in the same
    // rebuilt, saved state.
    for (String content : new String[] {json.toString(), "{not a playlist"}) {
      Files.write(playlistFile().toPath(), content.getBytes(StandardCharsets.UTF_8));
      Radio56617 radio = Robolectric.buildActivity(Radio56617.class).setup().get();
      host.settle();
      assertEquals(PlaylistStatus.SAVED, Radio56617_PlaylistManager.getStatus(radio));
      assertEquals(3, shown(radio).size());
      long written = new JSONObject(new String(Files.readAllBytes(playlistFile().toPath()), StandardCharsets.UTF_8)).getLong("timestamp");
      // A newly written timestamp must be less than a minute old, which shows the file was
      // rewritten and not reused.
      assertTrue(System.currentTimeMillis() - written < 60000);
    }
  }

  @Test
  public void refreshShowsProgressUntilTheListIsRebuilt() throws Exception {
    Radio56617 radio = (Radio56617) host.launch().get();
    Menu menu = shadowOf(radio).getOptionsMenu();
    // While the rebuild runs, the refresh item carries an action view (the progress indicator).
    // Once settled, the view is removed.
    assertTrue(radio.onOptionsItemSelected(menu.findItem(R.id.refresh)));
    assertNotNull(menu.findItem(R.id.refresh).getActionView());
    host.settle();
    assertNull(menu.findItem(R.id.refresh).getActionView());
    assertEquals(PlaylistStatus.SAVED, Radio56617_PlaylistManager.getStatus(radio));
    assertEquals(3, shown(radio).size());
  }

  @Test
  public void cancelDuringALoadEndsInCancelledLoading() throws Exception {
    // Saving first puts a file on disk, so the load below has something to read.
    Radio56617_PlaylistManager.setCurrentPlaylist(stations(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF));
    host.app.startService(new Intent(PKG + ".Radio56617.PlaylistManager.action.SAVE", null, host.app, Radio56617_PlaylistManager.class)
      .putExtra(PKG + ".PlaylistManager.extra.FILENAME", "Radio56617_playlist.json"));
    host.settle();
    org.robolectric.android.controller.IntentServiceController<Radio56617_PlaylistManager> manager = Robolectric.buildIntentService(
      Radio56617_PlaylistManager.class, new Intent(PKG + ".Radio56617.PlaylistManager.action.LOAD")
        .putExtra(PKG + ".PlaylistManager.extra.FILENAME", "Radio56617_playlist.json")).create();
    // CANCEL reaches the service through onStartCommand before handleIntent runs the queued LOAD,
    // so the load sees the cancel and stops.
    manager.get().onStartCommand(new Intent(PKG + ".Radio56617.PlaylistManager.action.CANCEL"), 0, 1);
    manager.handleIntent();
    assertEquals(PlaylistStatus.CANCELLED_LOADING, Radio56617_PlaylistManager.getStatus(manager.get()));
  }

  @Test
  public void saveWithoutAFileNameEndsInErrorSaving() throws Exception {
    Radio56617_PlaylistManager.setCurrentPlaylist(stations(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF));
    // No FILENAME extra is given, so the save cannot pick a file.
    host.app.startService(new Intent(PKG + ".Radio56617.PlaylistManager.action.SAVE", null, host.app, Radio56617_PlaylistManager.class));
    host.settle();
    List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
    // The error is reported by the most recent broadcast, whose STATUS extra names the failing
    // stage.
    Intent last = sent.get(sent.size() - 1);
    assertEquals(PKG + ".Radio56617.PlaylistManager.broadcast.ERROR", last.getAction());
    assertEquals("ERROR_SAVING", last.getStringExtra(PKG + ".PlaylistManager.extra.STATUS"));
  }

  @Test
  public void fileFormatKeepsTracksModesAndCurrentIndex() throws Exception {
    Playlist playlist = stations(Playlist.ShuffleMode.SHUFFLE, Playlist.RepeatMode.ALL_TRACKS);
    playlist.setCurrentIndex(2);
    Playlist.PlaylistFile out = new Playlist.PlaylistFile(playlist);
    // Mode 0 is the private mode. The file holds the playlist as written through a
    // DataOutputStream.
    try (java.io.DataOutputStream stream = new java.io.DataOutputStream(host.app.openFileOutput("copy.json", 0))) {
      out.write(stream);
    }
    Playlist.PlaylistFile in = new Playlist.PlaylistFile();
    in.load(host.app, "copy.json");
    Playlist copy = new Playlist(in, host.app);
    // The round trip must keep the timestamp, the item list, the current index and both modes.
    assertEquals(out.timestamp, in.timestamp);
    assertEquals(playlist.items, copy.items);
    assertTrue(copy.isSameAs(playlist) && copy.isCurrentIndex(2));
    assertEquals(Playlist.ShuffleMode.SHUFFLE, copy.shuffleMode);
    assertEquals(Playlist.RepeatMode.ALL_TRACKS, copy.repeatMode);
  }

  @Test
  public void nextAndPreviousFollowTheModes() {
    Playlist playlist = stations(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
    playlist.setCurrentIndex(2);
    // Sequential with repeat off at the last index (2): an automatic advance refuses, while a
    // manual one wraps to 0.
    assertFalse(playlist.next(Playlist.AdvanceType.AUTOMATIC));
    assertTrue(playlist.next(Playlist.AdvanceType.MANUAL));
    assertEquals(0, playlist.getCurrentIndex());
    // previous from index 0 wraps back to the last index, 2.
    playlist.previous();
    assertEquals(2, playlist.getCurrentIndex());
    playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
    // ONE_TRACK keeps an automatic advance on the same index; ALL_TRACKS then wraps from 2 to 0.
    assertTrue(playlist.next(Playlist.AdvanceType.AUTOMATIC));
    assertEquals(2, playlist.getCurrentIndex());
    playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
    assertTrue(playlist.next(Playlist.AdvanceType.AUTOMATIC));
    assertEquals(0, playlist.getCurrentIndex());
    playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
    playlist.repeatMode = Playlist.RepeatMode.OFF;
    Set<Integer> visited = new HashSet<>();
    visited.add(playlist.getCurrentIndex());
    // Shuffle with repeat off: each step must land on an index not yet visited, and the loop ends
    // when next returns false.
    while (playlist.next(Playlist.AdvanceType.AUTOMATIC))
      assertTrue(visited.add(playlist.getCurrentIndex()));
    // All three stations are visited exactly once before shuffle stops.
    assertEquals(3, visited.size());
  }

  @Test
  public void menuItemsSetAndStoreTheModes() throws Exception {
    Radio56617 radio = (Radio56617) host.launch().get();
    shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
    shadowOf(radio).clickMenuItem(R.id.repeat_mode_all);
    // The menu choices are stored under PLAYLIST_MODE and REPEAT_MODE as the enum names.
    android.content.SharedPreferences prefs = radio.getSharedPreferences(PKG + ".AudioActivity", 0);
    assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
    assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
    Playlist playlist = host.service(AudioService.class).getPlaylist();
    assertEquals(Playlist.ShuffleMode.SHUFFLE, playlist.shuffleMode);
    assertEquals(Playlist.RepeatMode.ALL_TRACKS, playlist.repeatMode);
    // The indicators toggle shuffle and step repeat through its modes.
    android.view.View shuffle = new android.view.View(radio);
    // A bare View with the indicator's id is enough, because onClick is dispatched on the id
    // alone.
    shuffle.setId(R.id.indicator_shuffle);
    radio.onClick(shuffle);
    assertEquals(Playlist.ShuffleMode.SEQUENTIAL, playlist.shuffleMode);
    android.view.View repeat = new android.view.View(radio);
    repeat.setId(R.id.indicator_repeat);
    // From ALL_TRACKS, each click on the repeat indicator steps to OFF and then to ONE_TRACK.
    for (Playlist.RepeatMode mode : new Playlist.RepeatMode[] {Playlist.RepeatMode.OFF, Playlist.RepeatMode.ONE_TRACK}) {
      radio.onClick(repeat);
      assertEquals(mode, playlist.repeatMode);
    }
    // A rebuilt list keeps the shuffle choice.
    radio.onClick(shuffle);
    shadowOf(radio).clickMenuItem(R.id.refresh);
    host.settle();
    assertEquals(Playlist.ShuffleMode.SHUFFLE, host.service(AudioService.class).getPlaylist().shuffleMode);
    // Nothing is playing, so asking for the current track only shows the no_current_track toast.
    shadowOf(radio).clickMenuItem(R.id.goto_current_track);
    assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
  }
}
