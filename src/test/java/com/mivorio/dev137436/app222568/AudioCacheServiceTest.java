/*
 * Drives the audio download cache end to end under Robolectric. A JDK HttpServer on a free
 * localhost port serves a fixed random audio body, a slow copy of it and an HTML page. A receiver
 * registered in setUp records each cache broadcast into events as its action suffix plus an
 * optional status. Most tests start the cache service through Host, which delivers chained service
 * starts. Where timing matters, the service and its helper services are driven by hand. Each test
 * then checks events, the status and path the cache gives for a URI, and the file on disk.
 */
package com.mivorio.dev137436.app222568;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** AudioCacheService and its helpers against an HTTP server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
  private static final String P = "com.mivorio.dev137436.app222568.";
  private final byte[] audio = new byte[50000];
  /**
   * Holds /slow.mp3 after its first 1000 bytes until a test or tearDown counts it down.
   */
  private final CountDownLatch release = new CountDownLatch(1);
  private final List<String> events = new ArrayList<>();
  private Host host;
  private Application app;
  private HttpServer server;

  @Before
  public void setUp() throws Exception {
    // Seed 1 makes the served body the same on every run, so byte comparisons can be reproduced.
    new Random(1).nextBytes(audio);
    // Port 0 lets the system pick a free port, and url() reads it back from the server's address.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/a.mp3", ex -> send(ex, "audio/mpeg", audio, false));
    server.createContext("/slow.mp3", ex -> send(ex, "audio/mpeg", audio, true));
    server.createContext("/page.html", ex -> send(ex, "text/html; charset=utf-8", "<html></html>".getBytes(), false));
    server.start();
    host = new Host();
    app = host.app;
    IntentFilter filter = new IntentFilter();
    for (String a : new String[] {"STATUS_CHANGE", "ALREADY_IN_CACHE", "DELETED", "ERROR", "LOADED"}) {
      filter.addAction(P + "AudioCache.broadcast." + a);
    }
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent i) {
        String status = i.getStringExtra(P + "extra.STATUS");
        // Keeps only the text after the last dot. For example, action
        // …AudioCache.broadcast.STATUS_CHANGE with status QUEUED is recorded as
        // "STATUS_CHANGE:QUEUED", and an action without a status as plain "ERROR".
        events.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1) + (status != null ? ":" + status : ""));
      }
    }, filter);
  }

  @After
  public void tearDown() {
    // Counted down first, so a handler parked inside a slow response is not left waiting for up to
    // ten seconds.
    release.countDown();
    server.stop(0);
  }

  private void send(HttpExchange ex, String type, byte[] body, boolean slow) {
    try (OutputStream out = ex.getResponseBody()) {
      ex.getResponseHeaders().set("Content-Type", type);
      // A length of 0 makes HttpServer send the response chunked, so the slow body can go out in
      // two parts with no declared length.
      ex.sendResponseHeaders(200, slow ? 0 : body.length);
      int first = slow ? 1000 : body.length;
      out.write(body, 0, first);
      out.flush();
      // The first 1000 bytes are already flushed, so the client sees the download begin. The rest
      // waits for release.
      if (slow) {
        release.await(10, TimeUnit.SECONDS);
        out.write(body, first, body.length - first);
      }
    } catch (Exception e) {
      // the client went away (cancel)
    }
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  private Intent intent(String action, String extra, String value, boolean overwrite) {
    // Names AudioCacheService explicitly. Every intent carries OVERWRITE, which is false unless
    // the test asks for a fresh download.
    Intent i = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
    i.putExtra(P + "extra." + extra, value);
    i.putExtra(P + "extra.OVERWRITE", overwrite);
    return i;
  }

  /** Starts the cache service as a caller would; the host runs it and what it starts. */
  private AudioCacheService start(String action, String extra, String value, boolean overwrite) throws Exception {
    app.startService(intent(action, extra, value, overwrite));
    // settle delivers this start and every start it chains, the downloader included, so the work
    // has run to its end when this returns.
    host.settle();
    // Host keeps one instance per class, so later calls see the same cache state.
    return host.service(AudioCacheService.class);
  }

  /** Runs the saver or loader that was started, with its intent parcelled as across processes. */
  private void runNextIntentService() throws Exception {
    Intent started = shadowOf(app).getNextStartedService();
    // Writing the intent out and reading it back through a Parcel puts the extras through real
    // marshalling. The class loader is set so the app's own parcelled types in them can be read.
    Parcel p = Parcel.obtain();
    started.writeToParcel(p, 0);
    p.setDataPosition(0);
    Intent i = Intent.CREATOR.createFromParcel(p);
    i.setExtrasClassLoader(getClass().getClassLoader());
    p.recycle();
    @SuppressWarnings("unchecked")
    Class<IntentService> cls = (Class<IntentService>) Class.forName(started.getComponent().getClassName());
    // handleIntent runs onHandleIntent on this thread. Idling the main looper afterwards delivers
    // the broadcasts it sent.
    Robolectric.buildIntentService(cls, i).create().handleIntent();
    ShadowLooper.idleMainLooper();
  }

  private void waitFor(String event) throws InterruptedException {
    // Polls up to 500 times at 10 ms, about five seconds in all, and idles the main looper each
    // time so broadcasts posted from other threads reach the receiver. On timeout it returns
    // quietly and leaves failure to the assertions.
    for (int n = 0; n < 500 && !events.contains(event); n++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
  }

  @Test
  public void downloadGivesStatusesAndTheServersBytesThenIsAlreadyInCache() throws Exception {
    String uri = url("/a.mp3");
    AudioCacheService s = start("DOWNLOAD", "FROM_URI", uri, false);
    assertEquals(Arrays.asList("STATUS_CHANGE:QUEUED", "STATUS_CHANGE:DOWNLOADING", "STATUS_CHANGE:DOWNLOADED"), events);
    assertArrayEquals(audio, Files.readAllBytes(new File(s.getFilePath(uri)).toPath()));

    events.clear();
    start("DOWNLOAD", "FROM_URI", uri, false);
    // A second plain request for a cached URI downloads nothing and reports only READY and
    // ALREADY_IN_CACHE.
    assertEquals(Arrays.asList("STATUS_CHANGE:READY", "ALREADY_IN_CACHE"), events);

    // OVERWRITE downloads again, to a new path (the downloader keeps a file that exists)
    String oldPath = s.getFilePath(uri);
    start("DOWNLOAD", "FROM_URI", uri, true);
    assertNotEquals(oldPath, s.getFilePath(uri));
    assertArrayEquals(audio, Files.readAllBytes(new File(s.getFilePath(uri)).toPath()));
  }

  @Test
  public void anHtmlPageEndsInError() throws Exception {
    String uri = url("/page.html");
    AudioCacheService s = start("DOWNLOAD", "FROM_URI", uri, false);
    // The server's text/html type is refused, so the status ends as ERROR and no file stays at the
    // path the cache names.
    assertEquals(CacheItem.Status.ERROR, s.getStatus(uri));
    assertTrue(events.contains("ERROR"));
    assertFalse(new File(s.getFilePath(uri)).exists());
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // The ERROR broadcast is the last one sent. It carries the message and the URI it concerns.
    Intent error = sent.get(sent.size() - 1);
    assertEquals(P + "AudioCache.broadcast.ERROR", error.getAction());
    assertEquals("Unacceptable content-type.", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
    assertEquals(uri, error.getStringExtra(P + "extra.FILE"));
  }

  @Test
  public void cancelWhileDownloadingEndsInCancelled() throws Exception {
    // The host runs a download to its end, so this one runs on the downloader's own thread.
    String uri = url("/slow.mp3");
    AudioCacheService s = host.service(AudioCacheService.class);
    // Calling onStartCommand directly only records the downloader start. The downloader is then
    // built from that recorded intent and started here, outside Host.
    s.onStartCommand(intent("DOWNLOAD", "FROM_URI", uri, false), 0, 1);
    ServiceController<FileDownloader> c = Robolectric.buildService(FileDownloader.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    // Waiting for DOWNLOADING means the server has begun the body, so the cancel arrives in the
    // middle of the transfer.
    waitFor("STATUS_CHANGE:DOWNLOADING");
    Intent cancel = new Intent(P + "FileDownloader.action.CANCEL");
    cancel.putExtra(P + "extra.FROM_URI", uri);
    // Start id 2 delivers CANCEL for the same URI to the running downloader.
    c.withIntent(cancel).startCommand(0, 2);
    // Lets the server send the held remainder, so neither end stays blocked.
    release.countDown();
    // Runs the work queued on the downloader's IntentService looper, which is read by reflection,
    // then delivers the resulting broadcasts on the main looper.
    shadowOf((Looper) ReflectionHelpers.getField(c.get(), "mServiceLooper")).idle();
    ShadowLooper.idleMainLooper();
    assertEquals(CacheItem.Status.CANCELLED, s.getStatus(uri));
    assertFalse(new File(s.getFilePath(uri)).exists());
  }

  @Test
  public void deleteRemovesTheFileAndBroadcastsDeleted() throws Exception {
    String uri = url("/a.mp3");
    AudioCacheService s = start("DOWNLOAD", "FROM_URI", uri, false);
    File file = new File(s.getFilePath(uri));
    start("DELETE", "FROM_URI", uri, false);
    // DELETED may arrive after start returns, so it is polled for before the file is checked.
    waitFor("DELETED");
    assertTrue(events.contains("DELETED"));
    assertFalse(file.exists());
    assertFalse(s.isDownloaded(uri));
  }

  @Test
  public void aSavedCacheLoadsIntoANewService() throws Exception {
    String uri = url("/a.mp3");
    AudioCacheService s = start("DOWNLOAD", "FROM_URI", uri, false);
    // The save runs in a separate saver service. Its recorded start is run by
    // runNextIntentService.
    s.onStartCommand(intent("SAVE_CACHE", "FILENAME", "t.dat", false), 0, 2);
    runNextIntentService();
    String path = s.getFilePath(uri);
    // The second service is built fresh with Robolectric rather than through Host, so its state
    // can come only from the saved file.
    s.onDestroy();

    AudioCacheService loaded = Robolectric.buildService(AudioCacheService.class).create().get();
    loaded.onStartCommand(intent("LOAD_CACHE", "FILENAME", "t.dat", false), 0, 1);
    runNextIntentService();
    assertTrue(events.contains("LOADED"));
    assertTrue(loaded.isDownloaded(uri));
    assertEquals(CacheItem.Status.DOWNLOADED, loaded.getStatus(uri));
    assertEquals(path, loaded.getFilePath(uri));
  }

  @Test
  public void aLoadOfTheFileBeingSavedWaitsForTheSave() throws Exception {
    String uri = url("/a.mp3");
    AudioCacheService s = start("DOWNLOAD", "FROM_URI", uri, false);
    s.onStartCommand(intent("SAVE_CACHE", "FILENAME", "t.dat", false), 0, 2);
    // The load is asked for while the save is still only queued.
    s.onStartCommand(intent("LOAD_CACHE", "FILENAME", "t.dat", false), 0, 3);
    List<Intent> started = shadowOf(app).getAllStartedServices();
    // The newest recorded start is still the saver, so no loader has started for the pending load.
    assertEquals(AudioCacheSaver.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
    // Runs the saver first, then the loader that was started once the save finished.
    runNextIntentService();
    runNextIntentService();
    assertTrue(events.contains("LOADED"));
    assertTrue(s.isDownloaded(uri));
  }

  @Test
  public void loadingAMissingCacheFileGivesError() throws Exception {
    start("LOAD_CACHE", "FILENAME", "missing.dat", false);
    // A missing file gives exactly one ERROR broadcast and no status change.
    assertEquals(Arrays.asList("ERROR"), events);
  }

  @Test
  public void withoutANetworkNoDownloadStarts() throws Exception {
    // With no active network, the service must queue nothing and broadcast nothing.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertFalse(start("DOWNLOAD", "FROM_URI", url("/a.mp3"), false).contains(url("/a.mp3")));
    assertEquals(Arrays.asList(), events);
  }
}
