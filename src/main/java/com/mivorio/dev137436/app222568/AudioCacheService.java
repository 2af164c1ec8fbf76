/*
 * Keeps a map of audio downloads keyed by source URI and runs it as an Android service that turns
 * start intents into downloads, deletes, and saves or loads of the cache file. The actual work
 * goes to the FileDownloader, AudioCacheSaver and AudioCacheLoader services through startService.
 * Their replies come back as broadcasts to three inner receivers registered in onCreate, which
 * update the map and resend AudioCache events limited to this app's package. Status changes in the
 * map go both to a STATUS_CHANGE broadcast and to one optional outside listener. The pending save
 * and load file names keep repeat requests for the same file from starting again while one is in
 * flight, and a load of a file still being saved waits in a queue until the save reports back.
 */
package com.mivorio.dev137436.app222568;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
	private final Handler handler = new Handler();
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	/**
	 * True from startSaving until the saver reports SAVED, CANCELLED or ERROR for the pending file
	 * name; startLoading reads it to hold back a load of that same file.
	 */
	private boolean saving;
	/**
	 * Name of the file whose save is in flight, or "" when none is; replies naming any other file
	 * are ignored, and a second save request for this name is dropped.
	 */
	private String pendingSaveFileName;
	private AudioCacheLoaderReceiver loaderReceiver;
    private boolean loading;
    /**
     * Name of the file whose load is in flight, or "" when none is; only a loader reply with this
     * name is acted on.
     */
    private String pendingLoadFileName;
    /**
     * Set to null by onDestroy and replaced by a parceled copy when a load finishes, so every
     * accessor below checks it for null first.
     */
    AudioCache cache = new AudioCacheMap();
	private StatusListener listener;
	/**
	 * Last file successfully loaded into the cache; onDestroy saves the map back to this name, and
	 * nothing is saved there while it is still "".
	 */
	String loadedFileName = "";
	/**
	 * File name of a load held back because a save of the same file was running; the saver
	 * receiver starts it once that save ends in any way.
	 */
	String queuedLoadFileName = "";
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning true from onUnbind below makes Android call onRebind instead of onBind for
		// later clients that bind again.
		return new ServiceBinder<AudioCacheService>(this);
	}
	
	@Override
	public void onCreate() {
		// Replaces a missing map or the shared AudioCacheMap.EMPTY instance, so the listener is
		// never attached to that shared object.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		
		// Every status change is sent out as an app broadcast and also passed to the listener set
		// through setListener, if there is one.
		cache.setListener(new AudioCache.StatusListener() {
			@Override
			public void onStatusChanged(String sourceUri, CacheItem.Status status) {
				broadcastStatusChange(sourceUri, status);
				
				if (listener != null) {
					listener.onStatusChanged(sourceUri, status);
				}
			}
		});
		
		IntentFilter filter;
		
		// The null checks keep a second onCreate on the same instance from registering a receiver
		// twice; each block also resets its pending state.
		if (downloaderReceiver == null) {
			// Replies from FileDownloader; the same four actions are handled in
			// FileDownloaderReceiver.
			filter = new IntentFilter("com.mivorio.dev137436.app222568.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev137436.app222568.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev137436.app222568.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev137436.app222568.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver();
			registerAppReceiver(downloaderReceiver, filter);
		}

		if (saverReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev137436.app222568.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev137436.app222568.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev137436.app222568.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver();
			registerAppReceiver(saverReceiver, filter);
			saving = false;
			pendingSaveFileName = "";
		}

		if (loaderReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev137436.app222568.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev137436.app222568.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev137436.app222568.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver();
			registerAppReceiver(loaderReceiver, filter);
			loading = false;
			pendingLoadFileName = "";
		}
	}
	
	@Override
	public void onDestroy() {
		// Receivers are unregistered and their pending names cleared before saving, so the
		// startSaving call below is not skipped as a duplicate of a save still pending.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			pendingSaveFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			pendingLoadFileName = "";
		}
		
		// Saves the current map back to the file it was loaded from; when nothing was loaded,
		// loadedFileName is "" and startSaving does nothing.
		startSaving(loadedFileName);
		
		if (cache != null) {
			// The listener is detached before the reference is dropped, because a parceled map
			// sent to the saver may still be in use.
			cache.setListener(null);
		}
		
		cache = null;
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is not checked for null; with START_NOT_STICKY, the system does not restart
		// the service with a null intent after a kill.
		String action = intent.getAction();

		if (action.equals("com.mivorio.dev137436.app222568.AudioCache.action.START")) {
			
		} else if (action.equals("com.mivorio.dev137436.app222568.AudioCache.action.SAVE_CACHE")) {
			// A missing or empty FILENAME extra falls back to the package-named default file, so
			// SAVE_CACHE and LOAD_CACHE without extras use the same file.
			String fileName = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.mivorio.dev137436.app222568_cache.dat";
			}
			startSaving(fileName);
			
		} else if (action.equals("com.mivorio.dev137436.app222568.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.mivorio.dev137436.app222568_cache.dat";
			}
			startLoading(fileName);
			
		} else if (action.equals("com.mivorio.dev137436.app222568.AudioCache.action.SET_ITEM")) {
			
			
		} else if (action.equals("com.mivorio.dev137436.app222568.AudioCache.action.DOWNLOAD")) {
			String uri = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev137436.app222568.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137436.app222568.extra.AUTOPLAY", false);
			// Both boolean extras default to false when absent; the return value of download is
			// not used here.
			download(uri, overwrite, autoplay);

		} else if (action.equals("com.mivorio.dev137436.app222568.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FROM_URI");
			deleteCachedFile(uri);
			
		}

		return START_NOT_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}	

	@Override
	public final CacheItem getItem(String uri) {
		// Each accessor below delegates to the map and returns a neutral value (empty item, false,
		// NONE or "") once onDestroy has set the cache to null.
		if (cache != null) {
			return cache.getItem(uri);
		}
		return CacheItem.empty();
	}

	@Override
	public final void setProgress(String uri, int progress) {
		if (cache != null) {
			cache.setProgress(uri, progress);
		}
	}

	@Override
	public final boolean contains(String uri) {
		if (cache != null) {
			return cache.contains(uri);
		}
		return false;
	}

	@Override
	public final boolean isDownloaded(String uri) {
		if (cache != null) {
			return cache.isDownloaded(uri);
		}
		return false;
	}

	@Override
	public final CacheItem.Status getStatus(String uri) {
		if (cache != null) {
			return cache.getStatus(uri);
		}
		return CacheItem.Status.NONE;
	}
	
	@Override
	public final void setStatusWithProgress(String uri, int progress, CacheItem.Status status) {
		if (cache != null) {
			cache.setStatusWithProgress(uri, progress, status);
		}
	}

	@Override
	public final void setStatus(String uri, CacheItem.Status status) {
		if (cache != null) {
			cache.setStatus(uri, status);
		}
	}

	@Override
	public final String getFilePath(String uri) {
		if (cache != null) {
			return cache.getFilePath(uri);
		}
		return "";
	}

	@Override
	public final String getFileName(String uri) {
		if (cache != null) {
			return cache.getFileName(uri);
		}
		return "";
	}

	@Override
	public final String createFilePath(String uri) {
		if (cache != null) {
			return cache.createFilePath(uri);
		}
		return "";
	}

	@Override
	public final void setFilePath(String uri, String filePath) {
		if (cache != null) {
			cache.setFilePath(uri, filePath);
		}
	}

	@Override
	public final void setDownloaded(String uri, boolean result) {
		if (cache != null) {
			cache.setDownloaded(uri, result);
		}
	}

	@Override
	public final String getCacheDirectory() {
		if (cache != null) {
			return cache.getCacheDirectory();
		}
		return "";
	}
	
	@Override
	public final void setListener(StatusListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true when the file is already cached and present on disk, or when a download was
	 * started; returns false for a null cache, a null or empty URI, or no connection.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay) {
		if (cache != null && uri != null && uri.length() > 0) {

			// An entry marked downloaded whose file is gone from disk falls through and is
			// downloaded again instead of being reported as cached.
			if (!overwrite && cache.isDownloaded(uri)) {
				String toFilePath = cache.getFilePath(uri);
				
				// make sure the file really exists
				if ((new File(toFilePath)).exists()) {
					cache.setStatus(uri, CacheItem.Status.READY);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev137436.app222568.AudioCache.broadcast.ALREADY_IN_CACHE");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", uri);
					broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.TO_PATH", toFilePath);
					broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.AUTOPLAY", autoplay);
					sendAppBroadcast(broadcastIntent);
					return true;
				}
			}
			
			if (ConnectivityChecker.isConnected()) {
				// The status is set to QUEUED before FileDownloader starts; its DOWNLOADING and
				// DOWNLOADED broadcasts then move the entry on through the receiver below.
				cache.setStatus(uri, CacheItem.Status.QUEUED);
				(new File(cache.getCacheDirectory())).mkdirs();
				String temp = cache.createFilePath(uri);
				cache.setFilePath(uri, temp);

				Intent downloader = new Intent(this, FileDownloader.class);
				downloader.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", uri);
				downloader.putExtra("com.mivorio.dev137436.app222568.extra.TO_PATH", cache.getFilePath(uri));
				downloader.putExtra("com.mivorio.dev137436.app222568.extra.ACCEPT_HEADER", "audio/*");
				downloader.putExtra("com.mivorio.dev137436.app222568.extra.AUTOPLAY", autoplay);
				// Overwrite is always passed as false to the downloader, whatever the caller asked
				// for; the overwrite flag only decides whether the cached copy is skipped above.
				downloader.putExtra("com.mivorio.dev137436.app222568.extra.OVERWRITE", false);
				
				// we don't want to actually save html from web pages, we want media files
				ArrayList<String> forbiddenMimeTypes = new ArrayList<String>();
				forbiddenMimeTypes.add("text/html");
				downloader.putStringArrayListExtra("com.mivorio.dev137436.app222568.extra.UNACCEPTABLE_MIME_TYPES", forbiddenMimeTypes);
				
				startService(downloader);

				return true;
			}
		}
		
		return false;
	}
	
	public final boolean deleteCachedFile(String uri) {
		// All five conditions must hold, including a network connection, or nothing changes and
		// false is returned.
		if (cache != null && uri != null && uri.length() > 0 && ConnectivityChecker.isConnected() && cache.isDownloaded(uri)) {
			final String filePath = cache.getFilePath(uri);
			
			// When the stored path is null or empty, nothing is deleted or changed, yet the method
			// still returns true.
			if (filePath != null && filePath.length() > 0) {

				if ((new File(filePath)).exists()) {

					// The delete runs on FileDeleteTask and the result comes back through the
					// callback, so the DELETED or ERROR broadcast arrives after this method has
					// returned true.
					new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
						@Override
						public void onResult(boolean success) {
							// The service's own calls, as onDestroy may have dropped the cache by now.
							if (success) {
								setDownloaded(uri, false);
								setStatus(uri, CacheItem.Status.READY);
								broadcastDeleted(uri, filePath);
							}
							else {
								broadcastError(uri, getString(R.string.unable_to_delete_file, filePath));
							}
						}
					}).execute(filePath);
				} else {
					
					// delete was unnecessary - set this downloaded file as not-downloaded
					cache.setDownloaded(uri, false);
					// A file already gone is handled at once with no broadcast, unlike the DELETED
					// broadcast sent after a real delete.
					cache.setStatus(uri, CacheItem.Status.READY);
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	final void broadcastStatusChange(String uri, CacheItem.Status status) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev137436.app222568.AudioCache.broadcast.STATUS_CHANGE");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status goes out as the enum's name string, so receivers have to map it back with
		// CacheItem.Status.valueOf.
		broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.STATUS", status.name());
		broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.FILE", uri);
		sendAppBroadcast(broadcastIntent);
	}

	final void broadcastCancelled(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev137436.app222568.AudioCache.broadcast.CANCELLED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.FILENAME", fileName);
		sendAppBroadcast(broadcastIntent);
	}
	
	final void broadcastError() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev137436.app222568.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Used when no URI is known, such as saver and loader failures; FILE is then "", and no
		// ERROR_MESSAGE extra is set.
		broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.FILE", "");
		sendAppBroadcast(broadcastIntent);
	}
	
	final void broadcastError(String fromUri, String errorMessage) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev137436.app222568.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.ERROR_MESSAGE", errorMessage);
		broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.FILE", fromUri);
		sendAppBroadcast(broadcastIntent);
	}
	

	final void broadcastDeleted(String fromUri, String filePath) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev137436.app222568.AudioCache.broadcast.DELETED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.TO_PATH", filePath);
		sendAppBroadcast(broadcastIntent);
	}

	private void sendAppBroadcast(Intent intent) {
		// Setting the package limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 on, RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching
		// these receivers; older versions register without that flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}


	final void startSaving(String fileName) {
		// A save of the file already being saved is dropped, so two SAVE_CACHE intents for the
		// same name start only one AudioCacheSaver.
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(pendingSaveFileName)) {
			Intent saver = new Intent(this, AudioCacheSaver.class);
			// The map is sent as a parcelable extra, so the cast assumes cache is an
			// AudioCacheMap, which holds for the values this class assigns.
			saver.putExtra("com.mivorio.dev137436.app222568.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			saver.putExtra("com.mivorio.dev137436.app222568.extra.FILENAME", fileName);
			saving = true;
			pendingSaveFileName = fileName;
			startService(saver);
		}
	}
	
	final void startLoading(String fileName) {
		// The same guard as startSaving: a second load request for the file already loading is
		// ignored.
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(pendingLoadFileName)) {
			// A load of the file being saved waits for the save to end.
			if (saving && fileName.equals(pendingSaveFileName)) {
				queuedLoadFileName = fileName;
				return;
			}
			Intent loader = new Intent(this, AudioCacheLoader.class);
			loader.putExtra("com.mivorio.dev137436.app222568.extra.FILENAME", fileName);
			loading = true;
			pendingLoadFileName = fileName;
			startService(loader);

			// Clears the queue when this call is the queued load being released by the saver
			// receiver.
			if (fileName.equals(queuedLoadFileName)) {
				queuedLoadFileName = "";
			}
		}
	}
	
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev137436.app222568.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FROM_URI");

				// Broadcasts for URIs the map does not hold are ignored, so downloads started
				// elsewhere do not add entries here.
				if (fromUri != null && fromUri.length() > 0 && cache.contains(fromUri)) {
					String toPath = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.TO_PATH");

					cache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev137436.app222568.AudioCache.broadcast.DOWNLOADING");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", fromUri);
					broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.TO_PATH", toPath);
					sendAppBroadcast(broadcastIntent);
				}
			}

			// This chain starts a new if rather than an else-if, but the actions differ, so at
			// most one branch runs for any intent.
			if ("com.mivorio.dev137436.app222568.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0 && cache.contains(fromUri)) {
					String toPath = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.TO_PATH");
					// The downloaded flag is set before the DOWNLOADED status, so a listener woken
					// by the status change already sees isDownloaded as true.
					cache.setDownloaded(fromUri, true);
					cache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137436.app222568.extra.AUTOPLAY", false);

					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev137436.app222568.AudioCache.broadcast.DOWNLOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.FROM_URI", fromUri);
					broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.TO_PATH", toPath);
					broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.AUTOPLAY", autoplay);
					sendAppBroadcast(broadcastIntent);
				}
			} else if ("com.mivorio.dev137436.app222568.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0 && cache.contains(fromUri)) {
					cache.setStatus(fromUri, CacheItem.Status.CANCELLED);
				}
			} else if ("com.mivorio.dev137436.app222568.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0 && cache.contains(fromUri)) {
					cache.setStatus(fromUri, CacheItem.Status.ERROR);
					
					String errorMsg = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.ERROR_MESSAGE");
					// A message from the downloader is passed on with the URI; without one, the
					// generic error goes out with an empty FILE and no message.
					if (errorMsg != null && errorMsg.length() > 0) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev137436.app222568.AudioCache.broadcast.ERROR");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.ERROR_MESSAGE", errorMsg);
						broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.FILE", fromUri);
						sendAppBroadcast(broadcastIntent);
					}
					else {
						broadcastError();
					}
				}
			}
		}
	}

	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev137436.app222568.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FILENAME");

				// Only the reply for the pending file counts; a late reply for an earlier name
				// leaves the saving state untouched.
				if (fileName != null && fileName.equals(pendingSaveFileName)) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev137436.app222568.AudioCache.broadcast.SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.FILENAME", fileName);
					sendAppBroadcast(broadcastIntent);
					saving = false;
					pendingSaveFileName = "";
					
					// Any load held back by startLoading runs now that the save is over; the same
					// release follows the CANCELLED and ERROR replies below.
					if (queuedLoadFileName != null && queuedLoadFileName.length() > 0) {
						startLoading(queuedLoadFileName);
						queuedLoadFileName = "";
					}
				}
			} else if ("com.mivorio.dev137436.app222568.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FILENAME");

				if (fileName != null && fileName.equals(pendingSaveFileName)) {
					broadcastCancelled(fileName);

					saving = false;
					pendingSaveFileName = "";
					
					if (queuedLoadFileName != null && queuedLoadFileName.length() > 0) {
						startLoading(queuedLoadFileName);
						queuedLoadFileName = "";
					}
				}
			} else if ("com.mivorio.dev137436.app222568.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FILENAME");

				if (fileName != null && fileName.equals(pendingSaveFileName)) {
					broadcastError();
					saving = false;
					pendingSaveFileName = "";

					if (queuedLoadFileName != null && queuedLoadFileName.length() > 0) {
						startLoading(queuedLoadFileName);
						queuedLoadFileName = "";
					}
				}
			}
		}
	}
	
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev137436.app222568.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FILENAME");

				// A stale reply for a file no longer pending is dropped, so it cannot replace the
				// current map.
				if (fileName != null && fileName.equals(pendingLoadFileName)) {
					loadedFileName = fileName;
					// The whole map is replaced by the one parceled from the loader, dropping any
					// entries changed in memory since the load began.
					cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev137436.app222568.extra.AUDIO_CACHE");

					if (fileName.equals(queuedLoadFileName)) {
						queuedLoadFileName = "";
					}
					
					// The listener attached in onCreate belongs to the replaced map, so the new
					// one needs its own, or status broadcasts would stop.
					cache.setListener(new AudioCache.StatusListener() {
						@Override
						public void onStatusChanged(String sourceUri, CacheItem.Status status) {
							broadcastStatusChange(sourceUri, status);
							
							if (listener != null) {
								listener.onStatusChanged(sourceUri, status);
							}
						}
					});
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev137436.app222568.AudioCache.broadcast.LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev137436.app222568.extra.FILENAME", fileName);
					sendAppBroadcast(broadcastIntent);
					loading = false;
					pendingLoadFileName = "";
				}
			} else if ("com.mivorio.dev137436.app222568.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FILENAME");

				if (fileName != null && fileName.equals(pendingLoadFileName)) {
					broadcastCancelled(fileName);
					// A cancelled or failed load leaves the current map and loadedFileName as they
					// were; only the pending state is cleared.
					loading = false;
					pendingLoadFileName = "";
				}
			} else if ("com.mivorio.dev137436.app222568.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev137436.app222568.extra.FILENAME");

				if (fileName != null && fileName.equals(pendingLoadFileName)) {
					broadcastError();
					loading = false;
					pendingLoadFileName = "";
				}
			}
		}
	}
}
