/*
 * Shows track info for an item with no tags: removes dialog 3, clears the radio's track-info
 * state, fills only the item's title and description, then shows dialog 2.
 */
package com.mivorio.dev137436.app222568;

final class Radio56617UntaggedTrackInfo
    implements Runnable {

    final Radio56617 radio;
    final AudioItem item;

    Radio56617UntaggedTrackInfo(Radio56617 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.clearTrackInfoState();
        radio.prepareTrackInfoDialog();
        radio.trackInfoTitle = item.title;
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.description;
        radio.refreshTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
