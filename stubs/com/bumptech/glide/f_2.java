// Stand-in for Glide's GlideBuilder: holds the decode format (field g) a module may set.
package com.bumptech.glide;

import com.bumptech.glide.load.a_2;

public class f_2 {
    public a_2 g = a_2.PREFER_RGB_565;
}
