// Stand-in for the ad service's interstitial tracker: no ads are shown, so nothing is tracked.
package com.mivorio.dev137436.app222568;

/**
 * Stand-in for the ad service's interstitial tracker. InterstitialHelperBase
 * reports each run or close of an interstitial here; this build shows no ads, so nothing is kept.
 */
public final class InterstitialTracker {
  private InterstitialTracker() {
  }

  public static void update() {
  }
}
