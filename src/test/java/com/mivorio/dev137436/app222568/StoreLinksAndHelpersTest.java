/*
 * Checks which store link the launchers open under the Play, Amazon and custom-prefix build flags,
 * how interstitial helpers run their callback, the receiver that records a pending item from a
 * state broadcast, and a few small helpers. MarketLauncher's flags are static and shared between
 * tests, so they are reset after each test.
 */
package com.mivorio.dev137436.app222568;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksAndHelpersTest {
  private static final String PKG = "com.mivorio.dev137436.app222568";
  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void playBuild() {
    // Resetting here keeps the Amazon and custom-prefix settings from one test out of later tests
    // in the same JVM.
    MarketLauncher.amazonMarket = false;
    MarketLauncher.customMarketPrefix = null;
  }

  private void installViewerOf(String link) {
    // Registering a ResolveInfo for this exact VIEW intent makes a link like it resolvable to an
    // installed app.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), new ResolveInfo());
  }

  private String opened() {
    Intent intent = shadowOf(app).getNextStartedActivity();
    return intent == null ? null : intent.getDataString();
  }

  @Test
  public void playBuildOpensMarketElseWebElseToast() {
    // With activity checking on, starting an unresolvable intent fails, so with nothing installed
    // the launcher falls back to the toast.
    shadowOf(app).checkActivities(true);
    new Market26301().runIntent(app);
    assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    // Only the web link resolves here, so the web store page is opened.
    installViewerOf("http://play.google.com/store/apps/details?id=" + PKG);
    new Market209041().runIntent(app);
    assertEquals("http://play.google.com/store/apps/details?id=" + PKG, opened());
    // Once the market: scheme also resolves, it is chosen over the web link.
    installViewerOf("market://details?id=" + PKG);
    new Market26301().runIntent(app);
    assertEquals("market://details?id=" + PKG, opened());
  }

  @Test
  public void amazonAndCustomBuilds() {
    MarketLauncher.amazonMarket = true;
    new Market209041().runIntent(app);
    assertEquals("amzn://apps/" + PKG, opened());
    // A developer link yields an empty ASIN.
    assertEquals("", MarketLauncher.getAmazonAsin("developer?id=Someone"));
    MarketLauncher.amazonMarket = false;
    MarketLauncher.customMarketPrefix = "store://app/";
    new Market26301().runIntent(app);
    assertEquals("store://app/" + PKG, opened());
  }

  /** An interstitial that does or does not show. */
  private static InterstitialHelperBase helper(int state, boolean shows) {
    // Ready and showable, with the state and the result of doShow fixed by the caller.
    return new InterstitialHelperBase() {
      @Override protected boolean doShow(Activity context) { return shows; }
      @Override protected int getState() { return state; }
      @Override protected boolean isReady() { return true; }
      @Override protected boolean canShow(Activity context) { return true; }
      @Override protected void onLoad() { }
    };
  }

  @Test
  public void interstitialRunsCallbackOnce() {
    int[] runs = {0};
    Runnable callback = () -> runs[0]++;
    InterstitialHelperBase onClose = helper(AdState.RUN_ON_CLOSE, true);
    // Showing succeeds, and a failure report afterwards does not run the callback.
    assertTrue(onClose.show(null, callback));
    onClose.onFailed();
    assertEquals(0, runs[0]);
    onClose.onClosed();
    // A second close does not run the callback again: the count stays at 1.
    onClose.onClosed();
    assertEquals(1, runs[0]);
    // When doShow returns false, show returns false and the callback runs at once, taking the
    // count to 2.
    assertFalse(helper(AdState.RUN_ON_CLOSE, false).show(null, callback));
    assertEquals(2, runs[0]);
    InterstitialHelperBase.registerReceiver(app);
    InterstitialHelperBase.waitingForItem = true;
    AudioItem item = new AudioItem("a.mp3", "A", "", AudioItem.Category.ASSET_FILE);
    app.sendBroadcast(new Intent(PKG + ".broadcast.STATE_CHANGED").addCategory(Intent.CATEGORY_DEFAULT)
        .putExtra(PKG + ".extra.STATE", "Paused").putExtra(PKG + ".extra.CURRENT_ITEM", item));
    // The broadcast is delivered on the main looper, so it is idled before unregistering and
    // asserting.
    ShadowLooper.idleMainLooper();
    InterstitialHelperBase.unregisterReceiver(app);
    assertEquals("a.mp3", InterstitialHelperBase.pendingItem.uri);
    assertFalse(InterstitialHelperBase.waitingForItem);
  }

  @Test
  public void smallHelpers() {
    // The capacity argument does not affect equality: an empty TrackList(3) equals an empty
    // TrackList().
    assertEquals(new TrackList(), new TrackList(3));
    assertEquals(TrackList.class.getName() + "{}", new TrackList().toString());
    // 9 (binary 1001) counts as flagged and 7 (binary 0111) does not, matching a check of the 8
    // bit.
    assertTrue(FlagUtils.hasFlag8(9));
    assertFalse(FlagUtils.hasFlag8(7));
    DecodeFormat[] chosen = {null};
    // The builder subclass records the format that applyOptions sets instead of applying it.
    new GlideConfiguration().applyOptions(app, new GlideBuilder(app) {
      @Override
      public GlideBuilder setDecodeFormat(DecodeFormat format) {
        chosen[0] = format;
        return this;
      }
    });
    assertSame(DecodeFormat.PREFER_ARGB_8888, chosen[0]);
  }
}
