/*
 * Downloads one URL per queued intent on the IntentService worker thread, writing it to a given
 * file or into a given directory, and reports each stage through broadcasts (started, progress,
 * completed, error, cancelled) keyed by the source URI. onHandleIntent reads the extras and passes
 * them to downloadFile, which resolves the target file, holds a Wi-Fi lock for the transfer and
 * streams the response through FileTransfer with a ProgressListener. A CANCEL intent is handled in
 * onStartCommand before it reaches the queue; that path and onDestroy set the shared volatile
 * cancelled flags. Once set, the service-level flag stays set for the life of that service
 * instance.
 */
package com.mivorio.dev137436.app222568;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

  /**
   * Per-download callback that sums the byte counts FileTransfer reports and turns each progress
   * tick into a PROGRESS broadcast.
   */
  private final class ProgressListener implements FileTransfer.ProgressCallback {

    private String fromUri;

    ProgressListener(String fromUri) {
      this.fromUri = fromUri;
    }

    private long totalBytes;
    /**
     * Written on the main thread by onStartCommand and onDestroy and read on the worker thread,
     * hence volatile.
     */
    volatile boolean cancelled;

    @Override
    public final void addBytes(long length) {
      // Lengths accumulate, so calls of 500 and then 300 make later progress broadcasts report a
      // total of 800.
      totalBytes += length;
    }

    @Override
    public final boolean onProgress(long bytesWritten) {
      if (!cancelled) {
        broadcastProgress(fromUri, bytesWritten, totalBytes);
      }
      // The flag is handed back to FileTransfer; once it is set, no further PROGRESS broadcasts go
      // out.
      return cancelled;
    }
  }

  /**
   * Checked after downloadFile returns so that a CANCELLED broadcast is sent instead of
   * DOWNLOADED.
   */
  private volatile boolean cancelled;
  /**
   * URI of the running download; onStartCommand reads it on the main thread to match a cancel
   * request.
   */
  private volatile String currentUri;
  /**
   * Replaced for each download, so cancel paths always reach the listener of the current transfer.
   */
  ProgressListener listener;

  public FileDownloader() {
    super("FileDownloader");
  }

  @Override
  public void onDestroy() {
    // Destroying the service mid-download stops progress reporting and makes onHandleIntent report
    // CANCELLED rather than DOWNLOADED.
    cancelled = true;

    // tell the listener to cancel
    if (listener != null) {
      listener.cancelled = true;
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    currentUri = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FROM_URI");
    final String toPath = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.TO_PATH");
    final String acceptHeader = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.ACCEPT_HEADER");
    final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev137436.app222568.extra.UNACCEPTABLE_MIME_TYPES");
    // A missing OVERWRITE extra counts as true.
    final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev137436.app222568.extra.OVERWRITE", true);

    // Both URI and path are required; otherwise ERROR is broadcast, with a null URI when FROM_URI
    // was absent.
    if (currentUri != null && toPath != null) {
      final File f = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
      // Cancellation wins even if the file was fully written. A null file without cancellation
      // means downloadFile has already broadcast ERROR, so nothing more is sent.
      if (cancelled) {
        broadcastCancelled(currentUri);
      } else if (f != null) {
        final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137436.app222568.extra.AUTOPLAY", false);
        broadcastDownloadCompleted(currentUri, f.getAbsolutePath(), autoplay);
      }
    } else {
      broadcastError(currentUri, getString(R.string.error_invalid_parameters));
    }
  }

  /**
   * Returns the written file, or the existing file when overwrite is false, or null after an
   * IOException that has already been broadcast as ERROR. Throws IllegalArgumentException when the
   * target is a directory and no filename can be derived.
   */
  private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
    File f = null;
    WifiManager.WifiLock wifiLock = null;

    if (fromUri == null || toPath == null) return null;

    f = new File(toPath); // this is the target directory or file
    // For a directory target the filename comes from the URL; a URI ending in /song.mp3 with
    // toPath /sdcard/Music gives /sdcard/Music/song.mp3.
    if (f.isDirectory()) {
      // need to get the target filename
      String ct = null; // mime type
      String fileName = URLUtil.guessFileName(fromUri, null, ct);
      if (fileName == null) {
        // unable to determine the filename
        throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
      } else {
        f = new File(f, fileName);
      }
    }

    // No STARTED broadcast and no network access happen on this path.
    if (!overwrite && f.exists()) {
      return f; // trick calling code into thinking we did something we really didn't 
    }

    try {
      final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      // A full Wi-Fi lock keeps the radio active while the transfer runs, even if the device would
      // otherwise let it sleep.
      wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Appmaker-FileDownloader");
      if (wifiLock != null) {
        // Without reference counting, the single release in finally frees the lock however many
        // acquires happened.
        wifiLock.setReferenceCounted(false);
        try {
          wifiLock.acquire();
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
          // don't worry about it, we can still download in the background
        }
      }

      final String toUriString = f.getAbsolutePath();
      // STARTED goes out before the connection opens, so receivers can see STARTED followed by
      // ERROR.
      broadcastDownloadStarted(fromUri, toUriString);

      // A fresh listener resets both the byte total and the cancel flag for this download.
      listener = new ProgressListener(fromUri);
      if (fromUri == null) {
        throw new IllegalArgumentException("spec cannot be null");
      }
      final HttpURLConnection connection = FileTransfer.openConnection(fromUri, acceptHeader, null, 30000, 60000);
      // With a null connection no transfer happens, but the target file is still returned.
      if (connection != null) {
        // The type check runs before the body is read. A rejected type is raised as
        // FileNotFoundException so it follows the same IOException path and ERROR broadcast.
        if (unacceptableMimeTypes != null && FileTransfer.hasUnacceptableContentType(connection, unacceptableMimeTypes)) {
          throw new FileNotFoundException("Unacceptable content-type.");
        }
        FileTransfer.downloadToFile(connection, f, listener);
      }
    } catch (IOException e) {
      e.printStackTrace();
      broadcastError(fromUri, e.getMessage());
      return null;
    } finally {
      // isHeld covers the case where acquire threw and the lock was never taken.
      if (wifiLock != null && wifiLock.isHeld()) {
        wifiLock.release();
      }
    }

    return f;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The platform can pass a null intent when it restarts the service.
    if (intent != null) {
      final String action = intent.getAction();
      if (action != null && action.equals("com.mivorio.dev137436.app222568.FileDownloader.action.CANCEL")) {
        final String fromUri = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FROM_URI");
        // A cancel without FROM_URI stops whatever is running. One with a URI acts only when it
        // equals currentUri, and an empty string never matches.
        if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUri))) {
          // we are cancelling the request
          cancelled = true;
          // tell the listener to cancel
          if (listener != null) {
            listener.cancelled = true;
          }
          broadcastCancelled(currentUri);
          // stop the service
          stopSelf();
        }
        return START_NOT_STICKY; // a cancel request is not queued as a download
      }
    }

    // Other intents go to IntentService, which queues them and runs onHandleIntent one at a time.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Every broadcast carries FROM_URI and CATEGORY_DEFAULT, so receivers filter on the action and
   * that category and match events to a download by URI.
   */
  private void broadcastDownloadStarted(String fromUri, String toPath) {
    final Intent i = new Intent();
    i.setAction("com.mivorio.dev137436.app222568.FileDownloader.broadcast.DOWNLOADING");
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", fromUri);
    i.putExtra("com.mivorio.dev137436.app222568.extra.TO_PATH", toPath);
    sendBroadcast(i);
  }

  private void broadcastError(String fromUri, String errorMsg) {
    final Intent i = new Intent();
    i.setAction("com.mivorio.dev137436.app222568.FileDownloader.broadcast.ERROR");
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", fromUri);
    i.putExtra("com.mivorio.dev137436.app222568.extra.ERROR_MESSAGE", errorMsg);
    sendBroadcast(i);
  }

  /**
   * bytes is the count FileTransfer passed to onProgress; totalBytes is the listener's running
   * sum.
   */
  private void broadcastProgress(String fromUri, long bytes, long totalBytes) {
    final Intent i = new Intent();
    i.setAction("com.mivorio.dev137436.app222568.FileDownloader.broadcast.PROGRESS");
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", fromUri);
    i.putExtra("com.mivorio.dev137436.app222568.extra.PROGRESS_BYTES", bytes);
    i.putExtra("com.mivorio.dev137436.app222568.extra.TOTAL_BYTES", totalBytes);
    sendBroadcast(i);
  }

  private void broadcastDownloadCompleted(String fromUri, String toPath, boolean autoplay) {
    final Intent i = new Intent();
    i.setAction("com.mivorio.dev137436.app222568.FileDownloader.broadcast.DOWNLOADED");
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", fromUri);
    i.putExtra("com.mivorio.dev137436.app222568.extra.TO_PATH", toPath);
    i.putExtra("com.mivorio.dev137436.app222568.extra.AUTOPLAY", autoplay);
    sendBroadcast(i);
  }

  private void broadcastCancelled(String fromUri) {
    final Intent i = new Intent();
    i.setAction("com.mivorio.dev137436.app222568.FileDownloader.broadcast.CANCELLED");
    i.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", fromUri);
    i.addCategory(Intent.CATEGORY_DEFAULT);

    sendBroadcast(i);
  }
}
