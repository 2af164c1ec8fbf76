package com.mivorio.dev137436.app222568;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the map that AudioCacheSaver wrote to the app's private file FILENAME and broadcasts
 * LOADED with FILENAME and AUDIO_CACHE, or CANCELLED when the service was stopped meanwhile, or
 * ERROR (e.g. no such file) with FILENAME.
 */
public class AudioCacheLoader extends IntentService {
  private volatile boolean cancelled;

  public AudioCacheLoader() {
    super("AudioCacheLoader");
  }

  @Override
  public void onDestroy() {
    cancelled = true;
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    final String fileName = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FILENAME");
    AudioCacheMap cache = null;
    if (fileName != null) {
      try {
        final DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
        try {
          cache = AudioCacheMap.read(in);
        } finally {
          in.close();
        }
      } catch (IOException e) {
        // no file or an unreadable one: ERROR below
      }
    }
    final String result = cancelled ? "CANCELLED" : cache != null ? "LOADED" : "ERROR";
    final Intent i = new Intent("com.mivorio.dev137436.app222568.AudioCacheLoader.broadcast." + result);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra("com.mivorio.dev137436.app222568.extra.FILENAME", fileName);
    if (result.equals("LOADED")) {
      i.putExtra("com.mivorio.dev137436.app222568.extra.AUDIO_CACHE", cache);
    }
    i.setPackage(getPackageName());
    sendBroadcast(i);
  }
}
