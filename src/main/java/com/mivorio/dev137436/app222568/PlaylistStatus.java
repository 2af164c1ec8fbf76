package com.mivorio.dev137436.app222568;

/**
 * Where the playlist manager stands; stored by name, so constants may be added but not renamed.
 */
public enum PlaylistStatus {
  UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, EXPANDING, EXPANDED,
  ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
