/*
 * Launches the app in a 360x640 dp screen with native graphics, prints the action bar title and
 * every visible non-empty text in the window's view tree, then draws the decor view into a PNG at
 * target/screen.png and prints its absolute path. Media sources are made a minute long, so
 * playback started at launch does not reach its end.
 */
package com.mivorio.dev137436.app222568;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: launches the app in its host as a phone would, prints the screen's visible
 * texts and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
  @Test
  public void start() throws Exception {
    // The device's player plays any source: a minute long, ready after 100 ms.
    ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 100));
    Activity activity = new Host().launch().get();
    View root = activity.getWindow().getDecorView();
    System.out.println("Title: " + activity.getActionBar().getTitle());
    printTexts(root);
    // The bitmap takes the decor view's size as laid out by the launch, so the image matches the
    // whole window.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File file = new File("target/screen.png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument of 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + file);
  }

  static void printTexts(View view) {
    // A view that is not visible is skipped along with all its children, so hidden subtrees print
    // nothing.
    if (view.getVisibility() != View.VISIBLE)
      return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0)
      System.out.println("  " + ((TextView) view).getText());
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        printTexts(((ViewGroup) view).getChildAt(i));
  }
}
