/*
 * Runs a radio playlist screen: a list of tracks with play, pause and stop controls, driven by
 * intents sent to a bound audio service. On create it either asks a playlist manager service to
 * load the saved playlist, whose reply arrives as broadcasts handled by PlaylistManagerReceiver,
 * or builds the playlist straight from resource arrays. onStart binds the audio service and
 * registers the receivers, and onStop undoes both; AudioServiceReceiver broadcasts and a
 * one-second poller keep the title, time text, seek bar and play/pause buttons in step. Context
 * menu actions cover setting ringtones (after write-settings and storage permission steps),
 * sharing, cache downloads and a track info dialog that async tasks fill.
 */
package com.mivorio.dev137436.app222568;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Radio56617 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackContextMenuListener {
  private static boolean initialized = true;
  /**
   * Shared by every instance and used only by isParentReachable.
   */
  private static MivorioActivity.ParentChecker activityChecker = new MivorioActivity.ParentChecker();
  private int toolbarColor;
  private String statusText;
  private AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  private boolean cacheBound;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private CacheSyncTask cacheSyncTask;
  private View trackInfoView;
  /**
   * Saved scroll offset of the track info dialog's scroll view, restored after rotation and reset
   * to 0 whenever new content is shown.
   */
  int trackInfoScrollY;
  /**
   * The trackInfo* strings are what dialog 2 shows; onPrepareDialog hides any section whose string
   * is null or empty, and all of them go through the instance state bundle.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Track whose info is being fetched for progress dialog 3; non-null means a fetch is pending,
   * and it is saved under "GettingTrackInfo" so a recreated activity knows one was running.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * Running fetch task; it is kept so that cancelling dialog 3 or destroying the activity can stop
   * it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Compared against a live stream's uri in isNewTrackInfoHtml; on a match onPrepareDialog skips
   * the network fetch and shows empty server info. It is saved under the key "LastBad7Html".
   */
  volatile String lastTrackInfoHtml;
  private boolean playlistExpandable;
  /**
   * When true, the first track is played once both the playlist and the service are ready;
   * onCreate resets it to false and setupPlaylistView and the service connection clear it after
   * acting.
   */
  private boolean pendingRestore;
  /**
   * Set when the activity is retained across a configuration change and cleared again in onPause.
   */
  private boolean retainingConfig;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private MenuItem refreshMenuItem;
  /**
   * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
   * replays it.
   */
  private boolean progressStartPending;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
   * playlists.
   */
  private boolean refreshNeeded;
  /**
   * True while the track info dialog is meant to be open; onSaveInstanceState stores it so the
   * dialog can be rebuilt after a restart.
   */
  boolean showingTrackInfo;
  private Playlist playlist;
  private AudioCache cacheTask;
  private SeekBar seekBar;
  private TextView timeCurrentView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Position of this class in the activity_000_classes array, used to look up the title for share
   * text; -1 until onCreate computes it, and it stays -1 when no entry matches.
   */
  int activityIndex = -1;
  /**
   * Together with pendingItemIndex this carries a ringtone request across the permission dialogs
   * and activity results; -1 in both means nothing is pending. Request codes 1, 2 and 3 map to
   * sound types 1, 2 and 4.
   */
  private int pendingRequestCode = -1;
  private int pendingItemIndex = -1;
  /**
   * Overwritten in onStart from the stored default play mode.
   */
  private PlayMode playerType = PlayMode.STREAM;
  private Toast toast = null;
  private int timeColor = -536870913;
  private int accentColor = -536870913;
  private boolean serviceBound = false;
  /**
   * True from a bindService call until onStop unbinds; it stops a second bind while the first is
   * still pending.
   */
  private boolean serviceBinding = false;
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = false;
  /**
   * Read by onCreateOptionsMenu: when false the share item is removed from the menu.
   */
  private boolean shareActionVisible = false;
  /**
   * Which visibility the next blink tick applies; it flips on every tick.
   */
  private boolean blinkVisible = false;
  /**
   * Created with the activity, so its posts run on the thread that built the activity.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation recorded in onCreate.
   */
  private int displayRotation = -1;

  private ServiceConnection audioServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The binder carries a reference to the service instance; this cast assumes the bound
      // service is an AudioService.
      audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
      serviceBound = true;
      // Refreshes the controls as soon as the service is reachable, since broadcasts sent before
      // binding were not seen.
      updatePlaybackUi();
      // A service that is already paused on this playlist resumes the blinking time text that
      // signals pause.
      if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
      {
        startBlinking();
      }
      if (playlist != null && audioService != null)
      {
        Playlist servicePlaylist = audioService.getPlaylist();
        // The service's playlist is adopted only when it is non-empty and isSameAs ours; a null or
        // empty one is replaced by ours, and a different non-empty one is left alone.
        if (servicePlaylist != null && servicePlaylist.size() != 0)
        {
          if (playlist.isSameAs(servicePlaylist))
          {
            // The activity and adapter take the service's instance so that the current index and
            // player state shown match what the service plays.
            playlist = servicePlaylist;
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
              adapter.setPlaylist(servicePlaylist);
          }
        } else
        {
          // The service had nothing to play, so it is given this screen's playlist without
          // starting playback.
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        }
        // Handled after the reconciliation so that playTrackAt acts on whichever playlist instance
        // was just settled on.
        if (pendingRestore)
        {
          playTrackAt(0);
          pendingRestore = false;
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      // Only the bound flag is cleared; audioService keeps its reference until onDestroy.
      serviceBound = false;
    }
  };

  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // Same binder pattern as the audio connection, here yielding the cache service.
      audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
      cacheBound = true;
      // A cache file already loaded under another name is saved first, with this screen's file
      // queued to load next; if this screen's file is already loaded, the queue is cleared; if
      // nothing is loaded, this screen's file is loaded directly.
      if (audioCacheService.loadedFileName != null && audioCacheService.loadedFileName.length() != 0)
      {
        if (!"Radio56617_cache.dat".equals(audioCacheService.loadedFileName))
        {
          audioCacheService.queuedLoadFileName = "Radio56617_cache.dat";
          audioCacheService.startSaving(audioCacheService.loadedFileName);
        } else
        {
          audioCacheService.queuedLoadFileName = "";
        }
      } else
      {
        audioCacheService.startLoading("Radio56617_cache.dat");
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      cacheBound = false;
      // Drops the cache task reference once the service goes away.
      cacheTask = null;
    }
  };

  /**
   * Toggles the time text between VISIBLE and INVISIBLE. INVISIBLE keeps the space, so the
   * controls do not shift while it blinks.
   */
  private BlinkTimer blinkHelper = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      // Does nothing until the time view has been looked up by setTimeText.
      if (timeCurrentView != null)
      {
        if (blinkVisible)
          timeCurrentView.setVisibility(View.VISIBLE);
        else
          timeCurrentView.setVisibility(View.INVISIBLE);
        // Flipping after applying means successive ticks alternate, for example VISIBLE,
        // INVISIBLE, VISIBLE.
        blinkVisible = !blinkVisible;
      }
    }
  });

  /**
   * Polls the service for the playback position and reschedules itself one second later only while
   * the service reports playing, so polling stops by itself on pause or stop.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (audioService != null)
      {
        if (seekBar != null)
        {
          int position = audioService.getPosition();
          // A position of -1 means the service has no position; the text then shows "0:00".
          if (position != -1)
          {
            seekBar.setProgress(position);
            setTimeText(TimeUtils.formatTime(position));
          } else
          {
            // Passing -1 on to the seek bar is harmless because ProgressBar clamps progress to its
            // range.
            seekBar.setProgress(position);
            setTimeText("0:00");
          }
          if (audioService.isPlaying())
            seekBar.postDelayed(Radio56617.this.progressUpdater, 1000L);
        } else
        {
          // Used when there is no seek bar; only the time text is updated, and the next run is
          // posted on the time view instead.
          int position = audioService.getPosition();
          if (position != -1)
            setTimeText(TimeUtils.formatTime(position));
          else
            setTimeText("0:00");
          if (audioService.isPlaying())
            timeCurrentView.postDelayed(Radio56617.this.progressUpdater, 1000L);
        }
      }
    }
  };

  /**
   * Builds the "listening to" text for an item. A title with details becomes, for example, title
   * "Song", artist "A" and year "1999" giving "Song (A, 1999)"; remote items also get a space and
   * their uri. Without a title the uri is used, or an empty string. The result always goes through
   * the listening_to format string.
   */
  private String buildNowPlayingText(AudioItem item)
  {
    String text;
    if (item != null)
    {
      text = item.title;
      if (text != null && text.length() > 0)
      {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        // The parentheses are added only when at least one detail is present, and the details are
        // joined with ", " in the order artist, album, year.
        if (hasArtist || hasAlbum || hasYear)
        {
          String s = text + " (";
          if (hasArtist)
          {
            s = s + artist;
            if (hasAlbum)
              s = s + ", " + album;
            if (hasYear)
              s = s + ", " + year;
          } else if (hasAlbum)
          {
            s = s + album;
            if (hasYear)
              s = s + ", " + year;
          } else if (hasYear)
          {
            s = s + year;
          }
          text = s + ")";
        }
        if (item.isRemote())
        {
          if (text.length() > 0)
            text = text + " ";
          text = text + item.uri;
        }
      } else
      {
        // With no title the bare uri is used and no details are added.
        String uri = item.uri;
        if (uri != null && uri.length() > 0)
          text = item.uri;
        else
          text = "";
      }
    } else
    {
      text = "";
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Sets a track as a ringtone, notification or alarm sound once storage permission is held. The
   * request code and track are stored first because the rationale dialog and
   * onRequestPermissionsResult complete the work later without any other way to get the track
   * index. With permission already granted the work is done at once and the pending pair cleared.
   */
  private void requestStoragePermissionFor(int requestCode, int itemIndex)
  {
    pendingRequestCode = requestCode;
    pendingItemIndex = itemIndex;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      // A rationale dialog is shown first when the system says the user has already refused; only
      // its OK button goes on to the permission request.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // The negative button, any other button and a cancel all drop the pending request.
            switch (which)
            {
            case DialogInterface.BUTTON_NEGATIVE:
              pendingRequestCode = -1;
              pendingItemIndex = -1;
              break;

            case DialogInterface.BUTTON_POSITIVE:
              // Uses the stored field rather than the parameter, which still holds the same value
              // unless another request replaced it while the dialog was open.
              ActivityCompat.requestPermissions(Radio56617.this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
              }, pendingRequestCode);
              break;

            default:
              pendingRequestCode = -1;
              pendingItemIndex = -1;
              break;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            pendingRequestCode = -1;
            pendingItemIndex = -1;
          }
        });
      } else
      {
        // The result arrives in onRequestPermissionsResult under the same request code, which
        // reads the track from pendingItemIndex.
        ActivityCompat.requestPermissions(this, new String[] {
          Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, requestCode);
      }
    } else
    {
      switch (requestCode)
      {
      case 1:
        setTrackAsSound(itemIndex, 1);
        break;

      case 2:
        setTrackAsSound(itemIndex, 2);
        break;

      // Request code 3 stands for the alarm sound, which setTrackAsSound and getSoundTypeName know
      // as type 4.
      case 3:
        setTrackAsSound(itemIndex, 4);
        break;

      default:
        break;
      }
      // The pending pair is cleared only on this synchronous path; the asynchronous paths clear it
      // in their callbacks.
      pendingRequestCode = -1;
      pendingItemIndex = -1;
    }
  }

  /**
   * maxAge is in milliseconds. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
   * broadcast.
   */
  private void loadPlaylist(long maxAge)
  {
    // Explicit intent to the playlist manager service; its LOAD action reads the named JSON file
    // unless the file is older than maxAge.
    Intent intent = new Intent("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.action.LOAD", null, this, Radio56617_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILENAME", "Radio56617_playlist.json");
    intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * Completion callback for every track info fetch. The dialog work is posted to the handler so
   * that it runs on the activity's thread whichever thread the task listener calls from.
   */
  void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
  {
    // Clearing the task first means a later cancel of dialog 3 finds no task and does not try to
    // cancel a finished one.
    trackInfoTask = null;
    pendingTrackInfoItem = null;
    if (handler != null)
    {
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          // The progress dialog is removed, not just dismissed, so the next showDialog(3) builds
          // it again and onPrepareDialog starts a fresh fetch.
          removeDialog(3);
          fillTrackInfo(item, info);
          trackInfoScrollY = 0;
          // Must be set before showDialog(2), because onPrepareDialog fills the views only while
          // this flag is true.
          showingTrackInfo = true;
          showDialog(2);
          isNewTrackInfoHtml(item.uri);
        }
      });
    }
  }

  // The callback paths fill and show dialog 2 as showTrackInfo does, so they clear the task
  // fields and every field the dialog shows first.
  void clearTrackInfoState()
  {
    trackInfoTask = null;
    pendingTrackInfoItem = null;
    trackInfoTitle = trackInfoArtist = trackInfoAlbum = trackInfoYear = trackInfoShoutcast = trackInfoDescription = "";
  }

  // New content starts at the top of the dialog.
  void prepareTrackInfoDialog()
  {
    trackInfoScrollY = 0;
  }

  // An open dialog 2 is filled again from the fields; a closed one is filled when it is shown.
  void refreshTrackInfoViews()
  {
    if (showingTrackInfo)
      showDialog(2);
  }

  /**
   * Sets the shuffle mode on the activity's playlist and on the service's playlist, which may be
   * the same object, then stores it under PLAYLIST_MODE. commit writes synchronously. Menu callers
   * pass a null message, which suppresses the toast.
   */
  private void setPlaylistMode(Playlist.ShuffleMode mode, String message)
  {
    if (playlist != null)
      playlist.shuffleMode = mode;
    Playlist servicePlaylist;
    if (audioService != null)
      servicePlaylist = audioService.getPlaylist();
    else
      servicePlaylist = null;
    if (servicePlaylist != null)
      servicePlaylist.shuffleMode = mode;
    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app222568.AudioActivity", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
      showToast(message);
  }

  /**
   * Same pattern as setPlaylistMode, except the service side goes through setRepeatMode and the
   * stored key is REPEAT_MODE. PlaylistManagerReceiver sets newly loaded playlists back to OFF.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message)
  {
    if (audioService != null)
      audioService.setRepeatMode(mode);
    if (playlist != null)
      playlist.repeatMode = mode;
    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app222568.AudioActivity", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
      showToast(message);
  }

  // Fills the track info dialog fields, adding the stream server details when available.
  private void fillTrackInfo(AudioItem item, ShoutcastInfo info)
  {
    // A reference comparison, so only the exact object that empty() returns counts as having no
    // server info.
    if (info != null && info != ShoutcastInfo.empty())
    {
      String separator = System.getProperty("line.separator");
      // A stream song title goes under the item title after two line separators, for example
      // "Station" followed by a blank line and then "Song".
      if (info.getSongTitle().length() > 0)
        trackInfoTitle = item.title + separator + separator + info.getSongTitle();
      else
        trackInfoTitle = item.title;
      // Builds one line each for status, current and unique listeners, peak, maximum and bitrate;
      // any non-zero serverStatus counts as online.
      trackInfoShoutcast = new StringBuilder()
        .append(info.serverStatus != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
        .append(separator)
        .append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners))
        .append(separator)
        .append(getString(R.string.metadata_peak_listeners, info.peakListeners))
        .append(separator)
        .append(getString(R.string.metadata_max_listeners, info.maxListeners))
        .append(separator)
        .append(getString(R.string.metadata_bitrate, info.bitrate))
        .toString();
    } else
    {
      trackInfoTitle = item.title;
      trackInfoShoutcast = "";
    }
    // Artist, album and year are blanked so that values from an earlier track do not carry over,
    // and onPrepareDialog then hides those sections.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }

  /**
   * OK and Cancel share one click listener, which tells them apart by the which argument; back or
   * outside-touch dismissal goes to the separate cancel listener.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this)
      .setMessage(message)
      .setPositiveButton(android.R.string.ok, listener)
      .setNegativeButton(android.R.string.cancel, listener)
      .setOnCancelListener(cancelListener)
      .create()
      .show();
  }

  /**
   * Pause shows only when playing on our playlist, otherwise play. GONE keeps exactly one
   * button in the layout.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = playing && isPlayingCurrentPlaylist();
    // Looked up lazily because the buttons live in the stub-inflated controls layout.
    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null)
    {
      if (showPause)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }
    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null)
    {
      if (showPause)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }
  }

  private boolean isCachedFile(String uri)
  {
    // True only when the cache service is connected and the file at the path it maps the uri to
    // exists; CacheSyncTask calls this from its worker thread.
    return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
  }

  private boolean isNewTrackInfoHtml(String uri)
  {
    // A null uri is never treated as new, so no fetch starts for it.
    return uri != null && !uri.equals(lastTrackInfoHtml);
  }

  /**
   * Sends the user to the system write-settings screen for this package with request code 50;
   * onActivityResult then resumes the request stored in the pending pair. Callers check
   * canWriteSettings before calling.
   */
  private void requestWriteSettingsPermission(int requestCode, int itemIndex)
  {
    pendingRequestCode = requestCode;
    pendingItemIndex = itemIndex;
    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        case DialogInterface.BUTTON_NEGATIVE:
          pendingRequestCode = -1;
          pendingItemIndex = -1;
          break;

        case DialogInterface.BUTTON_POSITIVE:
          Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
          intent.setData(Uri.parse("package:com.mivorio.dev137436.app222568"));
          startActivityForResult(intent, 50);
          break;

        default:
          pendingRequestCode = -1;
          pendingItemIndex = -1;
          break;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        pendingRequestCode = -1;
        pendingItemIndex = -1;
      }
    });
  }

  // Hands the new playlist to the audio service, keeping the service's current track selected.
  private void syncServicePlaylist(Playlist newPlaylist)
  {
    // Declared here because it is the counter of the uri scan below, which has to leave the
    // labelled block on a match.
    int i = 0;
    if (audioService != null && newPlaylist != null)
    {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.checkState();
        Playlist current = playlist;
        boolean same;
        if (current == servicePlaylist)
        {
          same = true;
        } else if (current != null)
        {
          // Field-by-field equality between the activity's current playlist and the service's one;
          // when they match, the index search below is skipped and only the player state is
          // copied.
          same = ObjectUtils.equal(servicePlaylist.loadMode, current.loadMode) && ObjectUtils.equal(servicePlaylist.uriBase, current.uriBase)
            && ObjectUtils.equal(servicePlaylist.sourceFile, current.sourceFile) && ObjectUtils.equal(servicePlaylist.folder, current.folder)
            && ObjectUtils.equal(servicePlaylist.shuffleMode, current.shuffleMode) && ObjectUtils.equal(servicePlaylist.sortOrder, current.sortOrder)
            && ObjectUtils.equal(servicePlaylist.repeatMode, current.repeatMode) && ObjectUtils.equal(servicePlaylist.lastUpdated, current.lastUpdated)
            && ObjectUtils.equal(servicePlaylist.items, current.items) && ObjectUtils.equal(servicePlaylist.name, current.name);
        } else
        {
          same = false;
        }
        if (!same)
        {
          // The service is playing some other playlist, so it is left untouched and nothing is
          // handed over.
          if (!servicePlaylist.isSameAs(newPlaylist))
            return;
          int index = servicePlaylist.getCurrentIndex();
          findIndex:
          {
            // The service playlist's own index is reused only while it still points at the
            // service's current item; it is then applied to the new list unchanged, on the
            // assumption that both lists keep the same order.
            if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
            {
              AudioItem item = audioService.getCurrentItem();
              if (item != null)
              {
                findItem:
                {
                  if (newPlaylist.items != null && item != null)
                  {
                    int size = newPlaylist.items.size();
                    for (index = 0; index < size; index++)
                    {
                      // The first match found by equals wins, and breaking out of findItem skips
                      // the index = -1 that marks a miss.
                      if (item.equals(newPlaylist.items.get(index)))
                        break findItem;
                    }
                  }
                  index = -1;
                }
                if (index == -1)
                {
                  String uri = item.uri;
                  if (newPlaylist.items != null && uri != null)
                  {
                    int size = newPlaylist.items.size();
                    for (; i < size; i++)
                    {
                      // Fallback match on uri ignoring case, for example a uri that differs only
                      // in letter case still selects that row.
                      if (uri.equalsIgnoreCase(newPlaylist.items.get(i).uri))
                      {
                        index = i;
                        break findIndex;
                      }
                    }
                  }
                  index = -1;
                }
              } else
              {
                index = -1;
              }
            }
          }
          // A miss leaves -1, which isValidIndex rejects, so the new playlist keeps whatever index
          // it already had.
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // The player state is copied whenever the service had a playlist, including when the two
        // were equal.
        newPlaylist.playerState = audioService.getState();
      }
      // The new playlist reaches the service when the service had no playlist, when the activity's
      // playlist matched the service's, or when the new list isSameAs the service's.
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * One Toast is kept and reused, so a new message replaces the text of the current toast instead
   * of queueing another.
   */
  private void showToast(String message)
  {
    if (message != null && message.length() > 0)
    {
      if (toast == null)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Colours the playback controls. A colour of -1 means take the text colour from the toolbar
   * theme; a theme id of 0 means the attribute did not resolve and the previous colour is kept.
   * accentColor falls back to timeColor when the theme cannot supply one.
   */
  private void applyThemeColors(int color)
  {
    if (color == -1)
    {
      int themeId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
      if (themeId != 0)
        timeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
    } else
    {
      timeColor = color;
    }
    accentColor = timeColor;
    int themeId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
    if (themeId != 0)
      accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), timeColor);
    ImageView playView = (ImageView) findViewById(R.id.play);
    // SRC_IN tints the whole icon shape with the chosen colour.
    if (playView != null)
      playView.setColorFilter(timeColor, PorterDuff.Mode.SRC_IN);
    ImageView pauseView = (ImageView) findViewById(R.id.pause);
    if (pauseView != null)
      pauseView.setColorFilter(timeColor, PorterDuff.Mode.SRC_IN);
    TextView titleView = (TextView) findViewById(R.id.track_title);
    if (titleView != null)
      titleView.setTextColor(timeColor);
    TextView timeView = (TextView) findViewById(R.id.time_current);
    if (timeView != null)
      timeView.setTextColor(timeColor);
    ImageView stopView = (ImageView) findViewById(R.id.stop);
    if (stopView != null)
      stopView.setColorFilter(timeColor, PorterDuff.Mode.SRC_IN);
  }

  /**
   * Type is 1 for ringtone, 2 for notification and 4 for alarm, as in getSoundTypeName. Checks run
   * in order: external storage mounted, playlist present, valid item, not a live stream, and
   * telephony present for ringtones. The change itself is done by SetRingtoneService, which
   * answers with RINGTONE_SET or ERROR broadcasts.
   */
  private void setTrackAsSound(int index, int type)
  {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        AudioItem item;
        if (playlist.isValidIndex(index))
          item = playlist.getItem(index);
        else
          item = null;
        if (item != null)
        {
          if (item.category.isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
          } else if (!hasTelephony() && type == 1)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev137436.app222568.SetRingtoneService.AUDIO_ITEM", item);
            // The folder is sent along with the item so the service can locate the track's file.
            intent.putExtra("com.mivorio.dev137436.app222568.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.mivorio.dev137436.app222568.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        } else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }
  }

  private void setTimeText(String text)
  {
    // timeCurrentView is looked up once and, unlike trackTitleView and seekBar, is not cleared in
    // onStop.
    if (timeCurrentView == null)
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    if (timeCurrentView != null)
      timeCurrentView.setText(text);
  }

  /**
   * Selects a track and asks the service to play it. The index is set on the activity's playlist
   * but the item is read through the adapter's playlist, which setupPlaylistView points at the
   * same object. Nothing is sent when the item is missing or the service is not connected.
   */
  private void playTrackAt(int index)
  {
    if (playlist != null)
      playlist.setCurrentIndex(index);
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    AudioItem item = null;
    if (adapter != null && adapter.playlist != null)
      item = adapter.playlist.getItem(index);
    if (item != null && audioService != null)
    {
      // The service is given this playlist first so that TRACK_INDEX refers to it.
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev137436.app222568.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached view makes the next updatePlaybackUi reload the title from the
      // service, since it only sets the title while this field is null.
      trackTitleView = null;
      if (!serviceBound)
      {
        serviceBinding = true;
        // The play intent doubles as the bind intent. serviceBinding stops onStart from binding a
        // second time while this bind is pending.
        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      } else
      {
        updatePlaybackUi();
      }
    }
  }

  private void setTrackTitle(String text)
  {
    // Kept so that the title survives recreation through the "StatusText" bundle key.
    statusText = text;
    if (trackTitleView == null)
      trackTitleView = (TextView) findViewById(R.id.track_title);
    if (trackTitleView != null)
      trackTitleView.setText(text);
  }

  private String getSoundTypeName(int type)
  {
    String s;
    switch (type)
    {
    case 1:
      s = getString(R.string.ringtone);
      break;

    case 2:
      s = getString(R.string.notification_sound);
      break;

    case 4:
      s = getString(R.string.alarm_sound);
      break;

    default:
      // Any type other than 1, 2 or 4 is rejected with an exception.
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return s;
  }

  private static String getEventTag()
  {
    // Lower-cases the type name to give "radio_event".
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Rebuilds the playlist from resource arrays through the manager's EXPAND action. The playlist
   * skeleton goes through the manager's static setCurrentPlaylist because the intent only carries
   * resource ids. The expanded list is also saved to the JSON file, and the PLAYLIST_EXPANDED
   * broadcast that follows clears the spinner started here.
   */
  private void loadPlaylistFromResources()
  {
    Intent intent = new Intent("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56617_PlaylistManager.class);
    Playlist.Builder builder = new Playlist.Builder(this);
    builder.uriBase = "Radio56617/radio_playlist_222568_137436_56617";
    builder.loadMode = Playlist.LoadMode.AUTOMATIC;
    // Keeps the current shuffle mode across a reload; repeat always starts OFF.
    builder.shuffleMode = getPlaylistShuffleMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.activityClassName = getClass().getName();
    Radio56617_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56617_track_files);
    intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56617_track_titles);
    intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56617_track_descriptions);
    intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56617_track_types);
    intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILENAME", "Radio56617_playlist.json");
    intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    showRefreshItem();
  }

  /**
   * Attaches the current playlist to the list: the first call creates the adapter and later calls
   * swap the playlist into the existing one. The scroll position stored by savePlaybackPosition is
   * then restored.
   */
  private void setupPlaylistView()
  {
    if (recyclerView != null)
    {
      if (recyclerView.getAdapter() == null)
      {
        recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist));
      } else
      {
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null)
          adapter.setPlaylist(playlist);
      }
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null)
      {
        // Defaults to the top row when nothing was saved.
        int index = preferences.getInt("listIndex", 0);
        if (layoutManager != null)
          layoutManager.scrollToPosition(index);
      }
      if (pendingRestore && playlist != null && audioService != null)
      {
        boolean same = playlist.isSameAs(audioService.getPlaylist());
        // The && binds tighter than ||, so track 0 plays when the service is stopped, or when it
        // is paused on a different playlist.
        if (audioService.isStopped() || audioService.isPaused() && !same)
          playTrackAt(0);
        pendingRestore = false;
      }
    }
  }

  /**
   * Falls back from the activity's playlist to the service's mode and finally to SEQUENTIAL.
   */
  private Playlist.ShuffleMode getPlaylistShuffleMode()
  {
    Playlist.ShuffleMode mode;
    if (playlist != null)
      mode = playlist.shuffleMode;
    else if (audioService != null)
      mode = audioService.getShuffleMode();
    else
      mode = Playlist.ShuffleMode.SEQUENTIAL;
    return mode;
  }

  private void savePlaybackPosition()
  {
    if (layoutManager != null)
    {
      // Saves the first fully visible row; -1, meaning no row is fully visible, is stored as 0.
      int position = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (position == -1)
        position = 0;
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
          editor.putInt("listIndex", position);
          if (playlist != null)
          {
            // The player state and current track are saved only when a playlist exists.
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * True whenever the service's playlist isSameAs ours, whether or not it is actually playing.
   */
  private boolean isPlayingCurrentPlaylist()
  {
    return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
  }

  private boolean canWriteSettings()
  {
    // Before API 23 writing system settings needs no runtime grant, so the answer is true.
    return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
  }

  private void stopBlinking()
  {
    if (blinkHelper != null && timeCurrentView != null)
    {
      // Removes any pending tick and clears running so that a later startBlinking can post again;
      // the text is forced visible so it cannot stay hidden.
      blinkHelper.handler.removeCallbacks(blinkHelper.runnable);
      blinkHelper.running = false;
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A missing TelephonyManager is treated as having telephony.
   */
  private boolean hasTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // PHONE_TYPE_NONE means the device has no phone radio, so ringtones are refused for it.
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private void showRefreshItem()
  {
    if (refreshMenuItem != null)
    {
      // A ProgressBar as the action view replaces the refresh icon with a spinner until
      // hideRefreshItem removes it.
      MenuItemCompat.setActionView(refreshMenuItem, new ProgressBar(this));
      progressStartPending = false;
    } else
    {
      // The menu has not been built yet, so the request is remembered for onCreateOptionsMenu.
      progressStartPending = true;
    }
  }

  private void hideRefreshItem()
  {
    if (refreshMenuItem != null)
      MenuItemCompat.setActionView(refreshMenuItem, null);
    // The pending flag is cleared even with no menu item, so a spinner that was requested is not
    // shown later.
    progressStartPending = false;
  }

  private void resetProgress()
  {
    if (seekBar == null)
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null)
      seekBar.setProgress(0);
    setTimeText("0:00");
  }

  /**
   * Syncs the controls with the service, but only while it holds this screen's playlist. The title
   * is filled only when trackTitleView is null, which onStop and playTrackAt arrange. While
   * playing, the one-second poller is started from the time view.
   */
  private void updatePlaybackUi()
  {
    if (audioService != null && isPlayingCurrentPlaylist())
    {
      if (audioService.hasCurrentTrack())
      {
        if (trackTitleView == null)
          setTrackTitle(audioService.getNowPlayingText());
        int position = audioService.getPosition();
        if (position != -1)
          setTimeText(TimeUtils.formatTime(position));
        else
          setTimeText("0:00");
        if (audioService.isPlaying() && timeCurrentView != null)
          timeCurrentView.postDelayed(progressUpdater, 1000L);
      } else
      {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * The playlist goes through the manager's static slot because the SAVE intent carries only the
   * file name.
   */
  private void savePlaylistToFile()
  {
    Intent intent = new Intent("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.action.SAVE", null, this, Radio56617_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILENAME", "Radio56617_playlist.json");
    Radio56617_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * The running flag keeps repeated calls from posting more than one tick.
   */
  private void startBlinking()
  {
    if (blinkHelper != null)
    {
      if (!blinkHelper.running)
      {
        blinkHelper.handler.postDelayed(blinkHelper.runnable, blinkHelper.interval);
        blinkHelper.running = true;
      }
    }
  }

  @Override
  public final void onTrackSelected(int index)
  {
    // Negative indexes from the adapter are ignored.
    if (index >= 0)
    {
      playTrackAt(index);
      getEventTag();
      getActivityTitleForAnalytics();
    }
  }

  /**
   * Each menu entry's group id names the action and its item id carries the track index;
   * onContextItemSelected decodes both. The info entry appears only when the item exists, and the
   * ringtone entry needs telephony as well as the feature flag.
   */
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int index)
  {
    if (playlist != null && playlist.isValidIndex(index))
    {
      AudioItem item = playlist.getItem(index);
      if (item != null)
      {
        menu.setHeaderTitle(item.title);
        menu.add(6, index, 0, R.string.audio_context_menu_track_info);
      } else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasTelephony())
        menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
      if (notificationEnabled)
        menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
      if (alarmEnabled)
        menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
      if (shareEnabled)
        menu.add(4, index, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Radio56617_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Radio";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    // The same array onCreate searches to work out activityIndex.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  @Override
  protected boolean isParentReachable()
  {
    return activityChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // 50 is the code used when opening the write-settings screen. The result code is ignored and
    // the permission is checked directly, so returning by back still continues when access was
    // granted.
    if (requestCode == 50)
    {
      if (canWriteSettings())
      {
        // With write access granted, the stored request moves on to the storage permission step.
        if (pendingRequestCode != -1 && pendingItemIndex != -1)
          requestStoragePermissionFor(pendingRequestCode, pendingItemIndex);
      } else
      {
        pendingRequestCode = -1;
        pendingItemIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      // Buttons are told apart by view id; one listener serves the whole controls bar.
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          // The service is given this playlist before the play intent so that the track index
          // applies to it; with no playlist the index sent is 0.
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.mivorio.dev137436.app222568.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev137436.app222568.extra.PLAYER_TYPE", 3);
          startService(intent);
          getEventTag();
          getActivityTitleForAnalytics();
        }
      } else if (id == R.id.pause)
      {
        if (audioService != null)
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      } else if (id == R.id.stop)
      {
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      } else if (id == R.id.prev)
      {
        // When the service holds this playlist it moves tracks itself; otherwise only the local
        // selection moves and the list is redrawn.
        if (isPlayingCurrentPlaylist())
        {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        } else if (playlist != null)
        {
          playlist.previous();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        } else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next)
      {
        if (isPlayingCurrentPlaylist())
        {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        } else if (playlist != null)
        {
          playlist.next(Playlist.AdvanceType.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        } else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle)
      {
        // Toggles between SEQUENTIAL and SHUFFLE only.
        if (getPlaylistShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
          setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else
          setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      } else if (id == R.id.indicator_repeat)
      {
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist it counts as
        // OFF, so the first tap picks ONE_TRACK.
        Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
        switch (repeatMode)
        {
        case OFF:
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;

        case ONE_TRACK:
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;

        case ALL_TRACKS:
          setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;

        default:
          break;
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem menuItem)
  {
    int itemId = menuItem.getItemId();
    boolean handled;
    // An item id of -1 carries no track, so it is left to super.
    if (itemId != -1)
    {
      switch (menuItem.getGroupId())
      {
      case 1:
        if (ringtoneEnabled)
        {
          if (canWriteSettings())
          {
            requestStoragePermissionFor(1, itemId);
            // The break leaves the switch, so the write-settings request below runs only when
            // writing is not yet allowed; groups 2 and 3 follow the same pattern.
            break;
          }
          requestWriteSettingsPermission(1, itemId);
        }
        break;

      case 2:
        if (notificationEnabled)
        {
          if (canWriteSettings())
          {
            requestStoragePermissionFor(2, itemId);
            break;
          }
          requestWriteSettingsPermission(2, itemId);
        }
        break;

      case 3:
        if (alarmEnabled)
        {
          if (canWriteSettings())
          {
            requestStoragePermissionFor(3, itemId);
            break;
          }
          requestWriteSettingsPermission(3, itemId);
        }
        break;

      case 4:
        if (shareEnabled)
        {
          Intent intent;
          if (playlist != null)
          {
            AudioItem item = playlist.getItem(itemId);
            if (item != null)
            {
              String text = buildNowPlayingText(item);
              // Falls back to "listening to" plus the activity title when the built text is empty.
              String shareText = text.length() == 0 ? getString(R.string.listening_to, ActivityTitles.getTitle(this, activityIndex)) : text;
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, shareText);
            } else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              intent = null;
            }
          } else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            intent = null;
          }
          if (intent != null)
            startActivity(intent);
        }
        break;

      case 6:
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(itemId);
          if (item != null)
          {
            pendingTrackInfoItem = item;
            // Only records the item; onPrepareDialog for dialog 3 starts the actual fetch.
            showDialog(3);
          }
        }
        break;

      case 11:
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(itemId);
          // Groups 11 and 12 differ only in the autoplay flag; downloads go straight to a
          // connected cache service, and otherwise a DOWNLOAD intent starts it. Live streams and
          // non-downloadable items are skipped.
          if (item != null && item.isDownloadable() && !item.category.isLiveStream())
          {
            if (audioCacheService != null)
            {
              audioCacheService.download(item.uri, false, true);
            } else
            {
              Intent intent = new Intent("com.mivorio.dev137436.app222568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", item.uri);
              intent.putExtra("com.mivorio.dev137436.app222568.extra.AUTOPLAY", true);
              startService(intent);
            }
            getEventTag();
            getActivityTitleForAnalytics();
          }
        }
        break;

      case 12:
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(itemId);
          if (item != null && item.isDownloadable() && !item.category.isLiveStream())
          {
            if (audioCacheService != null)
            {
              audioCacheService.download(item.uri, false, false);
              break;
            }
            Intent intent = new Intent("com.mivorio.dev137436.app222568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", item.uri);
            intent.putExtra("com.mivorio.dev137436.app222568.extra.AUTOPLAY", false);
            startService(intent);
          }
        }
        break;

      case 13:
        if (playlist != null && audioCacheService != null)
        {
          AudioItem item = playlist.getItem(itemId);
          if (item != null)
          {
            String uri = item.uri;
            if (audioCacheService.cache != null && uri != null && uri.length() > 0)
            {
              CacheItem.Status status = audioCacheService.cache.getStatus(uri);
              // Only a download in progress can be cancelled; the CANCEL intent goes to
              // FileDownloader through the cache service's context.
              if (status == CacheItem.Status.DOWNLOADING)
              {
                Intent intent = new Intent("com.mivorio.dev137436.app222568.FileDownloader.action.CANCEL", null, audioCacheService.getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", uri);
                audioCacheService.startService(intent);
              }
            }
          }
        }
        break;

      case 14:
        playTrackAt(itemId);
        getEventTag();
        getActivityTitleForAnalytics();
        break;

      case 15:
        playTrackAt(itemId);
        getEventTag();
        getActivityTitleForAnalytics();
        break;

      case 16:
        // Pause and stop act only on the row that is the service's current track in this playlist.
        if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
        {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;

      case 17:
        if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
        {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;

      case 18:
        if (audioService != null && playlist != null)
        {
          boolean changed;
          // For the current track the service position is reset too; for any other track only the
          // stored cache progress returns to 0. The list is redrawn only when something was reset.
          if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
          {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            audioService.resetPosition();
            if (audioCacheService != null)
              audioCacheService.setProgress(playlist.getUri(itemId), 0);
            changed = true;
          } else if (audioCacheService != null)
          {
            audioCacheService.setProgress(playlist.getUri(itemId), 0);
            changed = true;
          } else
          {
            changed = false;
          }
          if (changed)
          {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;

      case 19:
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(itemId);
          if (item != null)
          {
            // A connected cache service deletes the file directly; otherwise a DELETE intent
            // starts the service with the uri.
            if (audioCacheService != null)
            {
              audioCacheService.deleteCachedFile(item.uri);
              break;
            }
            Intent intent = new Intent("com.mivorio.dev137436.app222568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", item.uri);
            startService(intent);
          }
        }
        break;

      default:
        // Unknown groups go to super; every handled group returns true even when its checks
        // stopped it from doing anything.
        return super.onContextItemSelected(menuItem);
      }
      handled = true;
    } else
    {
      handled = super.onContextItemSelected(menuItem);
    }
    return handled;
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setToolbarTitle(R.string.Radio56617_activity_title);
    ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
    if (viewStub != null)
    {
      viewStub.setLayoutResource(R.layout.radio_controls);
      // NO_ID makes the inflated controls keep the ids from their own layout, so the play, pause
      // and stop lookups below find them.
      viewStub.setInflatedId(View.NO_ID);
      if (viewStub.inflate() == null)
        viewStub.setVisibility(View.GONE);
    }
    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null)
      playButton.setOnClickListener(this);
    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);
    if (stopButton == null)
      stopButton = (ImageButton) findViewById(R.id.stop);
    if (stopButton != null)
      stopButton.setOnClickListener(this);
    // The layout is assumed to contain this view; the list is set up without a null check.
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (activityIndex == -1)
    {
      // Finds this class in the activity class array by comparing its full name with the package
      // name plus "." plus each entry; with no match activityIndex stays -1.
      String[] classes = getResources().getStringArray(R.array.activity_000_classes);
      String name = getClass().getName();
      String prefix = getPackageName() + ".";
      int length = classes.length;
      int index = -1;
      for (int i = 0; i < length; i++)
      {
        if (name.equals(prefix + classes[i]))
        {
          index = i;
          break;
        }
      }
      activityIndex = index;
    }
    boolean showingOrLoadingInfo;
    if (bundle != null)
    {
      showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      lastTrackInfoHtml = bundle.getString("LastBad7Html");
      pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
      // True when a track info dialog was open or being fetched before recreation, which later
      // changes the load age passed to loadPlaylist.
      showingOrLoadingInfo = pendingTrackInfoItem != null || showingTrackInfo;
      trackInfoTitle = bundle.getString("TrackInfoTitle");
      trackInfoAlbum = bundle.getString("TrackInfoAlbum");
      trackInfoArtist = bundle.getString("TrackInfoArtist");
      trackInfoYear = bundle.getString("TrackInfoYear");
      trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
      trackInfoDescription = bundle.getString("TrackInfoDescription");
      trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
      statusText = bundle.getString("StatusText");
      // Restores the title immediately, before any service broadcast arrives.
      if (statusText != null)
        setTrackTitle(statusText);
      progressStartPending = bundle.getBoolean("StartProgressWhenActionReady");
      refreshNeeded = bundle.getBoolean("NeedRefreshAction");
      playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    } else
    {
      showingOrLoadingInfo = false;
    }
    pendingRestore = false;
    // A load already under way is left to finish; its result comes by broadcast.
    if (!Radio56617_PlaylistManager.isLoading(this))
    {
      playlistExpandable = Playlist.isExpandable(this);
      if (playlistExpandable)
      {
        refreshNeeded = true;
        // Accepts a saved playlist up to one day old, but passes 0 when track info was being shown
        // or fetched.
        loadPlaylist(!showingTrackInfo && !showingOrLoadingInfo ? DateUtils.DAY_IN_MILLIS : 0L);
      } else
      {
        // A playlist that cannot be expanded is built synchronously from resources and shown at
        // once, with no broadcast involved.
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.uriBase = "Radio56617/radio_playlist_222568_137436_56617";
        Playlist.Builder loaded = builder.loadTracks(this);
        loaded.loadMode = Playlist.LoadMode.AUTOMATIC;
        loaded.shuffleMode = getPlaylistShuffleMode();
        loaded.repeatMode = Playlist.RepeatMode.OFF;
        loaded.activityClassName = getClass().getName();
        playlist = loaded.build();
        setupPlaylistView();
      }
    } else
    {
      // A restored instance keeps its bundled flags; a fresh start while loading recomputes them.
      if (bundle == null)
        refreshNeeded = playlistExpandable = Playlist.isExpandable(this);
      // An expansion in progress gets its spinner back.
      if (Radio56617_PlaylistManager.isExpanding(this))
        showRefreshItem();
    }
    // The volume keys change media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdHelper.setupAds(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
      displayRotation = display.getRotation();
    // Uses the theme colours until onToolbarSwatchReady supplies real ones.
    applyThemeColors(-1);
  }

  /**
   * Builds the managed dialogs: 2 is the track info view and 3 is the progress shown while it is
   * fetched. A managed dialog is built once per id until removeDialog, so trackInfoView refers to
   * the view of the dialog 2 last built.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 2:
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which)
        {
          // OK and cancel both clear the flag, so a closed dialog is not reopened after
          // recreation.
          showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          showingTrackInfo = false;
        }
      }).create();
      break;

    case 3:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          // Only a running fetch is cancelled; the dialog is removed so it is rebuilt on the next
          // request.
          if (trackInfoTask != null)
          {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
            pendingTrackInfoItem = null;
            removeDialog(3);
          }
        }
      });
      break;

    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  /**
   * Share is shown only when shareActionVisible, pinned as an action. The refresh item is kept so
   * showRefreshItem can act on it later, and a progress start requested before the menu existed
   * is replayed.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareActionVisible)
    {
      MenuItem menuItem = menu.findItem(R.id.share);
      if (menuItem != null)
      {
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    } else
    {
      menu.removeItem(R.id.share);
    }
    if (refreshNeeded)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressStartPending)
        showRefreshItem();
    } else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menuInflater, menu, false);
  }

  @Override
  protected void onDestroy()
  {
    // The running task is cancelled with interruption allowed and references are dropped.
    super.onDestroy();
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackInfoItem = null;
    audioService = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    boolean handled;
    switch (menuItem.getItemId())
    {
    case R.id.share:
      String text = "";
      // Prefers the service's current track and skips the no_track placeholder; remote items get
      // their uri added. Without one it falls back to the playlist's current item, and finally to
      // the activity title.
      if (audioService != null && audioService.hasCurrentTrack())
      {
        String nowPlaying = audioService.getNowPlayingText();
        if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
          text = getString(R.string.listening_to, nowPlaying);
        AudioItem item = audioService.getCurrentItem();
        if (item != null && item.isRemote())
        {
          if (text.length() > 0)
            text = text + " ";
          text = text + item.uri;
        }
      } else if (playlist != null && playlist.getCurrentIndex() != -1)
      {
        text = buildNowPlayingText(playlist.getCurrentItem());
      }
      String shareText = text.length() == 0 ? getString(R.string.listening_to, ActivityTitles.getTitle(this, activityIndex)) : text;
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, shareText);
      startActivity(intent);
      handled = true;
      break;

    case R.id.stop:
      if (audioService != null)
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      handled = true;
      break;

    case R.id.refresh:
      // The list position is saved before reloading from resources so it can be restored
      // afterwards.
      savePlaybackPosition();
      loadPlaylistFromResources();
      getEventTag();
      getActivityTitleForAnalytics();
      handled = true;
      break;

    case R.id.shuffle_mode_on:
      setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
      // Returns false so that super also sees the item.
      handled = false;
      break;

    case R.id.shuffle_mode_off:
      setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      handled = false;
      break;

    case R.id.repeat_mode_off:
      // The repeat items are handled only when a playlist exists; otherwise super gets them.
      if (playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        handled = true;
        break;
      }
      handled = false;
      break;

    case R.id.repeat_mode_single:
      if (playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        handled = true;
        break;
      }
      handled = false;
      break;

    case R.id.repeat_mode_all:
      if (playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        handled = true;
        break;
      }
      handled = false;
      break;

    case R.id.goto_current_track:
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;

    default:
      handled = false;
      break;
    }
    // Anything not handled here goes to super.
    return handled || super.onOptionsItemSelected(menuItem);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Saves list position and player state each time the screen leaves the foreground.
    savePlaybackPosition();
    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    // Dialog 2 is filled from the trackInfo fields; each optional section's heading, line and text
    // are shown only when its field is non-empty and are otherwise GONE, which collapses the
    // space.
    if (id == 2)
    {
      if (showingTrackInfo && trackInfoView != null)
      {
        TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleView != null)
        {
          // A missing title shows the track_has_no_title string instead of a blank line.
          if (trackInfoTitle != null && trackInfoTitle.length() > 0)
            titleView.setText(trackInfoTitle);
          else
            titleView.setText(getString(R.string.track_has_no_title));
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null)
          {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null)
          {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null)
          {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null)
          {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null)
          {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
              // Posted so the scroll happens after the new text has been laid out; scrolling
              // earlier could be clamped to the old content height.
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
          }
        } else
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    } else if (id == 3)
    {
      // Dialog 3 starts a fetch every time it is shown, so each showDialog(3) runs one new task.
      // Live streams use the stream info task, asset items the asset task, and other items the
      // remote task; every path ends in showTrackInfo.
      final AudioItem item = pendingTrackInfoItem;
      if (item != null)
      {
        if (item.category.isLiveStream())
        {
          // A live stream whose uri matches lastTrackInfoHtml gets empty info immediately instead
          // of a new request.
          if (isNewTrackInfoHtml(item.uri))
          {
            pendingTrackInfoItem = item;
            TrackInfoTask.Listener listener = new TrackInfoTask.Listener()
            {
              @Override
              public final void onTrackInfo(ShoutcastInfo info)
              {
                showTrackInfo(item, info);
              }
            };
            ShoutcastInfoTask task = new ShoutcastInfoTask(listener);
            trackInfoTask = task;
            task.execute(new String[] {
              item.uri
            });
          } else
          {
            showTrackInfo(item, ShoutcastInfo.empty());
          }
        } else
        {
          pendingTrackInfoItem = item;
          TrackInfoTask.Listener listener = new TrackInfoTask.Listener()
          {
            @Override
            public final void onTrackInfo(ShoutcastInfo info)
            {
              showTrackInfo(item, info);
            }
          };
          if (item.isAsset())
          {
            AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
            trackInfoTask = task;
            try
            {
              String uri = item.uri;
              String folder = playlist != null ? playlist.folder : null;
              // Asset paths are relative to the playlist folder when there is one, for example
              // folder "music" and uri "a.mp3" give "music/a.mp3".
              String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
              task.execute(new AssetFileDescriptor[] {
                getAssets().openFd(path)
              });
            } catch (IOException e)
            {
              // An unopenable asset still shows the dialog, with empty server info.
              e.printStackTrace();
              trackInfoTask = null;
              pendingTrackInfoItem = null;
              if (handler != null)
              {
                handler.post(new Runnable()
                {
                  @Override
                  public final void run()
                  {
                    showTrackInfo(item, ShoutcastInfo.empty());
                  }
                });
              }
            }
          } else
          {
            RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
            trackInfoTask = task;
            task.execute(new String[] {
              item.uri
            });
          }
        }
      } else if (handler != null)
      {
        // Without an item there is nothing to fetch, so the progress dialog is removed.
        handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            removeDialog(3);
          }
        });
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * An empty result array, such as an interrupted request, does nothing. The pending pair is
   * cleared for every request code, including ones passed to super.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // The results carry only the request code, so the track comes from pendingItemIndex; the codes
    // map to sound types 1, 2 and 4 as in requestStoragePermissionFor.
    switch (requestCode)
    {
    case 1:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        setTrackAsSound(pendingItemIndex, 1);
      break;

    case 2:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        setTrackAsSound(pendingItemIndex, 2);
      break;

    case 3:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        setTrackAsSound(pendingItemIndex, 4);
      break;

    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
    pendingRequestCode = -1;
    pendingItemIndex = -1;
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // Back from the background, an expanded playlist is re-expanded and a saved one reloaded with
    // a one-day age limit; other states do nothing.
    if (playlistExpandable)
    {
      AdHelper.refreshAds();
      PlaylistStatus status = Radio56617_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        loadPlaylistFromResources();
      else if (status == PlaylistStatus.SAVED)
        loadPlaylist(DateUtils.DAY_IN_MILLIS);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    // Marks the activity as retained for this configuration change; onPause clears it.
    retainingConfig = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    // Every key written here is read back in onCreate under the same name.
    if (pendingTrackInfoItem != null)
      bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    bundle.putString("LastBad7Html", lastTrackInfoHtml);
    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null)
    {
      View view = trackInfoView.findViewById(R.id.scrollview);
      if (view != null)
      {
        // The scroll offset is read from the live view, and only while the dialog is showing.
        trackInfoScrollY = view.getScrollY();
        bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    bundle.putString("TrackInfoTitle", trackInfoTitle);
    bundle.putString("TrackInfoAlbum", trackInfoAlbum);
    bundle.putString("TrackInfoArtist", trackInfoArtist);
    bundle.putString("TrackInfoYear", trackInfoYear);
    bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", progressStartPending);
    bundle.putBoolean("NeedRefreshAction", refreshNeeded);
    bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
    bundle.putString("StatusText", statusText);
  }

  /**
   * Binding with BIND_AUTO_CREATE creates the audio service if needed. Each receiver is
   * registered only while its field is null, and onStop nulls them, so onStart never registers
   * twice.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    // Read on every start, so a changed default play mode takes effect.
    playerType = PodcastPreferences.getDefaultPlayMode(this);
    if (!serviceBound && !serviceBinding)
    {
      serviceBinding = true;
      // The START intent also serves as the bind intent, with player type 3, the same value this
      // class writes to the service's playerType elsewhere.
      Intent intent = new Intent("com.mivorio.dev137436.app222568.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev137436.app222568.extra.PLAYER_TYPE", 3);
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }
    if (audioReceiver == null)
    {
      IntentFilter audioFilter = new IntentFilter("com.mivorio.dev137436.app222568.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.mivorio.dev137436.app222568.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.mivorio.dev137436.app222568.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.mivorio.dev137436.app222568.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.mivorio.dev137436.app222568.broadcast.ERROR");
      audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new AudioServiceReceiver();
      registerReceiver(audioReceiver, audioFilter);
    }
    if (ringtoneReceiver == null)
    {
      IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev137436.app222568.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.mivorio.dev137436.app222568.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      registerReceiver(ringtoneReceiver, ringtoneFilter);
    }
    if (playlistReceiver == null)
    {
      IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();
      registerReceiver(playlistReceiver, playlistFilter);
    }
    // Syncs the controls with a service that may already be connected from earlier.
    updatePlaybackUi();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // An expandable playlist is written back only while the manager is idle.
    if (playlistExpandable && !Radio56617_PlaylistManager.isBusy(this))
      savePlaylistToFile();
    if (cacheSyncTask != null)
    {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    // A bind still pending is unbound too, and both flags are reset so that onStart binds again.
    if (serviceBound || serviceBinding)
    {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }
    if (audioReceiver != null)
    {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null)
    {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    // These views are looked up again on the next use.
    trackTitleView = null;
    seekBar = null;
    hideRefreshItem();
  }

  @Override
  protected void onToolbarSwatchReady(int color, int textColor)
  {
    // -1 means no swatch colour, so the controls keep their background; the text colour, possibly
    // -1, goes to applyThemeColors, which maps -1 to the theme default.
    if (color != -1)
    {
      toolbarColor = color;
      LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
      if (musicControls != null)
        musicControls.setBackgroundColor(toolbarColor);
    }
    applyThemeColors(textColor);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.mivorio.dev137436.app222568.SetRingtoneService.RINGTONE_SET".equals(action))
      {
        "com.mivorio.dev137436.app222568.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Receives the playlist manager's results. LOADED and EXPANDED both adopt the manager's current
   * playlist, reset repeat to OFF, keep the old shuffle mode, sync it to the service and rebind
   * the list. NOT_LOADED falls back to expanding from resources, and an ERROR_EXPANDING status
   * hides the spinner.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      boolean updateService = true;
      String action = intent.getAction();
      if ("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Decided before the playlist is replaced: the service is updated only when it exists and
        // either has no playlist or holds one that isSameAs the old one.
        if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
          updateService = false;
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        // Read while the old playlist is still in place, so the new one inherits its shuffle mode.
        Playlist.ShuffleMode shuffleMode = getPlaylistShuffleMode();
        Playlist loaded = Radio56617_PlaylistManager.getCurrentPlaylist();
        if (loaded != null)
        {
          playlist = loaded;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          setupPlaylistView();
          // Only a loaded playlist is saved again here; the expand request already asked the
          // manager to save after expanding.
          savePlaylistToFile();
          if (updateService)
          {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          updatePlaybackUi();
          // Restarts the blinking when the service is paused on the newly adopted playlist.
          if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
            startBlinking();
        }
      } else if ("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        loadPlaylistFromResources();
      } else if ("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
          updateService = false;
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaylistShuffleMode();
        Playlist expanded = Radio56617_PlaylistManager.getCurrentPlaylist();
        if (expanded != null)
        {
          playlist = expanded;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          setupPlaylistView();
          if (updateService)
          {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        // Expansion finished, so the refresh spinner goes away even when no playlist came back.
        hideRefreshItem();
      } else if (!"com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.ERROR".equals(action))
      {
        String status = intent.getStringExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.STATUS");
        if (status != null)
        {
          switch (PlaylistStatus.valueOf(status))
          {
          case ERROR_EXPANDING:
            hideRefreshItem();
            break;

          default:
            break;
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  }

  /**
   * Turns audio service broadcasts into control updates; every broadcast is ignored while the
   * service holds a different playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (isPlayingCurrentPlaylist())
      {
        if ("com.mivorio.dev137436.app222568.broadcast.STATE_CHANGED".equals(action))
        {
          String state = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.STATE");
          intent.getIntExtra("com.mivorio.dev137436.app222568.extra.PLAYER_TYPE", 0);
          // Preparing and Playing show pause, Stopped and Paused show play; Paused starts the
          // blinking time and every other handled state stops it.
          switch (AudioService.PlaybackState.valueOf(state))
          {
          case Preparing:
            if (audioService != null)
              setTrackTitle(audioService.getNowPlayingText());
            updatePlayPauseButtons(true);
            stopBlinking();
            if (seekBar != null)
              seekBar.setProgress(0);
            setTimeText("0:00");
            break;

          case Stopped:
            resetProgress();
            updatePlayPauseButtons(false);
            stopBlinking();
            // Stopping clears the title, except when it already shows the no_track placeholder.
            if (statusText != null && !statusText.equals(getString(R.string.no_track)))
              setTrackTitle("");
            break;

          case Playing:
            updatePlaybackUi();
            updatePlayPauseButtons(true);
            stopBlinking();
            break;

          case Paused:
            updatePlayPauseButtons(false);
            startBlinking();
            break;

          default:
            break;
          }
          // The list is redrawn after any state change so the rows can show the new state.
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        } else if ("com.mivorio.dev137436.app222568.broadcast.POSITION_CHANGED".equals(action))
        {
          if (seekBar != null)
          {
            // A missing position extra reads as 0, which shows "0:00".
            int position = intent.getIntExtra("com.mivorio.dev137436.app222568.extra.SEEK_POSITION", 0);
            seekBar.setProgress(position);
            setTimeText(TimeUtils.formatTime(position));
          } else
          {
            int position = intent.getIntExtra("com.mivorio.dev137436.app222568.extra.SEEK_POSITION", 0);
            setTimeText(TimeUtils.formatTime(position));
          }
        } else if ("com.mivorio.dev137436.app222568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
          String text = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.NOW_PLAYING_TEXT");
          // An empty or missing text becomes the no_track string, while new text arriving when
          // stopped is blanked unless the title already shows no_track.
          if (text != null && text.length() != 0)
          {
            if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
              && statusText != null && !statusText.equals(getString(R.string.no_track)))
              text = "";
          } else
          {
            text = getString(R.string.no_track);
          }
          setTrackTitle(text);
        } else if (!"com.mivorio.dev137436.app222568.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev137436.app222568.broadcast.ERROR".equals(action))
        {
          // A service error message replaces the track title; a missing message leaves the title
          // as it is.
          String message = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.ERROR_MESSAGE");
          if (message != null)
            setTrackTitle(message);
        }
      }
    }
  }

  /**
   * Reconciles the cache service's records with the disk and with playback. For each track it
   * clears the downloaded flag when the file is gone or storage is not mounted, starts queued
   * downloads while connected, marks stale PLAYING or STREAMING entries STOPPED, and sets the
   * current track's status. The result tells onPostExecute whether to redraw the list.
   */
  final class CacheSyncTask extends AsyncTask
  {
    Radio56617 activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
      boolean changed = false;
      if (activity.playlist != null && activity.audioCacheService != null)
      {
        String externalStorageState = Environment.getExternalStorageState();
        // Storage mounted read-only still counts, since cached files only need to be read.
        boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(externalStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState);
        boolean connected = ConnectivityChecker.isConnected();
        if (activity.audioService != null)
        {
          boolean isCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          AudioItem currentItem;
          if (isCurrent)
            currentItem = activity.audioService.getCurrentItem();
          else
            currentItem = AudioItem.empty();
          int size = activity.playlist.size();
          changed = false;
          // Cancellation is checked once per item, so a cancelled task stops at the next track.
          for (int index = 0; index < size && !isCancelled(); index++)
          {
            AudioItem item = activity.playlist.getItem(index);
            if (item != null)
            {
              String uri = item.uri;
              boolean isPlayingItem;
              // Matches the service's current item by normalised uri, ignoring case.
              if (currentItem != null && item.uri != null && currentItem.uri != null)
                isPlayingItem = AudioItem.normalizeUri(item.uri).equalsIgnoreCase(AudioItem.normalizeUri(currentItem.uri));
              else
                isPlayingItem = false;
              if (activity.audioCacheService.contains(uri))
              {
                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                // A downloaded flag survives only when storage is available and the file is
                // actually there.
                if (cacheItem.downloaded && !(storageAvailable && activity.isCachedFile(uri)))
                {
                  activity.audioCacheService.setDownloaded(uri, false);
                  changed = true;
                }
                CacheItem.Status status = cacheItem.status;
                if (connected && status == CacheItem.Status.QUEUED)
                {
                  if (item.isDownloadable() && !item.category.isLiveStream())
                    activity.audioCacheService.download(item.uri, false, false);
                } else if ((status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING)
                  && (!isCurrent || !isPlayingItem))
                {
                  activity.audioCacheService.setStatus(uri, CacheItem.Status.STOPPED);
                  changed = true;
                }
              }
              if (isCurrent && isPlayingItem)
              {
                // The current row's status follows the service: STREAMING or PLAYING while
                // playing, PAUSED while paused, and unchanged otherwise.
                if (activity.audioService.isPlaying())
                {
                  if (activity.audioService.isStreaming())
                  {
                    activity.audioCacheService.setStatus(uri, CacheItem.Status.STREAMING);
                    changed = true;
                  } else
                  {
                    activity.audioCacheService.setStatus(uri, CacheItem.Status.PLAYING);
                    changed = true;
                  }
                } else if (activity.audioService.isPaused())
                {
                  activity.audioCacheService.setStatus(uri, CacheItem.Status.PAUSED);
                  changed = true;
                }
              }
            }
          }
        } else
        {
          // Without a service only the downloaded flags are checked.
          int size = activity.playlist.size();
          changed = false;
          for (int index = 0; index < size && !isCancelled(); index++)
          {
            AudioItem item = activity.playlist.getItem(index);
            if (item != null)
            {
              String uri = item.uri;
              if (activity.audioCacheService.contains(uri) && activity.audioCacheService.getItem(uri).downloaded
                && !(storageAvailable && activity.isCachedFile(uri)))
              {
                activity.audioCacheService.setDownloaded(uri, false);
                changed = true;
              }
            }
          }
        }
      }
      return changed;
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
      Boolean result = (Boolean) obj;
      // The list is redrawn only when the task was not cancelled and something changed.
      if (!isCancelled() && result && activity.recyclerView != null)
      {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
    }
  }
}
