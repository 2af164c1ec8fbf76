package com.mivorio.dev137436.app222568;

/**
 * Commands a player may or may not support for its current source.
 */
public final class PlaybackCommands {
  private PlaybackCommands() {
  }

  public enum Command {
    SEEK_TO
  }
}
