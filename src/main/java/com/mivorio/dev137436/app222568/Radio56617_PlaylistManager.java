/*
 * Runs playlist work on the IntentService worker thread. LOAD reads a saved playlist file and
 * checks its age. EXPAND builds a fuller playlist from the current one plus four string-array
 * resources, and can then save it. SAVE writes the current playlist to a private file. Steps
 * record a PlaylistStatus both in a field and in shared preferences, which the static isLoading,
 * isBusy and isExpanding helpers read from any context. Results go out as broadcasts carrying the
 * filename or playlist id. A loaded or expanded playlist replaces the static currentPlaylist,
 * which EXPAND and SAVE read, so LOAD or setCurrentPlaylist must come first. CANCEL is caught in
 * onStartCommand on the main thread and sets volatile state that the worker checks.
 */
package com.mivorio.dev137436.app222568;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in a service on a separate handler thread.
 * <p/>
 */
public class Radio56617_PlaylistManager extends IntentService {
    /**
     * Shared by all instances. It is set after a successful LOAD or EXPAND, or by
     * setCurrentPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The file task in progress, kept so that onStartCommand and onDestroy can mark it CANCELLED
     * from the main thread.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    /**
     * The expansion in progress, kept so that a CANCEL or onDestroy can call cancel on it from the
     * main thread.
     */
    private volatile Playlist.Expander playlistExpander;
    /**
     * Mirror of the last value passed to setStatus. Broadcasts report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written by a CANCEL request on the main thread and read by the worker thread; volatile so
     * the write is seen there.
     */
    private volatile boolean cancelled;


