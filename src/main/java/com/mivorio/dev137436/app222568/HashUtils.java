package com.mivorio.dev137436.app222568;

import java.util.Arrays;

public final class HashUtils {
  private HashUtils() {
  }

  /**
   * Combines a seed with the hash of every element, so equal arrays under equal seeds hash alike.
   */
  public static int hash(int seed, Object[] values) {
    return 31 * seed + Arrays.hashCode(values);
  }
}
