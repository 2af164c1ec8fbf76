package com.mivorio.dev137436.app222568;

/**
 * Element type of TrackList. TrackList compares, hashes and prints its elements and nothing more,
 * so Object's equals, hashCode and toString are all a Track needs.
 */
public class Track {
}
