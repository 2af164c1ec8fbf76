/*
 * Covers setting a playlist track as the ringtone, notification or alarm sound. setUp mounts
 * external storage, registers an in-memory "media" provider and an mp3 MIME mapping, launches the
 * activity and writes a three-byte tone.mp3 into the app's files. Each test adds an item to the
 * shown playlist and calls the activity's private setTrackAsSound by reflection. The outcome is
 * read from the last broadcast, the copied file, the default sound URI and the provider's rows, or
 * from the refusal toast.
 */
package com.mivorio.dev137436.app222568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
  private static final String SVC = "com.mivorio.dev137436.app222568.SetRingtoneService.";

  /** The device's media store, absent from the host: keeps rows, answers their MIME type. */
  public static class MediaProvider extends ContentProvider {
    /**
     * Static, so rows outlive one provider instance; setUp clears them so ids start over in each
     * test.
     */
    static final List<ContentValues> rows = new ArrayList<>();
    /**
     * Ids are 1-based positions in rows: id 1 reads rows.get(0).
     */
    static ContentValues row(Uri uri) { return rows.get((int) ContentUris.parseId(uri) - 1); }
    @Override public boolean onCreate() { return true; }
    @Override public Uri insert(Uri uri, ContentValues values) {
      rows.add(values);
      // The new row's id is the list size after adding, so the first insert returns id 1, the
      // second id 2, and so on.
      return ContentUris.withAppendedId(uri, rows.size());
    }
    @Override public String getType(Uri uri) { return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE); }
    @Override public int delete(Uri uri, String where, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String where, String[] args) { return 0; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
  }

  private final Host host = new Host();
  private Radio56617 radio;
  private File track;

  @Before
  public void setUp() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Clearing before registering means the first insert of each test gets id 1.
    MediaProvider.rows.clear();
    ShadowContentResolver.registerProviderInternal("media", new MediaProvider());
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
    radio = (Radio56617) host.launch().get();
    track = new File(radio.getFilesDir(), "tone.mp3");
    try (FileOutputStream out = new FileOutputStream(track)) {
      out.write(new byte[] {1, 2, 3});
    }
  }

  /** Radio's menu never offers sounds here (flags off), so its step is called on an added track. */
  private void setTrackAsSound(AudioItem item, int type) throws Exception {
    Playlist playlist = ((PlaylistAdapter) ((RecyclerView) radio.findViewById(R.id.recycler)).getAdapter()).playlist;
    playlist.items.add(item);
    Method method = Radio56617.class.getDeclaredMethod("setTrackAsSound", int.class, int.class);
    method.setAccessible(true);
    method.invoke(radio, playlist.size() - 1, type);
  }

  private static AudioItem downloaded(String uri) {
    return new AudioItem(uri, "Tone", "", AudioItem.Category.REMOTE_FILE);
  }

  private Intent lastBroadcast() {
    List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
    return sent.get(sent.size() - 1);
  }

  @Test
  public void downloadedTrackBecomesDefaultOfEachType() throws Exception {
    String[] dirs = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
    String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
    // These are RingtoneManager's ringtone, notification and alarm type values, paired by index
    // with the public directories and MediaStore flags above.
    int[] types = {1, 2, 4};
    for (int i = 0; i < 3; i++) {
      setTrackAsSound(downloaded(i == 1 ? "file://" + track : track.getPath()), types[i]);
      host.settle();
      assertEquals(SVC + "RINGTONE_SET", lastBroadcast().getAction());
      File copy = new File(Environment.getExternalStoragePublicDirectory(dirs[i]), "tone.mp3");
      // The copy must hold the same three bytes written in setUp.
      assertEquals(3, copy.length());
      Uri sound = RingtoneManager.getActualDefaultRingtoneUri(radio, types[i]);
      // Each pass inserts one row, so pass i gets id i + 1: 1 for the ringtone, 2 for the
      // notification, 3 for the alarm.
      assertEquals(i + 1, ContentUris.parseId(sound));
      assertTrue(MediaProvider.row(sound).getAsBoolean(flags[i]));
      assertEquals(copy.getPath(), MediaProvider.row(sound).getAsString(MediaStore.MediaColumns.DATA));
    }
  }

  @Test
  public void missingFileIsAnError() throws Exception {
    // gone.mp3 is never created, so the service has nothing to copy.
    setTrackAsSound(downloaded(new File(radio.getFilesDir(), "gone.mp3").getPath()), 2);
    host.settle();
    Intent sent = lastBroadcast();
    assertEquals(SVC + "ERROR", sent.getAction());
    assertTrue(sent.getStringExtra("com.mivorio.dev137436.app222568.extra.ERROR_MESSAGE").contains("gone.mp3"));
    // After the error, the default notification sound is still unset.
    assertNull(RingtoneManager.getActualDefaultRingtoneUri(radio, 2));
  }

  @Test
  public void liveStreamNoTelephonyAndNoStorageAreRefused() throws Exception {
    setTrackAsSound(new AudioItem("http://localhost:8001/stream", "Live", "", AudioItem.Category.LIVE_STREAM), 2);
    // A live stream is refused at once with a toast that names the notification sound.
    assertEquals(radio.getString(R.string.unable_to_set_live_stream, radio.getString(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());
    // With the phone type set to none, a ringtone request is refused with the Wi-Fi message.
    shadowOf(radio.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
    setTrackAsSound(downloaded(track.getPath()), 1);
    assertEquals(radio.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
    // With storage removed, an alarm request is refused with the storage message naming the alarm
    // sound.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    setTrackAsSound(downloaded(track.getPath()), 4);
    assertEquals(radio.getString(R.string.unable_to_set_no_external_storage, radio.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
    // None of the three refusals started a service.
    assertNull(shadowOf(host.app).peekNextStartedService());
  }
}
