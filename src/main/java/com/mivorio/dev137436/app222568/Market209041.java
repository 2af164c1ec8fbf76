/*
 * Opens a store page for the sublink held in a string resource, choosing the target by asking
 * MarketLauncher which store is in use. The options are an alternate store reached by an id
 * extracted from the sublink, a custom store link resolved by MarketLauncher, or the default
 * market scheme. Each branch hands openMarketLink a primary link and a web fallback.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.widget.Toast;

public class Market209041 {
  public void runIntent(Context context) {
    final String sublink = context.getApplicationContext().getResources().getString(R.string.Market209041_sublink);
    if (MarketLauncher.isAmazonMarket()) {
      String asin = MarketLauncher.getAmazonAsin(sublink);
      // An empty id means the sublink could not be mapped, so a short toast is shown instead.
      if (asin.length() > 0) { 
        MarketLauncher.openMarketLink(context, "amzn://apps/" + asin, "http://www.amazon.com/gp/mas/dl/" + asin);
      } else {
        Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
      }
    } else if (MarketLauncher.isCustomMarket()) {
      String guid = MarketLauncher.getCustomMarketLink(context, sublink);
      // A null or empty custom link is dropped without any message.
      if (guid != null && !guid.equals("")) {
        MarketLauncher.openMarketLink(context, guid, guid);
      }
    } else {
      String fullLink = "market://" + sublink;
      String fallbackLink;
      // A sublink starting with details? or developer? gets a fallback under the web store's apps
      // path. One starting with dev? gets an https apps path, and anything else goes under the
      // store root.
      if (!sublink.startsWith("details?") && !sublink.startsWith("developer?")) {
        if (sublink.startsWith("dev?")) {
          fallbackLink = "https://play.google.com/store/apps/" + sublink;
        } else {
          fallbackLink = "http://play.google.com/store/" + sublink;
        }
      } else {
        fallbackLink = "http://play.google.com/store/apps/" + sublink;
      }
      MarketLauncher.openMarketLink(context, fullLink, fallbackLink);
    }
  }
}
