package com.mivorio.dev137436.app222568;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens store links for Market26301 and Market209041. The store a build is for is fixed when it is
 * built: this one is for Google Play, so it is not an Amazon build and has no custom market.
 */
public final class MarketLauncher {
  /** True in a build for the Amazon store. */
  static boolean amazonMarket = false;
  /** Link prefix of a custom store, followed by the package name; null when there is none. */
  static String customMarketPrefix = null;

  private MarketLauncher() {
  }

  public static boolean isAmazonMarket() {
    return amazonMarket;
  }

  public static boolean isCustomMarket() {
    return customMarketPrefix != null;
  }

  /** The same as isCustomMarket. */
  public static boolean hasAlternateMarket() {
    return isCustomMarket();
  }

  /**
   * The custom store's link for the app that the sublink names, or null when there is no custom
   * store or the sublink names no app.
   */
  public static String getCustomMarketLink(Context context, String sublink) {
    String pkgName = extractPackageName(sublink);
    return customMarketPrefix == null || pkgName.length() == 0 ? null : customMarketPrefix + pkgName;
  }

  /** The same as getCustomMarketLink. */
  public static String getAlternateMarketLink(Context context, String sublink) {
    return getCustomMarketLink(context, sublink);
  }

  /**
   * The package name of a "details?id=..." sublink; "" for any other sublink (e.g. "developer?id=..."
   * names a developer, not an app).
   */
  public static String extractPackageName(String sublink) {
    Uri uri = Uri.parse("market://" + sublink);
    String id = "details".equals(uri.getHost()) ? uri.getQueryParameter("id") : null;
    return id == null ? "" : id;
  }

  /** The same as extractPackageName: the Amazon store takes the package name in its links. */
  public static String getAmazonAsin(String sublink) {
    return extractPackageName(sublink);
  }

  /**
   * Views uri; when no app answers it, views fallbackUrl (a web page); when nothing answers that
   * either, shows a toast.
   */
  public static void openMarketLink(Context context, String uri, String fallbackUrl) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      try {
        context.startActivity(intent.setData(Uri.parse(fallbackUrl)));
      } catch (ActivityNotFoundException e2) {
        Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
      }
    }
  }
}
