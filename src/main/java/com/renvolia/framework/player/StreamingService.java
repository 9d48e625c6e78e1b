/*
 * Drives one live stream for the app: a client binds, hands over the station and stream URL
 * through the binder's initStream, then calls startStreaming. The service then moves to BUFFERING,
 * shows its notification and prepares the audio; onPrepared moves it to PLAYING, and onCompletion
 * or onError bring it back to STOPPED. Every state change is reported to the application through
 * onLiveState, and notification actions are turned back into application calls.
 */
package com.renvolia.framework.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;

import com.renvolia.framework.model.Station;

/**
 * Plays the live stream. The app supplies a subclass in its own package; the notification's
 * buttons and the media-button receiver send it "<package>.action.PLAY", STOP, PREVIOUS and NEXT.
 */
public class StreamingService extends PlayerService {

    private static final int NOTIFICATION_ID = 1;

    private static AudioService.AudioLibrary audioLibrary = AudioService.AudioLibrary.EXO;

    private final StreamingServiceBinder binder = new StreamingServiceBinder();
    private String url;
    private String userAgent;
    private boolean playable;
    /**
     * Starts as STOPPED and changes only through setState; it decides whether updateNotification
     * redraws and whether stopStreaming reports a stop.
     */
    private StreamingApplication.PlayerState state = StreamingApplication.PlayerState.STOPPED;

    public static void setAudioLibrary(AudioService.AudioLibrary library) {
        audioLibrary = library;
    }

    public class StreamingServiceBinder extends Binder {

        public void setMediaButtons(MediaButtonConfig config) {
            StreamingService.this.setMediaButtons(config);
        }

        public void initNotification(Class mainCls, String appName, Bitmap image, boolean useNewBehaviour) {
            StreamingService.this.initNotification(mainCls, appName, image, useNewBehaviour);
        }

        /**
         * Only stores what startStreaming needs; nothing plays yet, and a false play makes the
         * later startStreaming do nothing.
         */
        public void initStream(Station station, String streamUrl, String agent, boolean play) {
            url = streamUrl;
            userAgent = agent;
            playable = play;
            // The station's name and description stay the notification's two text lines until
            // updateNotification replaces them.
            line1 = station.name;
            line2 = station.description;
        }

        public void startStreaming() {
            StreamingService.this.startStreaming();
        }

        public void stopStreaming() {
            StreamingService.this.stopStreaming();
        }

        /**
         * Null texts keep the current ones.
         */
        public void updateNotification(int iconResourceId, Bitmap image, String title, String description) {
            smallIconResourceId = iconResourceId;
            largeImage = image;
            if (title != null) {
                line1 = title;
            }
            if (description != null) {
                line2 = description;
            }
            // While stopped the notification is hidden, so new texts and images are only stored
            // and appear at the next start.
            if (state != StreamingApplication.PlayerState.STOPPED) {
                showNotification(false, true, false);
            }
        }

        public void updateRemoteControl(Bitmap image) {
            // Reads the current text lines, so calling updateNotification first gives the session
            // the same titles.
            session.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, line1)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, line2)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, image)
                    .build());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected int notificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    protected Class remoteControlClass() {
        return app().streamingRemoteControl;
    }

    @Override
    protected void onAction(String action) {
        // Only these four names are handled and any other is ignored; NEXT and PREVIOUS reach the
        // application as player states but leave this service's own state unchanged.
        if (action.equals("PLAY")) {
            app().startStreaming();
        } else if (action.equals("STOP")) {
            app().stopStreaming();
        } else if (action.equals("NEXT")) {
            app().onLiveState(StreamingApplication.PlayerState.NEXT);
        } else if (action.equals("PREVIOUS")) {
            app().onLiveState(StreamingApplication.PlayerState.PREVIOUS);
        }
    }

    /**
     * Every state change in this class goes through here, keeping the field and the application's
     * view in step.
     */
    private void setState(StreamingApplication.PlayerState newState) {
        state = newState;
        app().onLiveState(newState);
    }

    private void startStreaming() {
        // Without a URL from initStream, or when marked not playable, nothing happens: no state
        // change and no notification.
        if (url == null || !playable) {
            return;
        }
        // BUFFERING is set before audio.prepare so that onPrepared, which sets PLAYING, always
        // comes after it.
        setState(StreamingApplication.PlayerState.BUFFERING);
        showNotification(false, true, false);
        setRemoteControlActive(true);
        audio.prepare(this, url, userAgent);
    }

    private void stopStreaming() {
        // The teardown runs whatever the state, but STOPPED is reported to the application only
        // once.
        audio.release();
        setRemoteControlActive(false);
        hideNotification();
        if (state != StreamingApplication.PlayerState.STOPPED) {
            setState(StreamingApplication.PlayerState.STOPPED);
        }
    }

    @Override
    public void onPrepared() {
        audio.start();
        setState(StreamingApplication.PlayerState.PLAYING);
    }

    @Override
    public void onCompletion() {
        // An end of the live stream is handled as a failure: playback stops and the application
        // gets this message.
        onError("the stream ended");
    }

    @Override
    public void onError(String error) {
        // Stopping first means the application already sees STOPPED when onLiveError arrives.
        stopStreaming();
        app().onLiveError(error);
    }

    /**
     * Buffering progress is not shown; the state stays BUFFERING until onPrepared.
     */
    @Override
    public void onBufferingUpdate(int percent) {
    }
}
