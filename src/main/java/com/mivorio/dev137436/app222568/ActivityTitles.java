package com.mivorio.dev137436.app222568;

import android.content.Context;

public final class ActivityTitles {
  private ActivityTitles() {
  }

  /**
   * The title of the activity at index in activity_000_classes, read from its
   * "<class>_activity_title" string; the app name for -1 or a class without one.
   */
  public static String getTitle(Context context, int index) {
    String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
    if (index >= 0 && index < classes.length) {
      int id = context.getResources().getIdentifier(classes[index] + "_activity_title", "string", context.getPackageName());
      if (id != 0)
        return context.getString(id);
    }
    return context.getString(R.string.app_name);
  }
}
