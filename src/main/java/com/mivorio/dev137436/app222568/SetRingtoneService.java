package com.mivorio.dev137436.app222568;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default sound of one type: 1 ringtone, 2 notification sound, 4 alarm sound
 * (RingtoneManager's TYPE_ values). The audio is copied into the public folder of that type,
 * registered with the media store and set as the default. A bundled track is read from
 * assets/AUDIO_FOLDER/uri; a downloaded one from the local path or file:// uri in item.uri.
 * Broadcasts RINGTONE_SET, or ERROR with the reason in extra.ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {

  private static final String PREFIX = "com.mivorio.dev137436.app222568.SetRingtoneService.";

  public SetRingtoneService() {
    super("SetRingtoneService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    final AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
    final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
    final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", 0);
    final Intent result = new Intent();
    result.addCategory(Intent.CATEGORY_DEFAULT);
    try {
      setSound(item, folder, type);
      result.setAction(PREFIX + "RINGTONE_SET");
    } catch (IOException | SecurityException e) {
      result.setAction(PREFIX + "ERROR");
      result.putExtra("com.mivorio.dev137436.app222568.extra.ERROR_MESSAGE", e.getMessage());
    }
    sendBroadcast(result);
  }

  private void setSound(AudioItem item, String folder, int type) throws IOException {
    final ContentValues values = new ContentValues();
    final String dirName;
    switch (type) {
    case RingtoneManager.TYPE_RINGTONE:
      dirName = Environment.DIRECTORY_RINGTONES;
      values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      dirName = Environment.DIRECTORY_NOTIFICATIONS;
      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
      break;
    case RingtoneManager.TYPE_ALARM:
      dirName = Environment.DIRECTORY_ALARMS;
      values.put(MediaStore.Audio.Media.IS_ALARM, true);
      break;
    default:
      throw new IOException("Unknown sound type " + type);
    }
    if (item == null || item.uri == null) {
      throw new IOException("No track");
    }

    final File dir = Environment.getExternalStoragePublicDirectory(dirName);
    dir.mkdirs();
    final File target = new File(dir, new File(item.uri).getName());
    final String path = target.getAbsolutePath();
    try (InputStream in = open(item, folder)) {
      // Setting the same track again replaces its earlier entry. This goes before the copy,
      // because the media store may delete the entry's file with it.
      getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
      try (OutputStream out = new FileOutputStream(target)) {
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
          out.write(buffer, 0, n);
        }
      }
    }

    values.put(MediaStore.MediaColumns.DATA, path);
    values.put(MediaStore.MediaColumns.TITLE, item.title);
    final String extension = MimeTypeMap.getFileExtensionFromUrl(target.getName());
    values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
    final Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    if (uri == null) {
      throw new IOException("The media store did not take " + path);
    }
    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
    // The system ignores a sound it cannot read, so the setting is read back.
    if (!uri.equals(RingtoneManager.getActualDefaultRingtoneUri(this, type))) {
      throw new IOException("The system did not take " + uri + " as its sound");
    }
  }

  private InputStream open(AudioItem item, String folder) throws IOException {
    final String uri = item.uri;
    if (uri.startsWith("file://")) {
      return new FileInputStream(Uri.parse(uri).getPath());
    }
    if (uri.startsWith("/")) {
      return new FileInputStream(uri);
    }
    if (item.isAsset()) {
      return getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + uri : uri);
    }
    throw new IOException("Not a bundled or downloaded file: " + uri);
  }
}
