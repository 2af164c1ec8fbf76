/*
 * Declares the two controls a playback controller offers: stopping, and pausing or resuming.
 */
package com.mivorio.dev137436.app222568;

public interface PlaybackControl {
    public void stop();
    public void setPaused(boolean paused);
}
