package com.mivorio.dev137436.app222568;

/**
 * Cache of downloaded audio files, one CacheItem per source URI. Setters create the entry when the
 * URI has none yet; getters of a missing entry return neutral values.
 */
public interface AudioCache {
	CacheItem getItem(String uri);

	void setProgress(String uri, int progress);

	boolean contains(String uri);

	boolean isDownloaded(String uri);

	CacheItem.Status getStatus(String uri);

	void setStatusWithProgress(String uri, int progress, CacheItem.Status status);

	/** Also tells the listener, on every call. */
	void setStatus(String uri, CacheItem.Status status);

	String getFilePath(String uri);

	String getFileName(String uri);

	/** A new path in the cache directory for the URI's file that no file and no entry uses yet. */
	String createFilePath(String uri);

	void setFilePath(String uri, String filePath);

	void setDownloaded(String uri, boolean downloaded);

	String getCacheDirectory();

	void setListener(StatusListener listener);

	interface StatusListener {
		void onStatusChanged(String uri, CacheItem.Status status);
	}
}
