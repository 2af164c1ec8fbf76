package com.mivorio.dev137436.app222568;

import android.app.IntentService;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map it is given to the app's private file FILENAME and broadcasts SAVED,
 * or CANCELLED when the service was stopped before the file was written, or ERROR; each with
 * FILENAME. The file is written in one go, so a cancelled save leaves the earlier file as it was.
 */
public class AudioCacheSaver extends IntentService {
  private volatile boolean cancelled;

  public AudioCacheSaver() {
    super("AudioCacheSaver");
  }

  @Override
  public void onDestroy() {
    cancelled = true;
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    final String fileName = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FILENAME");
    final AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev137436.app222568.extra.AUDIO_CACHE");
    String result = "ERROR";
    if (fileName != null && cache != null) {
      try {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        cache.write(new DataOutputStream(bytes));
        if (cancelled) {
          result = "CANCELLED";
        } else {
          final FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
          try {
            out.write(bytes.toByteArray());
          } finally {
            out.close();
          }
          result = "SAVED";
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    final Intent i = new Intent("com.mivorio.dev137436.app222568.AudioCacheSaver.broadcast." + result);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra("com.mivorio.dev137436.app222568.extra.FILENAME", fileName);
    i.setPackage(getPackageName());
    sendBroadcast(i);
  }
}
