/*
 * Fills the radio screen's track-info fields from a lookup result and the audio item, then
 * replaces dialog 3 with dialog 2 to show them.
 */
package com.mivorio.dev137436.app222568;

final class Radio56617TrackInfoCallback
    implements TrackInfoCallback {

    final Radio56617 radio;
    final AudioItem item;

    Radio56617TrackInfoCallback(Radio56617 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoState();
        radio.trackInfoTitle = item.title;
        // A null result keeps the item's title and description but leaves artist, album and year
        // empty.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.artist;
            radio.trackInfoAlbum = trackInfo.album;
            radio.trackInfoYear = trackInfo.year;
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.description;
        radio.refreshTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.prepareTrackInfoDialog();
        radio.showDialog(2);
    }
}
