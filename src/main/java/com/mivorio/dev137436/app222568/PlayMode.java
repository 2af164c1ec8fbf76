package com.mivorio.dev137436.app222568;

/**
 * How a track is played by default: streamed from its URL, or downloaded first. Stored by name
 * under DEFAULT_PLAY_MODE (see PodcastPreferences.getDefaultPlayMode).
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
