/*
 * Ties one AudioItem to the Radio56617 screen as a MetadataFetcher callback. A status page (null
 * when it is not a Metadata) is shown with that item, and only a failure's html is passed on.
 */
package com.mivorio.dev137436.app222568;

final class Radio56617MetadataCallback
    implements MetadataFetcher.Callback {

    final Radio56617 radio;
    final AudioItem item;

    Radio56617MetadataCallback(Radio56617 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        radio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onFailure(String html, int statusCode) {
        // Only codes -3 and -1 keep the string, as lastTrackInfoHtml. Other codes are ignored.
        switch (statusCode) {

            case -3:
            case -1: {
                radio.lastTrackInfoHtml = html;
                break;
            }
        }
    }
}
