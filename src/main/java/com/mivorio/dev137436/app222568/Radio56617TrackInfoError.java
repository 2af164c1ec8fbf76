/*
 * Removes dialog 3 from the radio screen and shows a long toast that track info could not be
 * fetched.
 */
package com.mivorio.dev137436.app222568;

import android.widget.Toast;

final class Radio56617TrackInfoError
    implements Runnable {

    final Radio56617 radio;

    Radio56617TrackInfoError(Radio56617 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
