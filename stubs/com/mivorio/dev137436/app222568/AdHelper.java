// Stand-in for the ad service: no ads are fetched or shown; the ad area stays empty and hidden.
package com.mivorio.dev137436.app222568;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdHelper {
  private AdHelper() {
  }

  public static void setupAds(Activity activity, LinearLayout adLayout) {
    if (adLayout != null)
      adLayout.setVisibility(View.GONE);
  }

  public static void refreshAds() {
  }
}
