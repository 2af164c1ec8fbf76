package com.mivorio.dev137436.app222568;

/**
 * The largest bitmap a hardware canvas can draw, as MaxTextureSizeLinearLayout records it on its
 * first hardware-accelerated draw; 0 until then.
 */
public final class TextureLimits {
  public static int maxBitmapWidth;
  public static int maxBitmapHeight;

  private TextureLimits() {
  }
}
