package com.mivorio.dev137436.app222568;

import android.media.MediaMetadataRetriever;

/** A file's tags: its title as the song title, and artist, album and year. */
public class TrackInfo extends ShoutcastInfo {
  public String artist, album, year;

  TrackInfo(MediaMetadataRetriever retriever) {
    songTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
    album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
    year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
  }
}
