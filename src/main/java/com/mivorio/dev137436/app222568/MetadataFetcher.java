package com.mivorio.dev137436.app222568;

public final class MetadataFetcher {
  /** A TrackInfoTask.Listener that takes a status page, or null when the task found none. */
  public interface Callback extends TrackInfoTask.Listener {
    void onMetadata(Metadata metadata);

    void onFailure(String html, int code);

    @Override
    default void onTrackInfo(ShoutcastInfo info) {
      onMetadata(info instanceof Metadata ? (Metadata) info : null);
    }
  }
}
