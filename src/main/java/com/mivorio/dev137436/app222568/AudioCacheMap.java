/*
 * Keeps every cache entry in one HashMap keyed by source URI. The per-URI setters go through
 * item(), which creates a missing entry, while the getters go through getItem(), which hands back
 * a fresh empty CacheItem without storing it. write() and read() define one binary layout, used
 * both for AudioCacheSaver's file and for the parcel. setStatus is the one place the listener
 * hears of a change.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * AudioCache kept in a map keyed by source URI. Files go to the app's cache folder. The listener is
 * not part of the parcel or of the saved file.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
	/** Stands for "no cache"; AudioCacheService replaces it with a new map. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private StatusListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Creating the entry here lets setters work on a URI never seen before; e.g. setProgress("x",
	 * 5) on an empty map leaves one entry with status NONE, an empty file path and progress 5.
	 */
	private CacheItem item(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String uri) {
		// A missing URI yields a new CacheItem that is not put in the map, so changing the
		// returned object leaves the cache as it was and contains() stays false.
		CacheItem item = items.get(uri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public void setProgress(String uri, int progress) {
		item(uri).progress = progress;
	}

	@Override
	public boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public boolean isDownloaded(String uri) {
		return getItem(uri).downloaded;
	}

	@Override
	public CacheItem.Status getStatus(String uri) {
		return getItem(uri).status;
	}

	@Override
	public void setStatusWithProgress(String uri, int progress, CacheItem.Status status) {
		// Progress is stored before setStatus runs, so a listener that reads the entry already
		// sees the new progress.
		item(uri).progress = progress;
		setStatus(uri, status);
	}

	@Override
	public void setStatus(String uri, CacheItem.Status status) {
		item(uri).status = status;
		if (listener != null) {
			listener.onStatusChanged(uri, status);
		}
	}

	@Override
	public String getFilePath(String uri) {
		return getItem(uri).filePath;
	}

	@Override
	public String getFileName(String uri) {
		return new File(getFilePath(uri)).getName();
	}

	@Override
	public String createFilePath(String uri) {
		// A fresh path, so that a new download (OVERWRITE) never finds an older file in its place,
		// and two URIs with the same file name do not share one file.
		String name = URLUtil.guessFileName(uri, null, null);
		// With guessFileName giving "song.mp3", base is "song" and extension ".mp3"; a name whose
		// only dot comes first, like ".mp3", counts as having no extension because dot must be
		// above 0.
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String extension = dot > 0 ? name.substring(dot) : "";
		File file = new File(getCacheDirectory(), name);
		// Tries song.mp3, then song-1.mp3, song-2.mp3 and so on until a path exists neither on
		// disk nor as any entry's file path.
		for (int n = 1; file.exists() || isUsed(file.getAbsolutePath()); n++) {
			file = new File(getCacheDirectory(), base + "-" + n + extension);
		}
		return file.getAbsolutePath();
	}

	private boolean isUsed(String path) {
		// Scans every entry, the URI's own included, so a path the URI already holds also counts
		// as used.
		for (CacheItem item : items.values()) {
			if (path.equals(item.filePath)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setFilePath(String uri, String filePath) {
		item(uri).filePath = filePath;
	}

	@Override
	public void setDownloaded(String uri, boolean downloaded) {
		item(uri).downloaded = downloaded;
	}

	@Override
	public String getCacheDirectory() {
		Context context = ConnectivityChecker.appContext();
		// Gives the empty string when ConnectivityChecker finds no Application.
		return context != null ? context.getCacheDir().getAbsolutePath() : "";
	}

	@Override
	public void setListener(StatusListener listener) {
		this.listener = listener;
	}

	/** Writes the entries to AudioCacheSaver's file. */
	void write(DataOutputStream out) throws IOException {
		// The count comes first so read() knows how many records follow; each record is key, file
		// path, downloaded, status name and progress, and read() must keep that order.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.filePath);
			out.writeBoolean(item.downloaded);
			out.writeUTF(item.status.name());
			out.writeInt(item.progress);
		}
	}

	/** Reads what write() wrote. */
	static AudioCacheMap read(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		for (int n = in.readInt(); n > 0; n--) {
			// Entries go through item(), so a key that appears twice ends as one entry holding the
			// later values.
			CacheItem item = map.item(in.readUTF());
			item.filePath = in.readUTF();
			item.downloaded = in.readBoolean();
			// Renaming a Status constant makes older saved files fail here with
			// IllegalArgumentException rather than IOException.
			item.status = CacheItem.Status.valueOf(in.readUTF());
			item.progress = in.readInt();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** The parcel carries the saved file's bytes, so both take one format. */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// The stream is in memory, so the IOException branch is only there for the signature
			// of write().
			write(new DataOutputStream(bytes));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		out.writeByteArray(bytes.toByteArray());
	}

	public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				// The copy starts without a listener, since none is carried in the bytes.
				return read(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
