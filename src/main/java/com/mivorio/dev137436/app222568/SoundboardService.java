/*
 * An AudioService for short soundboard clips, started by intents whose action strings map to
 * playback calls. onStartCommand sends each known action to the matching base method, and the
 * get*Action methods return the same strings. It plays on the system stream, asks for transient
 * audio focus, and restarts a clip from zero when PLAY arrives while one is already playing.
 * onPrepared marks the state Playing and shows a notification with the track title.
 */
package com.mivorio.dev137436.app222568;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients receive a ServiceBinder wrapped around this service instance.
        return new ServiceBinder<SoundboardService>(this);
    }

    /**
     * This and the following hooks have empty bodies and are final, so none of these events adds
     * behaviour in this service or its subclasses.
     */
    @Override
    protected final void onStart() {

    }

    @Override
    protected final void onResume() {

    }

    @Override
    protected final void onStop() {

    }

    @Override
    protected final void onComplete() {

    }

    @Override
    protected final void onTrackError(String trackTitle) {

    }

    @Override
    protected final void onPlaybackEvent(String trackTitle, long eventTime) {

    }

    /**
     * Override the base implementation to check for the media player supporting an explicit SEEK_TO
     * operation. If supported, check if the current playback state is Playing, and if so, force a
     * seek to position 0 to restart the audio.
     *
     * @param intent PLAY intent that created the playback request
     */
    @Override
    final void startPlayback(Intent intent) {
        // The null check comes before supports, so a missing player skips the seek and goes
        // straight to the base playback start.
        if (this.playbackState == PlaybackState.Playing && this.player != null && this.player.supports(PlaybackCommands.Command.SEEK_TO)) {
            this.player.seekTo(0);
        }
        super.startPlayback(intent);
    }

    @Override
    public final String getPlayAction() {
        // These action strings must match the ones onStartCommand compares against, or intents
        // built from them would be ignored.
        return "com.mivorio.dev137436.app222568.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev137436.app222568.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev137436.app222568.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev137436.app222568.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev137436.app222568.soundboard.action.REWIND";
    }

    @Override
    final int getStreamType() {
        // Clips play on the system stream instead of the music stream.
        return AudioManager.STREAM_SYSTEM;
    }

    @Override
    final int getFocusMode() {
        return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
    }

    @Override
    final void updateFocusState() {
        // Asks only while not Focused and only if a focus manager exists. The request uses the
        // may-duck mode, not getFocusMode's plain transient gain, and the state becomes Focused
        // only when the request returns true.
        if (this.focusState != FocusState.Focused && this.focusManager != null && this.focusManager.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
            this.focusState = FocusState.Focused;
        }
    }

    /**
     * Update the notification text and bring up the notification to indicate playback.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The state is set to Playing before the notification text is built and shown, giving text
        // such as "Title (playing label)".
        setPlaybackState(PlaybackState.Playing);
        setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        showNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or an action with no match does nothing. URL, PAUSE_IF_PLAYING and
        // PLAY_IF_PAUSED are handled here even though no getter returns those strings.
        if (intent != null) {

            String action = intent.getAction();

            if ("com.mivorio.dev137436.app222568.soundboard.action.PLAY".equals(action)) {
                startPlayback(intent);

            } else if ("com.mivorio.dev137436.app222568.soundboard.action.PAUSE".equals(action)) {
                pausePlayback(true);

            } else if ("com.mivorio.dev137436.app222568.soundboard.action.SKIP".equals(action)) {
                skipTrack();

            } else if ("com.mivorio.dev137436.app222568.soundboard.action.STOP".equals(action)) {
                stopPlayback();

            } else if ("com.mivorio.dev137436.app222568.soundboard.action.REWIND".equals(action)) {
                rewindTrack();

            } else if ("com.mivorio.dev137436.app222568.soundboard.action.URL".equals(action)) {
                startUrl(intent);

            } else if ("com.mivorio.dev137436.app222568.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();

            } else if ("com.mivorio.dev137436.app222568.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }

        // START_NOT_STICKY keeps the system from recreating this service after it is killed unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

}
