package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current index. next and previous follow the shuffle and repeat
 * modes; the list is shared with the audio service, so it is compared and swapped on the main
 * thread only.
 */
public class Playlist {
  public enum ShuffleMode {
    SEQUENTIAL, SHUFFLE
  }

  public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
  }

  public enum LoadMode {
    AUTOMATIC, MANUAL
  }

  /**
   * MANUAL is a user's skip, AUTOMATIC the end of a track.
   */
  public enum AdvanceType {
    MANUAL, AUTOMATIC
  }

  public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
  public RepeatMode repeatMode = RepeatMode.OFF;
  public LoadMode loadMode = LoadMode.AUTOMATIC;
  public String folder;
  public String uriBase;
  public String sourceFile;
  public String sortOrder;
  public long lastUpdated;
  public List<AudioItem> items = new ArrayList<AudioItem>();
  public String id;
  public String name;
  public String artist;
  public String album;
  public String artwork;
  public String genre;
  public String activityClassName;
  public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
  private int currentIndex = -1;
  private List<Integer> shuffleOrder;

  Playlist() {
  }

  public Playlist(PlaylistFile file, Context context) throws IOException {
    file.readInto(this);
  }

  /**
   * The bundled playlist can be rebuilt from its resource arrays whenever they hold tracks.
   */
  public static boolean isExpandable(Context context) {
    return context.getResources().getStringArray(R.array.Radio56617_track_files).length > 0;
  }

  /**
   * Playlists are compared and swapped between the screen and the service, both on the main thread.
   */
  public static void checkState() {
    if (Looper.myLooper() != Looper.getMainLooper())
      throw new IllegalStateException("Playlists are compared on the main thread only");
  }

  public int size() {
    return items.size();
  }

  /**
   * The same playlist source, whatever its items and modes now are.
   */
  public boolean isSameAs(Playlist other) {
    return other != null && (other == this || id != null && id.equals(other.id));
  }

  public boolean isValidIndex(int index) {
    return index >= 0 && index < items.size();
  }

  public boolean isCurrentIndex(int index) {
    return isValidIndex(index) && index == currentIndex;
  }

  public AudioItem getItem(int index) {
    return isValidIndex(index) ? items.get(index) : null;
  }

  public String getUri(int index) {
    AudioItem item = getItem(index);
    return item != null ? item.uri : null;
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  public void setCurrentIndex(int index) {
    currentIndex = isValidIndex(index) ? index : -1;
  }

  public AudioItem getCurrentItem() {
    return getItem(currentIndex);
  }

  /**
   * Moves to the next track and tells whether there is one. A track's end repeats it under
   * ONE_TRACK and stops after the last track under OFF; a manual skip always wraps around.
   */
  public boolean next(AdvanceType type) {
    if (items.isEmpty())
      return false;
    if (type == AdvanceType.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1)
      return true;
    List<Integer> order = getOrder();
    int position = order.indexOf(currentIndex) + 1;
    if (position >= order.size()) {
      if (type == AdvanceType.AUTOMATIC && repeatMode == RepeatMode.OFF)
        return false;
      position = 0;
    }
    currentIndex = order.get(position);
    return true;
  }

  /**
   * Moves to the track before the current one in play order, wrapping to the last.
   */
  public boolean previous() {
    if (items.isEmpty())
      return false;
    List<Integer> order = getOrder();
    int position = order.indexOf(currentIndex) - 1;
    currentIndex = order.get(position < 0 ? order.size() - 1 : position);
    return true;
  }

  /**
   * Play order: the list order, or one shuffled pass from the current track that is kept until the
   * list or mode changes.
   */
  private List<Integer> getOrder() {
    List<Integer> order = new ArrayList<Integer>();
    for (int i = 0; i < items.size(); i++)
      order.add(i);
    if (shuffleMode != ShuffleMode.SHUFFLE) {
      shuffleOrder = null;
      return order;
    }
    if (shuffleOrder == null || shuffleOrder.size() != order.size()) {
      Collections.shuffle(order, new Random());
      if (currentIndex != -1)
        Collections.swap(order, 0, order.indexOf(currentIndex));
      shuffleOrder = order;
    }
    return shuffleOrder;
  }

  public static class Builder {
    public String uriBase;
    public LoadMode loadMode = LoadMode.AUTOMATIC;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public String activityClassName;
    String id;
    String name;
    String artist;
    String album;
    String artwork;
    String genre;
    final List<AudioItem> items = new ArrayList<AudioItem>();

    public Builder(Context context) {
    }

    /**
     * Adds the bundled tracks from the four parallel resource arrays.
     */
    public Builder loadTracks(Context context) {
      Resources res = context.getResources();
      addTracks(res.getStringArray(R.array.Radio56617_track_files), res.getStringArray(R.array.Radio56617_track_titles),
        res.getStringArray(R.array.Radio56617_track_descriptions), res.getStringArray(R.array.Radio56617_track_types), null);
      return this;
    }

    /**
     * Adds one track per file; a missing title or description is empty, a missing type is an asset.
     * Returns false when the expander was cancelled part way.
     */
    boolean addTracks(String[] files, String[] titles, String[] descriptions, String[] types, Expander expander) {
      for (int i = 0; i < files.length; i++) {
        if (expander != null && expander.isCancelled())
          return false;
        items.add(new AudioItem(files[i], i < titles.length ? titles[i] : "", i < descriptions.length ? descriptions[i] : "",
          i < types.length ? AudioItem.Category.valueOf(types[i]) : AudioItem.Category.ASSET_FILE));
      }
      return true;
    }

    public Playlist build() {
      Playlist playlist = new Playlist();
      playlist.id = id != null ? id : uriBase;
      playlist.name = name;
      playlist.uriBase = uriBase;
      playlist.folder = uriBase;
      playlist.loadMode = loadMode;
      playlist.shuffleMode = shuffleMode;
      playlist.repeatMode = repeatMode;
      playlist.activityClassName = activityClassName;
      playlist.artist = artist;
      playlist.album = album;
      playlist.artwork = artwork;
      playlist.genre = genre;
      playlist.items.addAll(items);
      playlist.lastUpdated = System.currentTimeMillis();
      return playlist;
    }
  }

  /**
   * Builds a playlist from the bundled resource arrays, keeping the id, name and metadata of the
   * playlist it replaces. cancel() stops it between tracks.
   */
  public static class Expander {
    public enum State {
      PENDING, RUNNING, FINISHED, CANCELLED
    }

    public volatile State state = State.PENDING;
    public String artist;
    public String album;
    public String artwork;
    public String genre;
    private final String id;
    private final String name;

    public Expander(String id, String name) {
      this.id = id;
      this.name = name;
    }

    public void cancel() {
      state = State.CANCELLED;
    }

    public boolean isCancelled() {
      return state == State.CANCELLED;
    }

    public Builder expand(String[] files, String[] titles, String[] descriptions, String[] trackTypeNames) {
      state = State.RUNNING;
      Builder builder = new Builder(null);
      builder.id = id;
      builder.name = name;
      builder.artist = artist;
      builder.album = album;
      builder.artwork = artwork;
      builder.genre = genre;
      if (builder.addTracks(files, titles, descriptions, trackTypeNames, this))
        state = State.FINISHED;
      return builder;
    }
  }

  /**
   * A playlist as JSON in a private file, with the time it was written. load reads and parses it;
   * a file that is not a playlist fails with an IOException.
   */
  public static class PlaylistFile {
    public enum State {
      PENDING, RUNNING, FINISHED, FAILED, CANCELLED
    }

    public volatile State state = State.PENDING;
    public long timestamp;
    private Playlist playlist;
    private JSONObject json;

    public PlaylistFile() {
    }

    public PlaylistFile(Playlist playlist) {
      this.playlist = playlist;
    }

    public boolean isCancelled() {
      return state == State.CANCELLED;
    }

    public void load(Context context, String filename) throws IOException {
      state = State.RUNNING;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      InputStream in = context.openFileInput(filename);
      try {
        byte[] buffer = new byte[8192];
        int n;
        while (!isCancelled() && (n = in.read(buffer)) != -1)
          bytes.write(buffer, 0, n);
      } finally {
        in.close();
      }
      if (isCancelled())
        return;
      try {
        json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        timestamp = json.getLong("timestamp");
      } catch (JSONException e) {
        state = State.FAILED;
        throw new IOException("Not a playlist file: " + filename, e);
      }
      state = State.FINISHED;
    }

    void readInto(Playlist target) throws IOException {
      try {
        target.id = json.optString("id", null);
        target.name = json.optString("name", null);
        target.uriBase = json.optString("uriBase", null);
        target.folder = json.optString("folder", null);
        target.artist = json.optString("artist", null);
        target.album = json.optString("album", null);
        target.artwork = json.optString("artwork", null);
        target.genre = json.optString("genre", null);
        target.lastUpdated = json.optLong("lastUpdated");
        target.loadMode = LoadMode.valueOf(json.getString("loadMode"));
        target.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
        target.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
          JSONObject o = array.getJSONObject(i);
          AudioItem item = new AudioItem(o.getString("uri"), o.optString("title"), o.optString("description"),
            AudioItem.Category.valueOf(o.getString("category")));
          item.artist = o.optString("artist");
          item.album = o.optString("album");
          item.year = o.optString("year");
          target.items.add(item);
        }
        target.setCurrentIndex(json.optInt("currentIndex", -1));
      } catch (JSONException | IllegalArgumentException e) {
        throw new IOException("Not a playlist file", e);
      }
    }

    public void write(DataOutputStream out) throws IOException {
      try {
        JSONObject o = new JSONObject();
        timestamp = System.currentTimeMillis();
        o.put("timestamp", timestamp);
        o.put("id", playlist.id);
        o.put("name", playlist.name);
        o.put("uriBase", playlist.uriBase);
        o.put("folder", playlist.folder);
        o.put("artist", playlist.artist);
        o.put("album", playlist.album);
        o.put("artwork", playlist.artwork);
        o.put("genre", playlist.genre);
        o.put("lastUpdated", playlist.lastUpdated);
        o.put("loadMode", playlist.loadMode.name());
        o.put("shuffleMode", playlist.shuffleMode.name());
        o.put("repeatMode", playlist.repeatMode.name());
        o.put("currentIndex", playlist.getCurrentIndex());
        JSONArray array = new JSONArray();
        for (AudioItem item : playlist.items) {
          array.put(new JSONObject().put("uri", item.uri).put("title", item.title).put("description", item.description)
            .put("artist", item.artist).put("album", item.album).put("year", item.year).put("category", item.category.name()));
        }
        o.put("items", array);
        out.write(o.toString().getBytes(StandardCharsets.UTF_8));
      } catch (JSONException e) {
        throw new IOException(e);
      }
    }
  }
}
