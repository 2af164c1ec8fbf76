package com.mivorio.dev137436.app222568;

/**
 * When InterstitialHelperBase.show runs its callback, as a helper's getState returns it.
 */
public final class AdState {
  /** Before the interstitial is shown. */
  public static final int RUN_BEFORE_SHOW = 0;
  /** Right after it is shown. */
  public static final int RUN_AFTER_SHOW = 1;
  /** When it is closed. */
  public static final int RUN_ON_CLOSE = 2;
  /** When it is closed or fails. */
  public static final int RUN_ON_CLOSE_OR_FAILURE = 3;

  private AdState() {
  }
}
