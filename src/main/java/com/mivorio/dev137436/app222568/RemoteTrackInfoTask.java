/*
 * Runs as a TrackInfoTask on a URI string: fetch opens the URI in a MediaMetadataRetriever with no
 * request headers and wraps the retriever in a TrackInfo.
 */
package com.mivorio.dev137436.app222568;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/** Reads a remote file's tags over HTTP. */
public class RemoteTrackInfoTask extends TrackInfoTask<String> {
  public RemoteTrackInfoTask(Listener listener) {
    super(listener);
  }

  @Override
  ShoutcastInfo fetch(String uri) throws IOException {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(uri, new HashMap<String, String>());
      return new TrackInfo(retriever);
    } finally {
      // Runs even when setDataSource throws. TrackInfo must read its tags in its constructor,
      // because the retriever is released before fetch returns.
      retriever.release();
    }
  }
}
