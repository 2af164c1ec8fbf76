/*
 * Plays tracks on a MediaPlayer subclass, one at a time. onStartCommand maps action strings to
 * commands, and play() releases any old player, builds a new one and prepares it asynchronously.
 * When preparation ends, playback starts and the service's own onPrepared sets Playing and goes to
 * the foreground; completion advances the playlist or stops, and errors run through failTrack.
 * Every state change passes through setPlaybackState, which mirrors it into the playlist and
 * broadcasts it.
 */
package com.mivorio.dev137436.app222568;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;

/**
 * Plays the tracks of the playlist it is handed on a MediaPlayer, driven by the intents named by
 * its action getters, and tells its clients through broadcasts. Subclasses hook in through
 * onStart, onResume, onStop, onComplete, onTrackError and onPlaybackEvent.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener {
  public enum PlaybackState {
    Preparing, Stopped, Playing, Paused
  }

  public enum FocusState {
    Focused, NoFocus
  }

  private static final String PKG = "com.mivorio.dev137436.app222568";
  private static final int NOTIFICATION_ID = 1;

  /**
   * Set from the PLAYER_TYPE extra on bind or start, and only echoed back in STATE_CHANGED
   * broadcasts.
   */
  int playerType;
  PlaybackState playbackState = PlaybackState.Stopped;
  /**
   * Null before the first play and after every stop; each play() replaces it.
   */
  Player player;
  FocusState focusState = FocusState.NoFocus;
  FocusManager focusManager;
  private Playlist playlist;
  private AudioItem currentItem;
  private String nowPlayingText = "";
  private String notificationText = "";
  private boolean autoPlay;

  /**
   * The MediaPlayer with what its current source supports: a live stream cannot seek.
   */
  static class Player extends MediaPlayer {
    boolean live;
    boolean prepared;

    boolean supports(PlaybackCommands.Command command) {
      // SEEK_TO is the only command ever supported, and only once the source is prepared and not
      // live.
      return command == PlaybackCommands.Command.SEEK_TO && prepared && !live;
    }
  }

  /**
   * Holds audio focus for the service's stream; losing it pauses playback.
   */
  class FocusManager implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Created with the FocusManager in onCreate, since it needs the service's getSystemService.
     */
    private final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    boolean requestFocus(int durationHint) {
      return audioManager.requestAudioFocus(this, getStreamType(), durationHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
      audioManager.abandonAudioFocus(this);
      focusState = FocusState.NoFocus;
    }

    @Override
    public void onAudioFocusChange(int change) {
      // Any change other than a full gain, transient losses included, pauses playback; regaining
      // focus does not resume it.
      if (change == AudioManager.AUDIOFOCUS_GAIN) {
        focusState = FocusState.Focused;
      } else {
        focusState = FocusState.NoFocus;
        pauseIfPlaying();
      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    focusManager = new FocusManager();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Keeps the earlier playerType when the binding intent has no such extra.
    playerType = intent.getIntExtra(PKG + ".extra.PLAYER_TYPE", playerType);
    return new ServiceBinder<AudioService>(this);
  }

  @Override
  public void onDestroy() {
    releasePlayer();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (intent.hasExtra(PKG + ".extra.PLAYER_TYPE"))
        playerType = intent.getIntExtra(PKG + ".extra.PLAYER_TYPE", playerType);
      // Actions are matched through the getters, so a subclass overriding them changes which
      // intents trigger each command; only the first match runs and unknown actions do nothing.
      if (getPlayAction().equals(action))
        startPlayback(intent);
      else if (getPauseAction().equals(action))
        pausePlayback(true);
      else if (getSkipAction().equals(action))
        skipTrack();
      else if (getStopAction().equals(action))
        stopPlayback();
      else if (getRewindAction().equals(action))
        rewindTrack();
      else if ((PKG + ".audio.action.URL").equals(action))
        startUrl(intent);
      else if ((PKG + ".audio.action.PAUSE_IF_PLAYING").equals(action))
        pauseIfPlaying();
      else if ((PKG + ".audio.action.PLAY_IF_PAUSED").equals(action))
        playIfPaused(intent);
    }
    // The system will not recreate the service after its process is killed.
    return START_NOT_STICKY;
  }

  public String getPlayAction() {
    return PKG + ".audio.action.PLAY";
  }

  public String getPauseAction() {
    return PKG + ".audio.action.PAUSE";
  }

  public String getStopAction() {
    return PKG + ".audio.action.STOP";
  }

  public String getSkipAction() {
    return PKG + ".audio.action.SKIP";
  }

  public String getRewindAction() {
    return PKG + ".audio.action.REWIND";
  }

  /**
   * Next and previous are the skip and rewind actions under other names.
   */
  public String getNextAction() {
    return getSkipAction();
  }

  public String getPreviousAction() {
    return getRewindAction();
  }

  int getStreamType() {
    return AudioManager.STREAM_MUSIC;
  }

  int getFocusMode() {
    return AudioManager.AUDIOFOCUS_GAIN;
  }

  void updateFocusState() {
    // Asks only when focus is not held; a refused request leaves the state unchanged, and the
    // callers start the player anyway.
    if (focusState != FocusState.Focused && focusManager != null && focusManager.requestFocus(getFocusMode()))
      focusState = FocusState.Focused;
  }

  /**
   * Empty hooks for subclasses: onStart after a prepared track starts, onResume after a paused one
   * resumes, onStop after a stop, onComplete before the next track is chosen, onTrackError before
   * a failed track stops, and onPlaybackEvent on every state change.
   */
  protected void onStart() {
  }

  protected void onResume() {
  }

  protected void onStop() {
  }

  protected void onComplete() {
  }

  protected void onTrackError(String trackTitle) {
  }

  protected void onPlaybackEvent(String trackTitle, long eventTime) {
  }

  public Playlist getPlaylist() {
    return playlist;
  }

  /**
   * With auto play on, a stopped service starts the new playlist's current track.
   */
  public void setPlaylist(Playlist playlist) {
    this.playlist = playlist;
    // The playlist learns the current state at once, since setPlaybackState only updates the
    // playlist held at that moment.
    if (playlist != null)
      playlist.playerState = playbackState;
    if (autoPlay && playbackState == PlaybackState.Stopped && playlist != null && playlist.getCurrentItem() != null)
      play(playlist.getCurrentItem());
  }

  public void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  public PlaybackState getState() {
    return playbackState;
  }

  public boolean isPlaying() {
    return playbackState == PlaybackState.Playing;
  }

  public boolean isPaused() {
    return playbackState == PlaybackState.Paused;
  }

  public boolean isStopped() {
    return playbackState == PlaybackState.Stopped;
  }

  public boolean isStreaming() {
    return currentItem != null && currentItem.isRemote();
  }

  public boolean hasCurrentTrack() {
    return currentItem != null;
  }

  public AudioItem getCurrentItem() {
    return currentItem;
  }

  public String getNowPlayingText() {
    return nowPlayingText;
  }

  String getTrackTitle() {
    return currentItem != null ? currentItem.title : "";
  }

  public Playlist.ShuffleMode getShuffleMode() {
    return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
  }

  public void setRepeatMode(Playlist.RepeatMode mode) {
    if (playlist != null)
      playlist.repeatMode = mode;
  }

  /**
   * The position in ms while a track is playing or paused, else -1.
   */
  public int getPosition() {
    // Also -1 while Preparing or Stopped; the prepared flag keeps getCurrentPosition from being
    // called on an unprepared player.
    if (player != null && player.prepared && (isPlaying() || isPaused()))
      return player.getCurrentPosition();
    return -1;
  }

  public void resetPosition() {
    // Live or unprepared players are not seeked, yet the position-0 broadcast goes out every time.
    if (player != null && player.supports(PlaybackCommands.Command.SEEK_TO))
      player.seekTo(0);
    sendBroadcast(newBroadcast("POSITION_CHANGED").putExtra(PKG + ".extra.SEEK_POSITION", 0));
  }

  /**
   * Plays the playlist track at TRACK_INDEX, or the current one without it. The track already
   * playing goes on, a paused one resumes, any other starts from the beginning.
   */
  void startPlayback(Intent intent) {
    if (playlist == null)
      return;
    int index = intent.getIntExtra(PKG + ".extra.TRACK_INDEX", -1);
    // When isValidIndex rejects the extra, e.g. the default -1, the playlist's current index is
    // played, or 0 when it has none.
    if (!playlist.isValidIndex(index))
      index = playlist.getCurrentIndex() != -1 ? playlist.getCurrentIndex() : 0;
    AudioItem item = playlist.getItem(index);
    if (item == null)
      return;
    playlist.setCurrentIndex(index);
    // Items are compared by reference: the paused current item resumes, the item already playing
    // or preparing is left alone, and anything else is prepared anew.
    if (player != null && item == currentItem && isPaused())
      resumePlayback();
    else if (player == null || item != currentItem || isStopped())
      play(item);
  }

  /**
   * Plays the URL in the intent's data on its own, outside the playlist.
   */
  void startUrl(Intent intent) {
    String url = intent.getDataString();
    // Without data nothing happens; the URL serves as its own title, and the playlist's current
    // index stays as it was.
    if (url != null)
      play(new AudioItem(url, url, "", AudioItem.Category.REMOTE_FILE));
  }

  void playIfPaused(Intent intent) {
    if (isPaused())
      resumePlayback();
  }

  void pauseIfPlaying() {
    if (isPlaying())
      pausePlayback(false);
  }

  /**
   * Pauses while playing; with toggle, a paused track resumes.
   */
  void pausePlayback(boolean toggle) {
    // Playing is only set once a player exists, so player is not null here.
    if (isPlaying()) {
      player.pause();
      setPlaybackState(PlaybackState.Paused);
    } else if (toggle && isPaused()) {
      resumePlayback();
    }
  }

  private void resumePlayback() {
    updateFocusState();
    player.start();
    setPlaybackState(PlaybackState.Playing);
    onResume();
  }

  void skipTrack() {
    // The new current item plays only when the playlist reports that it moved.
    if (playlist != null && playlist.next(Playlist.AdvanceType.MANUAL))
      play(playlist.getCurrentItem());
  }

  void rewindTrack() {
    if (playlist != null && playlist.previous())
      play(playlist.getCurrentItem());
  }

  void stopPlayback() {
    // A second stop sends no broadcast, releases no focus and runs no onStop.
    if (isStopped())
      return;
    releasePlayer();
    if (focusManager != null)
      focusManager.abandonFocus();
    // Also removes the notification that showNotification posted.
    stopForeground(true);
    setPlaybackState(PlaybackState.Stopped);
    onStop();
  }

  private void releasePlayer() {
    if (player != null) {
      player.release();
      player = null;
    }
  }

  /**
   * Prepares item on a new player; onPrepared follows once it can play.
   */
  private void play(final AudioItem item) {
    // The old player is released first, so its callbacks cannot fire for the new item; the text
    // falls back to the uri when the title is empty.
    releasePlayer();
    currentItem = item;
    nowPlayingText = item.title != null && item.title.length() > 0 ? item.title : item.uri;
    sendBroadcast(newBroadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(PKG + ".extra.NOW_PLAYING_TEXT", nowPlayingText));
    sendBroadcast(newBroadcast("TRACK_CHANGED"));
    player = new Player();
    player.live = item.category.isLiveStream();
    player.setAudioStreamType(getStreamType());
    // Keeps the CPU running during playback while the screen is off.
    player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
        ((Player) mediaPlayer).prepared = true;
        updateFocusState();
        mediaPlayer.start();
        onStart();
        // The service's own onPrepared comes last, moving the state to Playing and showing the
        // notification.
        AudioService.this.onPrepared(mediaPlayer);
      }
    });
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        onComplete();
        // Advances only when the finished item is still the playlist's current one, so a track
        // started by URL stops instead of playing the playlist.
        if (playlist != null && item == playlist.getCurrentItem() && playlist.next(Playlist.AdvanceType.AUTOMATIC))
          play(playlist.getCurrentItem());
        else
          stopPlayback();
      }
    });
    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        failTrack("Unable to play " + nowPlayingText + " (" + what + ", " + extra + ")");
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener.
        return true;
      }
    });
    // Preparing is broadcast before the source is set, so a failure below goes from Preparing
    // straight to Stopped.
    setPlaybackState(PlaybackState.Preparing);
    try {
      if (item.isAsset()) {
        String folder = playlist != null ? playlist.folder : null;
        // Asset uris are relative to the playlist's folder: folder "music" and uri "a.mp3" open
        // "music/a.mp3", while with no folder the uri is opened as it is.
        AssetFileDescriptor fd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
        player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        // The descriptor can be closed once setDataSource has taken it.
        fd.close();
      } else {
        player.setDataSource(item.uri);
      }
      player.prepareAsync();
    } catch (IOException | RuntimeException e) {
      failTrack("Unable to play " + nowPlayingText + ": " + e.getMessage());
    }
  }

  private void failTrack(String message) {
    // The title is read while the item is current; the hook runs first, then the stop broadcasts
    // Stopped, and only then is ERROR sent with the message.
    onTrackError(getTrackTitle());
    stopPlayback();
    sendBroadcast(newBroadcast("ERROR").putExtra(PKG + ".extra.ERROR_MESSAGE", message));
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    setPlaybackState(PlaybackState.Playing);
    setNotificationText(nowPlayingText);
    showNotification();
  }

  void setPlaybackState(PlaybackState state) {
    playbackState = state;
    if (playlist != null)
      playlist.playerState = state;
    // Each change broadcasts the state name, player type and current item, and also reaches the
    // playlist and onPlaybackEvent.
    sendBroadcast(newBroadcast("STATE_CHANGED").putExtra(PKG + ".extra.STATE", state.name())
      .putExtra(PKG + ".extra.PLAYER_TYPE", playerType).putExtra(PKG + ".extra.CURRENT_ITEM", currentItem));
    onPlaybackEvent(getTrackTitle(), System.currentTimeMillis());
  }

  void setNotificationText(String text) {
    notificationText = text;
  }

  /**
   * Keeps the service in the foreground with the now-playing text; a tap opens the playlist's
   * screen.
   */
  void showNotification() {
    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    Notification.Builder builder;
    // Channels exist from API 26; this runs on every prepared track, and creating a channel whose
    // id already exists does not add a second one.
    if (Build.VERSION.SDK_INT >= 26) {
      manager.createNotificationChannel(new NotificationChannel("playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
      builder = new Notification.Builder(this, "playback");
    } else {
      builder = new Notification.Builder(this);
    }
    builder.setSmallIcon(R.drawable.ic_control_play).setContentTitle(getString(R.string.app_name)).setContentText(notificationText).setOngoing(true);
    // Without a playlist or its activity class name, tapping the notification does nothing.
    if (playlist != null && playlist.activityClassName != null) {
      Intent intent = new Intent().setClassName(this, playlist.activityClassName);
      // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
      builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }
    // The id is always the same, so each new track replaces the notification rather than adding
    // one.
    startForeground(NOTIFICATION_ID, builder.build());
  }

  private Intent newBroadcast(String name) {
    // Broadcast actions read PKG + ".broadcast." + name, e.g. ".broadcast.STATE_CHANGED".
    return new Intent(PKG + ".broadcast." + name).addCategory(Intent.CATEGORY_DEFAULT);
  }
}
