/*
 * Tests the background tasks that fetch track information. ShoutcastInfoTask reads a station's
 * 7.html status page from a local HttpServer, and the asset and remote tasks read tags through
 * Robolectric's metadata retriever. Each task reports to listener, which stores into result, and
 * await polls until the result arrives. The screen tests long-press a row, pick the first context
 * menu item and wait for the progress dialog to give way to the info dialog, including across
 * activity recreation.
 */
package com.mivorio.dev137436.app222568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
  /**
   * Six numbers, then the song title, which itself holds a comma. The expected title "Band - Song,
   * live" shows that everything after the sixth comma is kept as the title.
   */
  private static final String PAGE = "<html><body>3,1,7,100,2,128,Band - Song, live</body></html>";
  private HttpServer station;
  private ShoutcastInfo result;
  private final TrackInfoTask.Listener listener = info -> result = info;

  @After
  public void stopStation() {
    // The server exists only if the test started one.
    if (station != null)
      station.stop(0);
  }

  /** A station on this machine whose 7.html answers with the given HTTP status and body. */
  private String station(int port, int status, String body) throws IOException {
    // Port 0 lets the system choose a free port. The screen test uses 8001, where row 0's station
    // is expected.
    station = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    station.createContext("/7.html", exchange -> {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    station.start();
    // Returns a stream URL on the same host and port. The task is expected to fetch 7.html from
    // that server.
    return "http://localhost:" + station.getAddress().getPort() + "/stream";
  }

  /** A task's background part runs on a real executor thread; its result is posted to the main looper. */
  private static void await(BooleanSupplier done) throws InterruptedException {
    // At most 500 rounds of 10 ms, about five seconds. On timeout it returns quietly and leaves
    // the failure to the assertions.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
  }

  @Test
  public void shoutcastTaskReadsTheStatusPage() throws Exception {
    new ShoutcastInfoTask(listener).execute(station(0, 200, PAGE));
    await(() -> result != null);
    assertEquals("Band - Song, live", result.getSongTitle());
    // Field order from the page: 3 current, status 1, 7 peak, 100 maximum, 2 unique, 128 bitrate.
    assertEquals(Arrays.asList(3, 1, 7, 100, 2, 128), Arrays.asList(result.currentListeners, result.serverStatus,
      result.peakListeners, result.maxListeners, result.uniqueListeners, result.bitrate));
  }

  @Test
  public void shoutcastTaskGivesNothingOnAnHttpError() throws Exception {
    new ShoutcastInfoTask(listener).execute(station(0, 404, PAGE));
    await(() -> result != null);
    // An HTTP error gives the shared empty instance itself, not merely an equal object.
    assertSame(ShoutcastInfo.empty(), result);
  }

  @Test
  public void statusPageParsingRefusesOtherBodies() {
    // A body with no comma-separated fields is refused with an IOException.
    assertThrows(IOException.class, () -> ShoutcastInfoTask.parse("<html><body>Server busy</body></html>"));
    // A non-numeric first field fails as a number parse.
    assertThrows(NumberFormatException.class, () -> ShoutcastInfoTask.parse("x,1,7,100,2,128,Song"));
  }

  @Test
  public void assetTaskReadsTheFileTags() throws Exception {
    File file = File.createTempFile("track", ".mp3");
    file.deleteOnExit();
    // The retriever's metadata is keyed by descriptor, offset and length, so the DataSource uses
    // the same descriptor, 0 and 10 as the AssetFileDescriptor given to the task.
    AssetFileDescriptor afd = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 10);
    DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, 10);
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
    new AssetTrackInfoTask(listener).execute(afd);
    await(() -> result != null);
    assertEquals("Song", result.getSongTitle());
    assertEquals("1999", ((TrackInfo) result).year);
  }

  @Test
  public void remoteTaskReadsTheFileTags() throws Exception {
    String uri = "http://localhost:8004/song.mp3";
    // For a remote file, the metadata is keyed by the URI string itself.
    ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
    ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
    new RemoteTrackInfoTask(listener).execute(uri);
    await(() -> result != null);
    assertEquals("Band", ((TrackInfo) result).artist);
    assertEquals("Album", ((TrackInfo) result).album);
  }

  @Test
  public void trackInfoOnALiveStationShowsItsStatusAndSurvivesRecreation() throws Exception {
    station(8001, 200, PAGE);
    Host host = new Host();
    ActivityController<? extends Activity> controller = host.launch();
    Dialog dialog = openTrackInfo((Radio56617) controller.get(), 0);
    // The title text joins the station title and the song title with a blank line between them.
    assertEquals("Local Jazz\n\nBand - Song, live", text(dialog, R.id.title_text));
    assertEquals("Server is online\nListeners: 3 (2 unique)\nPeak listeners: 7\nMaximum listeners: 100\nBitrate: 128 kbps",
      text(dialog, R.id.shoutcast_text));
    // After recreation, the latest dialog must be showing again with the same title text.
    controller.recreate();
    host.settle();
    dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Local Jazz\n\nBand - Song, live", text(dialog, R.id.title_text));
  }

  @Test
  public void trackInfoOnAStationThatIsDownShowsTheTitleAlone() throws Exception {
    Dialog dialog = openTrackInfo((Radio56617) new Host().launch().get(), 2);
    // Row 2's station has no server running, so only its title is shown and the status view is
    // hidden.
    assertEquals("Local Classics", text(dialog, R.id.title_text));
    assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
  }

  @Test
  public void assetTrackInfoSurvivesRecreationBeforeThePlaylistLoads() throws Exception {
    Host host = new Host();
    ActivityController<? extends Activity> controller = host.launch();
    Radio56617 radio = (Radio56617) controller.get();
    // A file that the assets hold, at their top.
    Playlist playlist = ((PlaylistAdapter) ((RecyclerView) radio.findViewById(R.id.recycler)).getAdapter()).playlist;
    // With no folder and an asset path, item 1 is read from the app's assets by the asset task.
    playlist.folder = null;
    playlist.getItem(1).uri = "images/clock_font.png";
    playlist.getItem(1).category = AudioItem.Category.ASSET_FILE;
    ((ViewGroup) radio.findViewById(R.id.recycler)).getChildAt(1).performLongClick();
    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
    controller.recreate();
    // The system shows the saved progress dialog again, which Robolectric leaves out.
    ((Radio56617) controller.get()).showDialog(3);
    await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    // Item 1's station title, "Local News", must reach the info dialog shown by the recreated
    // activity.
    assertEquals("Local News", text(ShadowDialog.getLatestDialog(), R.id.title_text));
  }

  /** Long-presses a station's row, picks Track info in its context menu and waits for the info dialog. */
  private static Dialog openTrackInfo(Radio56617 radio, int index) throws InterruptedException {
    ((ViewGroup) radio.findViewById(R.id.recycler)).getChildAt(index).performLongClick();
    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
    // A progress dialog shows while the task runs, before the info dialog replaces it.
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    return ShadowDialog.getLatestDialog();
  }

  private static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }
}
