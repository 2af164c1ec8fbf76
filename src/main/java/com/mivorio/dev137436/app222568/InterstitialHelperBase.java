package com.mivorio.dev137436.app222568;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Runs the callback passed to show exactly once, at the point getState chooses: before show, after
 * show, on close, or on close or failure. If doShow fails, it runs at once.
 */
public abstract class InterstitialHelperBase {

  boolean enabled = true;

  /**
   * These are static, so they are shared by every helper instance and the single receiver.
   */
  static Context appContext;
  private static AudioServiceReceiver receiver;
  static boolean waitingForItem;
  static AudioItem pendingItem;
  static boolean paused;

  private Runnable pendingAction;

  protected abstract boolean doShow(Activity context);

  protected abstract int getState();

  protected abstract boolean isReady();

  protected abstract boolean canShow(Activity context);

  protected abstract void onLoad();

  protected void onDismissed() {
    // do nothing if we aren't overriden
  }

  /**
   * In other states the action has already run or was dropped, so this does nothing.
   */
  protected final void onClosed() {
    // make sure the pendingAction is executed if we haven't already
    if (getState() == AdState.RUN_ON_CLOSE || getState() == AdState.RUN_ON_CLOSE_OR_FAILURE) {
      runPendingAction();
    }
    InterstitialTracker.update();
  }

  protected final void onFailed() {
    // make sure the pendingAction is executed if we haven't already
    if (getState() == AdState.RUN_ON_CLOSE_OR_FAILURE) {
      runPendingAction();
    }
    InterstitialTracker.update();
  }

  private void runPendingAction() {
    if (pendingAction != null) {
      // run it, then null the property so we don't run it again
      pendingAction.run();
      pendingAction = null;
    }
  }

  /**
   * This replaces any callback from an earlier show that has not run yet.
   */
  public final boolean show(Activity context, Runnable callback) {
    // save the callback
    pendingAction = callback;
    if (getState() == AdState.RUN_BEFORE_SHOW) {
      runPendingAction(); // run the action now
      InterstitialTracker.update();
    }
    // show the ad
    final boolean didShow = doShow(context);
    // After RUN_BEFORE_SHOW the action is already null, so it never runs twice.
    if (!didShow || getState() == AdState.RUN_AFTER_SHOW) {
      // unable to show
      // run the action now
      runPendingAction();
      InterstitialTracker.update();
    }
    return didShow;
  }

  static void registerReceiver(Context context) {
    // Registers once. Later calls do nothing until unregisterReceiver clears the field.
    if (receiver == null) {
      final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app222568.broadcast.STATE_CHANGED");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      receiver = new AudioServiceReceiver();
      context.registerReceiver(receiver, intentFilter);
    }

  }

  static void unregisterReceiver(Context context) {
    if (receiver != null) {
      try {
        context.unregisterReceiver(receiver);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
      // Cleared even when unregistering threw, so a later register can run again.
      receiver = null;
    }
  }

  public static class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && "com.mivorio.dev137436.app222568.broadcast.STATE_CHANGED".equals(intent.getAction())) {
        final String state = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.STATE");
        // valueOf throws if the state extra is null or names no PlaybackState.
        switch (AudioService.PlaybackState.valueOf(state)) {
          case Paused:
            // Only the first Paused broadcast after waitingForItem is set is captured.
            if (waitingForItem) {
              // we are waiting for an item, assume this is it
              pendingItem = intent.getParcelableExtra("com.mivorio.dev137436.app222568.extra.CURRENT_ITEM");
              waitingForItem = false;
            }
            break;
          default:
            break;
        }
      }
    }
  }

}
