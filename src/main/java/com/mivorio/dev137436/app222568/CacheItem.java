package com.mivorio.dev137436.app222568;

/**
 * One entry of an AudioCache: the file it downloads to, whether that file is complete, and the
 * entry's current status.
 */
public class CacheItem {
	public enum Status {
		NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
	}

	public boolean downloaded;
	public Status status = Status.NONE;
	int progress;
	String filePath = "";

	/** A new entry with no file, not downloaded, status NONE. */
	public static CacheItem empty() {
		return new CacheItem();
	}
}
