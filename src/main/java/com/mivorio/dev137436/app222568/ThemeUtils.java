/*
 * Small theme lookups: the resource id behind an attribute, a context wrapped in another theme,
 * and the primary text and accent colors with a fallback.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class ThemeUtils {
  private ThemeUtils() {
  }

  /**
   * The resource id that a theme attribute points at, or 0 when the theme does not set it.
   */
  public static int resolveAttribute(Context context, int attr) {
    TypedValue value = new TypedValue();
    // With resolveRefs true, a chain of references is followed to its end. resourceId stays 0 when
    // that end is an inline value, such as a literal color.
    if (!context.getTheme().resolveAttribute(attr, value, true))
      return 0;
    return value.resourceId;
  }

  public static Context getThemedContext(Context context, int themeId) {
    return new ContextThemeWrapper(context, themeId);
  }

  public static int getTextColor(Context context) {
    return getColor(context, android.R.attr.textColorPrimary, Color.BLACK);
  }

  public static int getAccentColor(Context context, int fallback) {
    return getColor(context, android.R.attr.colorAccent, fallback);
  }

  private static int getColor(Context context, int attr, int fallback) {
    // The attribute is read from the context's theme, and the fallback is returned when the theme
    // leaves it unset. recycle in finally returns the array even if getColor throws.
    TypedArray array = context.obtainStyledAttributes(new int[] {attr});
    try {
      return array.getColor(0, fallback);
    } finally {
      array.recycle();
    }
  }
}
