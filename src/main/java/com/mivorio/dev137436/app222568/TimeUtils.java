/*
 * Turns a playback time in milliseconds into clock text.
 */
package com.mivorio.dev137436.app222568;

import java.util.Locale;

public final class TimeUtils {
  private TimeUtils() {
  }

  /**
   * Milliseconds as "m:ss", or "h:mm:ss" from one hour on; 0 gives "0:00".
   */
  public static String formatTime(int millis) {
    // Negative input counts as 0, and partial seconds are dropped. Example: 3725000 ms is 3725 s,
    // so hours 1 and minutes 2 give "1:02:05".
    int seconds = Math.max(millis, 0) / 1000;
    int hours = seconds / 3600;
    int minutes = seconds / 60 % 60;
    if (hours > 0)
      return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
    return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
  }
}