    public Radio56617_PlaylistManager() {
        super("Radio56617_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a Playlist only when the load was neither cancelled nor FAILED and the file's
     * timestamp is recent enough. Otherwise it returns null, setting STALE, NOT_FOUND or
     * ERROR_LOADING where that is the reason. A cancelled or FAILED load leaves the status as the
     * caller set it.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistFile();
        try {
            // Taken before reading, so the time spent loading does not count toward the file's
            // age.
            long loadTime = System.currentTimeMillis();
            playlistFile.load(this, filename);
            if (playlistFile.isCancelled()) {
                playlist = null;
            } else if (playlistFile.state == Playlist.PlaylistFile.State.FAILED) {
                playlist = null;
            } else {
                long age = loadTime - playlistFile.timestamp;
                // A limit of zero or less turns the check off. A timestamp in the future gives a
                // negative age and also counts as stale. Example: loadTime 10,000 and timestamp
                // 4,000 give an age of 6,000, which is STALE under a limit of 5,000 and FRESH
                // under 6,000.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    playlist = null;
                } else {
                    playlist = new Playlist(playlistFile, this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException fnfe) {
            // A missing file is reported as NOT_FOUND rather than as an error. The caller still
            // broadcasts it as not loaded.
            playlist = null;
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            playlist = null;
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so callers outside this service instance see the worker's latest
     * setStatus. Returns UNKNOWN when nothing has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        PlaylistStatus status = defaultStatus;
        final SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", defaultStatus.name()));
        }
        return status;
    }

    /**
     * Supplies the playlist that EXPAND and SAVE read.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a buffered DataOutputStream to an app-private file of that name,
     * replacing earlier content, then broadcasts PLAYLIST_SAVED with the filename. A null
     * playlist, a null or empty filename, or an IOException while writing, flushing or closing
     * ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so that a CANCEL or onDestroy can see this task's state.
            playlistFile = new Playlist.PlaylistFile(playlist);
            try {
                playlistFile.state = Playlist.PlaylistFile.State.RUNNING;
                DataOutputStream out = null;
                try {
                    out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
                    playlistFile.write(out);
                    playlistFile.state = Playlist.PlaylistFile.State.FINISHED;
                } catch (IOException ioe) {
                    playlistFile.state = Playlist.PlaylistFile.State.FAILED;
                    // Rethrown so the outer catch sets ERROR_SAVING and broadcasts the error; the
                    // finally block still closes the stream first.
                    throw ioe;
                } finally {
                    if (out != null) {
                        // Flush before close so buffered bytes reach the file. A failure here
                        // also goes to the outer catch, even though state is already FINISHED,
                        // and the stream is closed all the same.
                        try {
                            out.flush();
                        } finally {
                            out.close();
                        }
                    }
                }
                // Reached only when write, flush and close all succeeded.
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedIntent);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the field and persists the name with commit, which writes synchronously, so a
     * getStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the current status name. The filename and playlist id extras
     * are added only when non-null, so receivers must treat them as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Busy means a save or an expansion is in progress; LOADING alone is not busy.
     */
    static boolean isBusy(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Marks an unfinished file task CANCELLED and cancels an unfinished expansion, so the worker's
     * checks see them as cancelled. A file task is left unmarked while the status is SAVING.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.state == Playlist.PlaylistFile.State.PENDING || playlistFile.state == Playlist.PlaylistFile.State.RUNNING) {
                    // Task was interrupted.
                    playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.state == Playlist.Expander.State.PENDING || playlistExpander.state == Playlist.Expander.State.RUNNING) {
                // Task was interrupted.
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time, dispatching on the action. A null intent or
     * an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.action.LOAD".equals(action)) {
                // Set before the extras are read, so isLoading is true for the whole task.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILENAME");
                // One day, used when the sender gives no limit.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                Playlist playlist = null;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation takes precedence over the load result, so a playlist read just
                    // before a CANCEL is dropped and currentPlaylist is kept.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedIntent);
                    } else {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Published before the broadcast so receivers can read it through
                        // getCurrentPlaylist. The status stays FRESH as loadPlaylist set it.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(loadedIntent);
                    }
                }
            } else if ("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Captured before expansion so that error broadcasts still name the playlist being
                // expanded.
                String currentPlaylistId = null;
                if (currentPlaylist != null) {
                    currentPlaylistId = currentPlaylist.id;
                    // Each resource id defaults to 0 when its extra is missing.
                    int filesResourceId = intent.getIntExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceId = intent.getIntExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // An empty filename turns saving off. A null filename still reads the flag,
                    // and savePlaylist then reports ERROR_SAVING.
                    if ("".equals(filename)) {
                        saveAfterExpanding = false;
                    } else {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                    } else if (currentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before the resource reads, so a CANCEL during
                            // expansion can reach it.
                            playlistExpander = new Playlist.Expander(currentPlaylist.id, currentPlaylist.name);
                            final String[] files = res.getStringArray(filesResourceId);
                            final String[] titles = res.getStringArray(titlesResourceId);
                            final String[] descriptions = res.getStringArray(descriptionsResourceId);
                            final String[] trackTypeNames = res.getStringArray(trackTypesResourceId);
                            // Playlist-wide fields are copied from the current playlist, while the
                            // four arrays supply per-track data.
                            playlistExpander.artist = currentPlaylist.artist;
                            playlistExpander.album = currentPlaylist.album;
                            playlistExpander.artwork = currentPlaylist.artwork;
                            playlistExpander.genre = currentPlaylist.genre;
                            playlist = playlistExpander
                                    .expand(files, titles, descriptions, trackTypeNames)
                                    .build();
                        }
                    }
                    // Cancellation is checked first, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the current one before the broadcast and
                        // before any save.
                        currentPlaylist = playlist;
                        expandedIntent.putExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        sendBroadcast(expandedIntent);
                        // Saving runs within the same worker call, so the status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the id extra is
                    // left out because the id is null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
            } else if ("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.action.SAVE".equals(action)) {
                // A null current playlist or filename makes savePlaylist report ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev137436.app222568.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
     * worker is still inside onHandleIntent instead of waiting its turn. It sets the state the
     * worker reads, stops the service and still queues the intent, which the worker then ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev137436.app222568.Radio56617.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancellation for
                // tasks still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
