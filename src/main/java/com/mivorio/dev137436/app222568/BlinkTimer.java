package com.mivorio.dev137436.app222568;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every interval on the main thread while running is set. The caller posts runnable
 * once and sets running; clearing running and removing the callbacks stops it.
 */
public class BlinkTimer {
  public final Handler handler = new Handler(Looper.getMainLooper());
  public long interval = 500L;
  public boolean running;
  public final Runnable runnable;

  public BlinkTimer(final Runnable task) {
    runnable = new Runnable() {
      @Override
      public void run() {
        task.run();
        if (running)
          handler.postDelayed(this, interval);
      }
    };
  }
}
