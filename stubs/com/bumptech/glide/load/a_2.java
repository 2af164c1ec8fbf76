// Stand-in for Glide's DecodeFormat: the bitmap format decoded images prefer.
package com.bumptech.glide.load;

public enum a_2 {
    PREFER_ARGB_8888,
    PREFER_RGB_565
}
