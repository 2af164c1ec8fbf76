package com.mivorio.dev137436.app222568;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
  @Override
  public final void a(f_2 builder) {
    // Sets builder field g to PREFER_ARGB_8888, and leaves all other builder settings unchanged.
    builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
  }
}
