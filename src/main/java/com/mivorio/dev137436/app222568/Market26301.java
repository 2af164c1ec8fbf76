package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.widget.Toast;

public class Market26301 {

    public void runIntent(Context context) {
        String sublink = context
            .getApplicationContext()
            .getResources().getString(R.string.Market26301_sublink);

        if (MarketLauncher.isAmazonMarket()) {
            String pkgName = MarketLauncher.extractPackageName(sublink);
            // The amzn branch needs a package name; an empty one shows a short toast instead.
            if (pkgName.length() > 0)
                MarketLauncher.openMarketLink(context, "amzn://apps/" + pkgName,
                    "http://www.amazon.com/gp/mas/dl/" + pkgName);
            else
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        } else if (MarketLauncher.hasAlternateMarket()) {
            String pkgName = MarketLauncher.getAlternateMarketLink(context, sublink);
            // A null or empty alternate link opens nothing and shows no message.
            if (pkgName != null && !pkgName.equals("")) {
                MarketLauncher.openMarketLink(context, pkgName, pkgName);
            }
        } else {
            String primaryLink = "market://" + sublink;
            String secondaryLink;
            if (sublink.startsWith("details?") || sublink.startsWith("developer?"))
                secondaryLink = "http://play.google.com/store/apps/" + sublink;
            else if (sublink.startsWith("dev?"))
                secondaryLink = "https://play.google.com/store/apps/" + sublink;
            else
                secondaryLink = "http://play.google.com/store/" + sublink;

            MarketLauncher.openMarketLink(context, primaryLink, secondaryLink);
        }
    }
}
