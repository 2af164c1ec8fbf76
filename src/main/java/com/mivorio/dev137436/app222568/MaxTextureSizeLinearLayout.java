/*
 * A LinearLayout that draws once to record the canvas's maximum bitmap width and height into the
 * static TextureLimits fields, then leaves later draw passes.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default; clearing this flag lets the first draw reach onDraw.
        this.setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Limits are read only from a hardware-accelerated canvas on API 14 or later; drawing
        // stops after this first call either way.
        if (Build.VERSION.SDK_INT >= 14) {
            if (canvas.isHardwareAccelerated()) {
                TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
                TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
            }
        }

        // remove from draw pass because we have what we want
        this.setWillNotDraw(true);
    }

}
