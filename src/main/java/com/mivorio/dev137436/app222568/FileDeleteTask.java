package com.mivorio.dev137436.app222568;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path in the background and reports on the main thread whether it
 * was deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

  public interface DeleteCallback {
    void onResult(boolean success);
  }

  private final DeleteCallback callback;

  public FileDeleteTask(DeleteCallback callback) {
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(String... paths) {
    return new File(paths[0]).delete();
  }

  @Override
  protected void onPostExecute(Boolean success) {
    callback.onResult(success);
  }
}
