package com.mivorio.dev137436.app222568;

/**
 * What a TrackInfoTask found for the track info dialog: a song title and, for a live stream, its
 * server's status. empty() is the one shared value for "nothing found", compared by reference.
 */
public class ShoutcastInfo {
  private static final ShoutcastInfo EMPTY = new ShoutcastInfo();

  String songTitle;
  public int serverStatus, currentListeners, uniqueListeners, peakListeners, maxListeners, bitrate;

  public static ShoutcastInfo empty() {
    return EMPTY;
  }

  public String getSongTitle() {
    return songTitle != null ? songTitle : "";
  }
}
