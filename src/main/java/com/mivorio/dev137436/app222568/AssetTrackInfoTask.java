/*
 * Reads the tags of an audio file bundled in the app's assets through a MediaMetadataRetriever,
 * for the TrackInfoTask it extends.
 */
package com.mivorio.dev137436.app222568;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** Reads a bundled asset file's tags; the task closes the descriptor. */
public class AssetTrackInfoTask extends TrackInfoTask<AssetFileDescriptor> {
  public AssetTrackInfoTask(Listener listener) {
    super(listener);
  }

  @Override
  ShoutcastInfo fetch(AssetFileDescriptor afd) throws IOException {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      return new TrackInfo(retriever);
    } finally {
      retriever.release();
      afd.close();
    }
  }
}
