/*
 * Describes one playable track as public mutable fields plus a category, and derives from the uri
 * whether it is remote, downloadable or a bundled asset. isSame compares tracks by normalized uri
 * alone, while equals compares every field. The parcel writes the seven fields in a fixed order
 * that CREATOR reads back in the same order.
 */
package com.mivorio.dev137436.app222568;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The category tells a live stream, a remote file and a bundled asset
 * apart; asset uris are relative to the playlist's folder.
 */
public class AudioItem implements Parcelable {
  public enum Category {
    LIVE_STREAM, REMOTE_FILE, ASSET_FILE;

    public boolean isLiveStream() {
      return this == LIVE_STREAM;
    }
  }

  /**
   * One shared instance with public mutable fields, so a change to what empty() returns is seen by
   * every caller.
   */
  private static final AudioItem EMPTY = new AudioItem();

  public String title = "";
  public String description = "";
  public String artist = "";
  public String album = "";
  public String year = "";
  public String uri = "";
  public Category category = Category.ASSET_FILE;

  public AudioItem() {
  }

  public AudioItem(String uri, String title, String description, Category category) {
    this.uri = uri;
    this.title = title;
    this.description = description;
    this.category = category;
  }

  public static AudioItem empty() {
    return EMPTY;
  }

  /**
   * Two items are the same track when their uris match, ignoring case and a trailing slash.
   */
  public static boolean isSame(AudioItem a, AudioItem b) {
    // With either item or either uri null, only the very same object, or two nulls, counts as the
    // same track.
    if (a == null || b == null || a.uri == null || b.uri == null)
      return a == b;
    return normalizeUri(a.uri).equalsIgnoreCase(normalizeUri(b.uri));
  }

  public static String normalizeUri(String uri) {
    // The uri must not be null; every trailing slash goes, so "a//" becomes "a".
    String s = uri.trim();
    while (s.endsWith("/"))
      s = s.substring(0, s.length() - 1);
    return s;
  }

  public boolean isRemote() {
    return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
  }

  public boolean isDownloadable() {
    return isRemote() && !category.isLiveStream();
  }

  public boolean isAsset() {
    // A remote uri is never an asset, even with category ASSET_FILE, the default.
    return category == Category.ASSET_FILE && !isRemote();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof AudioItem))
      return false;
    AudioItem other = (AudioItem) o;
    return ObjectUtils.equal(uri, other.uri) && ObjectUtils.equal(title, other.title)
      && ObjectUtils.equal(description, other.description) && ObjectUtils.equal(artist, other.artist)
      && ObjectUtils.equal(album, other.album) && ObjectUtils.equal(year, other.year) && category == other.category;
  }

  @Override
  public int hashCode() {
    // Uses only fields that equals also compares, so equal items get equal hashes.
    return HashUtils.hash(17, new Object[] {uri, title, category});
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order here must match the reads in createFromParcel.
    out.writeString(title);
    out.writeString(description);
    out.writeString(artist);
    out.writeString(album);
    out.writeString(year);
    out.writeString(uri);
    out.writeString(category.name());
  }

  public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
    @Override
    public AudioItem createFromParcel(Parcel in) {
      AudioItem item = new AudioItem();
      item.title = in.readString();
      item.description = in.readString();
      item.artist = in.readString();
      item.album = in.readString();
      item.year = in.readString();
      item.uri = in.readString();
      // The category travels as its name, so an unknown name throws IllegalArgumentException.
      item.category = Category.valueOf(in.readString());
      return item;
    }

    @Override
    public AudioItem[] newArray(int size) {
      return new AudioItem[size];
    }
  };
}
