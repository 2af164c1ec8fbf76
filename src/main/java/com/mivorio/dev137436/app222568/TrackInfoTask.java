package com.mivorio.dev137436.app222568;

import android.os.AsyncTask;

/**
 * Fetches what the track info dialog shows for one item, off the UI thread. A failed fetch gives
 * the listener ShoutcastInfo.empty(); a cancelled task calls no listener.
 */
public abstract class TrackInfoTask<P> extends AsyncTask<P, Void, ShoutcastInfo> {
  public interface Listener {
    void onTrackInfo(ShoutcastInfo info);
  }

  private final Listener listener;

  TrackInfoTask(Listener listener) {
    this.listener = listener;
  }

  abstract ShoutcastInfo fetch(P source) throws Exception;

  @Override
  protected final ShoutcastInfo doInBackground(P... sources) {
    try {
      return fetch(sources[0]);
    } catch (Exception e) {
      return ShoutcastInfo.empty();
    }
  }

  @Override
  protected void onPostExecute(ShoutcastInfo info) {
    listener.onTrackInfo(info);
  }
}
