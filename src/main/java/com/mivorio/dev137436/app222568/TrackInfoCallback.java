package com.mivorio.dev137436.app222568;

/** A TrackInfoTask.Listener that takes a file's tags, or null when the task found none. */
public interface TrackInfoCallback extends TrackInfoTask.Listener {
  void onTrackInfo(TrackInfo trackInfo);

  @Override
  default void onTrackInfo(ShoutcastInfo info) {
    onTrackInfo(info instanceof TrackInfo ? (TrackInfo) info : null);
  }
}
