package com.mivorio.dev137436.app222568;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/**
 * HTTP download helpers of FileDownloader.
 */
public final class FileTransfer {

  public interface ProgressCallback {
    /** Adds to the expected size of the transfer; called with the content length when the server gives one. */
    void addBytes(long length);

    /** Called after each block is written, with the bytes written so far. Returns true to cancel. */
    boolean onProgress(long bytesWritten);
  }

  private FileTransfer() {
  }

  /**
   * A GET connection (not yet connected) with the Accept header, the User-Agent when not null, and
   * the connect and read timeouts in milliseconds. A URL that is not http or https throws.
   */
  public static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeout, int readTimeout) throws IOException {
    final URLConnection c = new URL(url).openConnection();
    if (!(c instanceof HttpURLConnection)) {
      throw new IOException("Not an HTTP URL: " + url);
    }
    final HttpURLConnection connection = (HttpURLConnection) c;
    connection.setConnectTimeout(connectTimeout);
    connection.setReadTimeout(readTimeout);
    if (accept != null) {
      connection.setRequestProperty("Accept", accept);
    }
    if (userAgent != null) {
      connection.setRequestProperty("User-Agent", userAgent);
    }
    return connection;
  }

  /** True when the response's mime type, without its parameters, is one of mimeTypes (any case). */
  public static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> mimeTypes) {
    final String contentType = connection.getContentType();
    if (contentType == null) {
      return false;
    }
    final String mimeType = contentType.split(";")[0].trim();
    for (String unacceptable : mimeTypes) {
      if (mimeType.equalsIgnoreCase(unacceptable)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Writes the response body to file. A transfer that is cancelled or fails before the end of the
   * body leaves no file.
   */
  public static void downloadToFile(HttpURLConnection connection, File file, ProgressCallback callback) throws IOException {
    boolean complete = false;
    InputStream in = null;
    OutputStream out = null;
    try {
      in = connection.getInputStream();
      final long length = connection.getContentLength();
      if (length > 0) {
        callback.addBytes(length);
      }
      out = new FileOutputStream(file);
      final byte[] buffer = new byte[8192];
      long written = 0;
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
        written += n;
        if (callback.onProgress(written)) {
          return;
        }
      }
      complete = true;
    } finally {
      if (out != null) {
        out.close();
      }
      if (in != null) {
        in.close();
      }
      connection.disconnect();
      if (!complete) {
        file.delete();
      }
    }
  }
}
