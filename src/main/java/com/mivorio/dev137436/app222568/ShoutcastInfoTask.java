/*
 * Reads a live stream's Shoutcast status page on TrackInfoTask's background thread. fetch builds
 * the page URL from the stream's scheme, host and port, reads the whole body into one string and
 * hands it to parse, which strips the markup and splits out the seven fields. Any IOException, or
 * a NumberFormatException from a non-numeric field, reaches TrackInfoTask, which turns it into
 * ShoutcastInfo.empty().
 */
package com.mivorio.dev137436.app222568;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's Shoutcast status page, 7.html at the stream's host and port. Its body is
 * "current listeners,stream status,peak listeners,max listeners,unique listeners,bitrate,song title".
 */
public class ShoutcastInfoTask extends TrackInfoTask<String> {
  public ShoutcastInfoTask(Listener listener) {
    super(listener);
  }

  @Override
  ShoutcastInfo fetch(String uri) throws IOException {
    URL stream = new URL(uri);
    // The stream's own path is dropped. getPort() is -1 when the URL names no port, and URL then
    // uses the protocol's default port.
    HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
    // A Shoutcast server answers other user agents with the stream itself.
    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
    // Ten seconds for connecting and ten for each read, so a silent server fails the task instead
    // of holding its thread.
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    try {
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
        throw new IOException("HTTP " + connection.getResponseCode());
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
      StringBuilder html = new StringBuilder();
      // readLine strips the line breaks, so the body is joined into one string with nothing
      // between the lines.
      for (String line; (line = reader.readLine()) != null; )
        html.append(line);
      return parse(html.toString());
    } finally {
      // Runs on success and on every failure, including the non-200 throw.
      connection.disconnect();
    }
  }

  static Metadata parse(String html) throws IOException {
    // Tags are removed, then the text is split into at most 7 pieces, so commas in the song title
    // stay in the last field. Example: "<body>12,1,40,100,9,128,A, B</body>" gives 12 current
    // listeners, status 1, peak 40, max 100, unique 9, bitrate 128 and title "A, B".
    String[] fields = html.replaceAll("<[^>]*>", "").trim().split(",", 7);
    if (fields.length < 7)
      throw new IOException("Not a status page: " + html);
    Metadata info = new Metadata();
    info.currentListeners = Integer.parseInt(fields[0].trim());
    info.serverStatus = Integer.parseInt(fields[1].trim());
    info.peakListeners = Integer.parseInt(fields[2].trim());
    info.maxListeners = Integer.parseInt(fields[3].trim());
    info.uniqueListeners = Integer.parseInt(fields[4].trim());
    info.bitrate = Integer.parseInt(fields[5].trim());
    info.songTitle = fields[6].trim();
    return info;
  }
}
