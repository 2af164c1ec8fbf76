/*
 * Declares no members; TrackList implements it, so it serves only as a type tag.
 */
package com.mivorio.dev137436.app222568;

public interface TrackMarker {
}
