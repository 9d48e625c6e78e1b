/*
 * Wraps a new MediaPlayer on each prepare call. prepare discards any previous player and loads the
 * URL asynchronously. onPrepared sets the prepared flag, which start, pause, seekTo, getPosition
 * and getDuration check before touching the player. onError releases the player. Callbacks from a
 * player that has been replaced are dropped, so the Listener hears only about the current URL.
 */
package com.renvolia.framework.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.HashMap;

/**
 * The audio engine both player services play through: one android.media.MediaPlayer at a time,
 * whatever AudioLibrary is chosen, reporting back to a Listener on the thread that prepared it.
 */
public class AudioService implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    public enum AudioLibrary {
        EXO
    }

    public interface Listener {
        void onPrepared();

        void onCompletion();

        void onError(String error);

        void onBufferingUpdate(int percent);
    }

    private final Listener listener;
    private MediaPlayer player;
    private boolean prepared;

    public AudioService(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts loading the URL; the listener hears onPrepared or onError.
     */
    public void prepare(Context context, String url, String userAgent) {
        // Releasing first means a late callback from the old player fails the mp == player checks.
        release();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        // Headers go with the request only when a user agent is given; an empty map sends none.
        HashMap<String, String> headers = new HashMap<String, String>();
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        try {
            player.setDataSource(context, Uri.parse(url), headers);
            player.prepareAsync();
        } catch (Exception e) {
            release();
            // A null exception message is passed on as the text "null".
            listener.onError(String.valueOf(e.getMessage()));
        }
    }

    public void start() {
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        }
    }

    public int getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // MediaPlayer reports -1 when the duration is unknown, as for a live stream, and that
        // becomes 0.
        return prepared ? Math.max(player.getDuration(), 0) : 0;
    }

    public void release() {
        prepared = false;
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == player) {
            prepared = true;
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == player) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            release();
            listener.onError("MediaPlayer error " + what + "/" + extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == player) {
            listener.onBufferingUpdate(percent);
        }
    }
}
