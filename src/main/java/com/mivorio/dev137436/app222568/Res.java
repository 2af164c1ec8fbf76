package com.mivorio.dev137436.app222568;

/**
 * Resource ids under the names the views use.
 */
public final class Res {
  private Res() {
  }

  /** The same arrays as R.styleable. */
  public static final class StyleableIds {
    public static final int[] SlidingPanel = R.styleable.SlidingPanel;
    public static final int[] TintableImageView = R.styleable.TintableImageView;

    private StyleableIds() {
    }
  }
}
