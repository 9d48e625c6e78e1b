/*
 * Drives AudioService through one playlist. The binder stores the items and the start index, and
 * start prepares the current item. onPrepared seeks to the saved offset and begins a main-thread
 * task that reports position, duration and buffer percent every second. Completion saves the item
 * as fully played, then moves to the next one or stops after the last. Every state change goes to
 * the application through report. The active and paused flags decide which of start, pause/resume
 * and stop may run.
 */
package com.renvolia.framework.player;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;

/**
 * Plays an on-demand playlist, item after item, and reports its progress every second. The app
 * supplies a subclass in its own package; the notification's buttons and the media-button receiver
 * send it "<package>.action.PLAY", PAUSE_ONDEMAND (pause or resume), STOP, REWIND and FORWARD.
 */
public class OnDemandService extends PlayerService {

    private static final int NOTIFICATION_ID = 2;
    private static final int PROGRESS_INTERVAL_MS = 1000;

    private final OnDemandServiceBinder binder = new OnDemandServiceBinder();
    /**
     * Bound to the main looper, so progressTask always runs on the main thread.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private OnDemandItem[] playlist = new OnDemandItem[0];
    private int playlistIdx = 0;
    private int forwardSeekDuration = 30000;
    private int rewindSeekDuration = 30000;
    /**
     * The offset in ms that onPrepared seeks to before playing; 0 plays from the start.
     */
    private int startPosition = 0;
    private int bufferPercent = 0;
    private boolean active = false;
    private boolean paused = false;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once the player is inactive or the index is past the
            // playlist end.
            if (active && playlistIdx < playlist.length) {
                app().onOnDemandProgress(playlist[playlistIdx], audio.getPosition(), audio.getDuration(), bufferPercent);
                progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public class OnDemandServiceBinder extends Binder {

        public void setForwardSeekDuration(int ms) {
            forwardSeekDuration = ms;
        }

        public void setRewindSeekDuration(int ms) {
            rewindSeekDuration = ms;
        }

        public void setMediaButtons(MediaButtonConfig config) {
            OnDemandService.this.setMediaButtons(config);
        }

        public int getCurrentPlaylistIdx() {
            return playlistIdx;
        }

        public void initOnDemand(OnDemandItem[] items, int startIdx) {
            // The copy keeps later changes to the caller's array out of the playlist. startIdx is
            // taken as given, and start does nothing if it is past the end.
            playlist = items.clone();
            playlistIdx = startIdx;
        }

        public void start(int seekMs) {
            OnDemandService.this.start(seekMs);
        }

        public void pauseResume() {
            OnDemandService.this.pauseResume();
        }

        public void seek(int ms) {
            // Clamps the target into 0..duration. At 10000 ms, a 30000 ms rewind asks for -20000
            // and seeks to 0. On a 600000 ms item, 590000 plus 30000 seeks to 600000. Before
            // preparation the duration is 0 and AudioService ignores the seek.
            audio.seekTo(Math.max(0, Math.min(ms, audio.getDuration())));
        }

        public void stop() {
            OnDemandService.this.stop();
        }

        public boolean isActive() {
            return active;
        }

        public boolean isPaused() {
            return active && paused;
        }

        public int getPosition() {
            return audio.getPosition();
        }

        public int getDuration() {
            return audio.getDuration();
        }

        public void updateNotification(int iconResourceId, String imageUrl, String title, String description, String stationName) {
            smallIconResourceId = iconResourceId;
            line1 = title;
            line2 = description;
            subText = stationName;
            // While inactive the values are only stored. start later replaces line1 and line2 with
            // the item's own title and description but keeps the icon and subText.
            if (active) {
                showNotification(true, !paused, paused);
            }
        }

        public void updateRemoteControl(String imageUrl) {
            session.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, line1)
                    .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, imageUrl)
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
        return app().onDemandRemoteControl;
    }

    @Override
    protected void onAction(String action) {
        if (action.equals("PLAY")) {
            // PLAY only resumes a paused item; it never restarts a stopped playlist.
            if (active && paused) {
                pauseResume();
            }
        } else if (action.equals("PAUSE_ONDEMAND")) {
            pauseResume();
        } else if (action.equals("STOP")) {
            stop();
        } else if (action.equals("REWIND")) {
            binder.seek(audio.getPosition() - rewindSeekDuration);
        } else if (action.equals("FORWARD")) {
            binder.seek(audio.getPosition() + forwardSeekDuration);
        }
    }

    private void report(StreamingApplication.PlayerState state) {
        app().onOnDemandState(state, playlistIdx, playlistIdx < playlist.length ? playlist[playlistIdx] : null);
    }

    private void start(int seekMs) {
        if (playlistIdx >= playlist.length) {
            return;
        }
        if (mainClass == null) {
            // The notification is set up from the application's intro activity and name only while
            // mainClass is still unset.
            initNotification(app().introActivityClass, app().appName, null, app().useNewNotificationBehaviour);
        }
        active = true;
        paused = false;
        startPosition = seekMs;
        bufferPercent = 0;
        line1 = playlist[playlistIdx].title;
        line2 = playlist[playlistIdx].description;
        // report runs the application's listeners right away. If one of them stops the player,
        // active is false and the item is not prepared.
        report(StreamingApplication.PlayerState.BUFFERING);
        if (!active) {
            return;
        }
        showNotification(true, true, false);
        setRemoteControlActive(true);
        audio.prepare(this, playlist[playlistIdx].url, null);
    }

    private void pauseResume() {
        if (!active) {
            return;
        }
        if (paused) {
            paused = false;
            audio.start();
            progressHandler.post(progressTask);
            report(StreamingApplication.PlayerState.PLAYING);
        } else {
            paused = true;
            audio.pause();
            // Runs once to store the paused position, then removes the repost that this run just
            // queued. The reverse order would leave the task running.
            progressTask.run();
            progressHandler.removeCallbacks(progressTask);
            report(StreamingApplication.PlayerState.PAUSED);
        }
        showNotification(true, !paused, paused);
    }

    private void stop() {
        if (!active) {
            return;
        }
        // The last position is stored while active is still true; after that, progressTask would
        // report nothing.
        progressTask.run();
        progressHandler.removeCallbacks(progressTask);
        active = false;
        paused = false;
        audio.release();
        setRemoteControlActive(false);
        hideNotification();
        report(StreamingApplication.PlayerState.STOPPED);
    }

    @Override
    public void onPrepared() {
        if (startPosition > 0) {
            audio.seekTo(startPosition);
        }
        audio.start();
        report(StreamingApplication.PlayerState.PLAYING);
        // Removing first keeps a single progress loop when the task is still queued from an
        // earlier item.
        progressHandler.removeCallbacks(progressTask);
        progressHandler.post(progressTask);
    }

    @Override
    public void onCompletion() {
        OnDemandItem finished = playlist[playlistIdx];
        int duration = audio.getDuration();
        // Saves the finished item with position equal to duration and buffer at 100, so its
        // progress reads 100 percent.
        app().onOnDemandProgress(finished, duration, duration, 100);
        if (playlistIdx + 1 < playlist.length) {
            playlistIdx++;
            report(StreamingApplication.PlayerState.NEXT);
            // NEXT is reported before start(0), which then reports BUFFERING for the new index.
            start(0);
        } else {
            stop();
        }
    }

    @Override
    public void onError(String error) {
        stop();
        app().onOnDemandError(error);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        bufferPercent = percent;
    }
}
