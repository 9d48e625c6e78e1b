/*
 * Holds the application side of both players. Most player commands forward to the service binders
 * stored by bindPlayerServices and do nothing while a binder is missing. The services call back
 * through the package-private on* methods. These keep the last live and on-demand states and save
 * on-demand progress in the "OnDemandInfo" preferences. They pass each state change as an
 * AudioEvent to audioEventReceived and then to the registered listeners. Live states and errors
 * also go to the monitor, and on-demand ones to the single OnDemandServiceListener.
 */
package com.renvolia.framework.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renvolia.framework.model.Station;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live and on-demand player API of the application. Each player runs in its own service,
 * bound once the framework starts; the services report back here, and this class tells the
 * monitor (live), the on-demand listener, audioEventReceived and the registered AudioEventListeners.
 */
public class StreamingApplication extends Application implements Observer, AudioEventListener {

    /**
     * NEXT and PREVIOUS are passed on as events but are never kept as the current state.
     */
    public enum PlayerState {
        IDLE, BUFFERING, PLAYING, PAUSED, STOPPED, NEXT, PREVIOUS
    }

    public Handler handler;
    public AudioManager audioManager;
    public StreamingServiceMonitor monitor;

    public StreamingService.StreamingServiceBinder streamingServiceBinder;
    public OnDemandService.OnDemandServiceBinder onDemandServiceBinder;

    /**
     * Set by initOnDemand and by every on-demand report; it is null when the reported index is
     * past the playlist end.
     */
    public OnDemandItem currentOnDemand;
    public Class introActivityClass;
    public boolean useNewNotificationBehaviour = false;
    /**
     * Set by startStreaming and cleared by stopStreaming and onLiveError; the service's own states
     * do not change it.
     */
    public boolean playing = false;
    public String appName;

    protected Class streamingServiceClass;
    protected Class onDemandServiceClass;
    protected Class streamingRemoteControl;
    protected Class onDemandRemoteControl;

    private String streamParams;
    private String userAgent;
    private boolean highQualityStream;
    private int aacDecoderMetadataDelay;
    private int ffmpegDecoderMetadataDelay;
    /**
     * The last state each service reported; both are STOPPED until the first report.
     */
    private PlayerState liveState = PlayerState.STOPPED;
    private PlayerState onDemandState = PlayerState.STOPPED;
    private OnDemandServiceListener onDemandServiceListener;
    /**
     * Copy-on-write lets a listener add or remove listeners during dispatch without disturbing the
     * loop.
     */
    private final List<AudioEventListener> audioEventListeners = new CopyOnWriteArrayList<AudioEventListener>();

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        monitor = new StreamingServiceMonitor(this);
    }

    public void setStreamingService(Class serviceClass) {
        this.streamingServiceClass = serviceClass;
    }

    public void setOnDemandService(Class serviceClass) {
        this.onDemandServiceClass = serviceClass;
    }

    /**
     * The receiver that gets the media buttons and the headphones being unplugged while live audio
     * plays.
     */
    public void setStreamingRemoteControl(Class receiverClass) {
        this.streamingRemoteControl = receiverClass;
    }

    public void setOnDemandRemoteControl(Class receiverClass) {
        this.onDemandRemoteControl = receiverClass;
    }

    public void setIntroActivityClass(Class activityClass) {
        this.introActivityClass = activityClass;
    }

    /**
     * Binds both player services; onBound runs once every service given has answered.
     */
    protected void bindPlayerServices(final Runnable onBound) {
        final Class[] services = {streamingServiceClass, onDemandServiceClass};
        // A one-element array, so the connection callbacks can count down the same value.
        final int[] pending = {0};
        for (Class service : services) {
            if (service != null) {
                pending[0]++;
            }
        }
        // With neither service class set, onBound runs at once.
        if (pending[0] == 0) {
            onBound.run();
            return;
        }
        for (Class service : services) {
            if (service == null) {
                continue;
            }
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // The binder's type, not the service class, decides which field is filled.
                    if (binder instanceof StreamingService.StreamingServiceBinder) {
                        streamingServiceBinder = (StreamingService.StreamingServiceBinder) binder;
                    } else if (binder instanceof OnDemandService.OnDemandServiceBinder) {
                        onDemandServiceBinder = (OnDemandService.OnDemandServiceBinder) binder;
                    }
                    if (--pending[0] == 0) {
                        onBound.run();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // A failed bind counts as answered. With both classes set and one bind failing,
            // pending drops from 2 to 1, and onBound runs when the other service connects.
            if (!bindService(new Intent(this, service), connection, Context.BIND_AUTO_CREATE) && --pending[0] == 0) {
                onBound.run();
            }
        }
    }

    // Live stream

    public boolean isPlaying() {
        return playing;
    }

    public void startStreaming() {
        // playing and the monitor change even when the live service is not bound.
        playing = true;
        monitor.startMonitor();
        if (streamingServiceBinder != null) {
            // The notification settings are sent again before every start, so later changes to
            // appName or introActivityClass reach the notification.
            streamingServiceBinder.initNotification(introActivityClass, appName, null, useNewNotificationBehaviour);
            streamingServiceBinder.startStreaming();
        }
    }

    public void stopStreaming() {
        playing = false;
        if (streamingServiceBinder != null) {
            streamingServiceBinder.stopStreaming();
        }
    }

    public void initStream(String name, String description, String highQualityStreamUrl, String lowQualityStreamUrl, boolean useHQStream, boolean play) {
        initStream(new Station(name, description, highQualityStreamUrl, lowQualityStreamUrl, null, null, null), useHQStream, play);
    }

    /**
     * Sets the station the live player plays next, at high quality when asked for and the station
     * has such a stream. play false keeps startStreaming from playing it.
     */
    public void initStream(Station station, boolean useHQStream, boolean play) {
        // High quality is used only when asked for and the station has that URL. Otherwise the low
        // quality URL is used, which may be null.
        highQualityStream = useHQStream && station.highQualityStreamUrl != null;
        String url = highQualityStream ? station.highQualityStreamUrl : station.lowQualityStreamUrl;
        if (url != null && streamParams != null && !streamParams.isEmpty()) {
            // With params "a=1", a URL without a query gets "?a=1" appended, and one that already
            // contains "?" gets "&a=1".
            url += (url.contains("?") ? "&" : "?") + streamParams;
        }
        // Without a bound service the station is not kept, and only highQualityStream changes.
        if (streamingServiceBinder != null) {
            streamingServiceBinder.initStream(station, url, userAgent, play);
        }
    }

    /**
     * Query parameters added to the stream URL by the next initStream.
     */
    public void setStreamParams(String streamParams) {
        this.streamParams = streamParams;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUseNewNotificationBehaviour(boolean useNewNotificationBehaviour) {
        this.useNewNotificationBehaviour = useNewNotificationBehaviour;
    }

    public PlayerState getPlayerState() {
        return liveState;
    }

    /**
     * Whether the live stream last set up is the high quality one.
     */
    public boolean isHighQualityStream() {
        return highQualityStream;
    }

    /**
     * How far the decoder lags behind the stream's metadata, in ms.
     */
    public void setMetadataOffset(int aacDecoderMetadataDelay, int ffmpegDecoderMetadataDelay) {
        this.aacDecoderMetadataDelay = aacDecoderMetadataDelay;
        this.ffmpegDecoderMetadataDelay = ffmpegDecoderMetadataDelay;
    }

    /**
     * The time between a stream's metadata and the audio being heard, in ms: the AAC decoder's
     * delay, which the EXO library plays through.
     */
    public int getBufferTime() {
        return aacDecoderMetadataDelay;
    }

    public void updateStreamingNotification(int iconResourceId, Bitmap image, String title, String description, String url) {
        updateStreamingNotification(iconResourceId, image, title, description);
    }

    public void updateStreamingNotification(int iconResourceId, Bitmap image, String title, String description) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateNotification(iconResourceId, image, title, description);
        }
    }

    /**
     * Keeps the notification's texts.
     */
    public void updateStreamingNotification(int iconResourceId, Bitmap image) {
        updateStreamingNotification(iconResourceId, image, null, null);
    }

    public void updateStreamingRemoteControl(Bitmap image) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateRemoteControl(image);
        }
    }

    // On demand

    public void initOnDemand(String title, String description, String url) {
        initOnDemand(new OnDemandItem(title, description, url, null, null));
    }

    public void initOnDemand(OnDemandItem onDemandItem) {
        // A single item at index 0, set up but not played.
        initOnDemand(new OnDemandItem[]{onDemandItem}, 0, false);
    }

    /**
     * Sets the playlist and the item to play first; play false only prepares it for startOnDemand.
     */
    public void initOnDemand(OnDemandItem[] onDemandItems, int startIdx, boolean play) {
        // startIdx must be a valid index of onDemandItems. currentOnDemand is set even when the
        // service is not bound.
        currentOnDemand = onDemandItems[startIdx];
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.initOnDemand(onDemandItems, startIdx);
        }
        if (play) {
            startOnDemand(0);
        }
    }

    /**
     * Plays the current playlist item from seekMs; live audio stops first.
     */
    public void startOnDemand(int seekMs) {
        // This checks the playing flag, not liveState.
        if (playing) {
            stopStreaming();
        }
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.start(seekMs);
        }
    }

    public void stopOnDemand() {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.stop();
        }
    }

    public void pauseResumeOnDemand() {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.pauseResume();
        }
    }

    public void seekOnDemand(int ms) {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.seek(ms);
        }
    }

    /**
     * True from startOnDemand until the playlist stops, paused or not.
     */
    public boolean isOnDemandPlaying() {
        return onDemandServiceBinder != null && onDemandServiceBinder.isActive();
    }

    public boolean isOnDemandPaused() {
        return onDemandServiceBinder != null && onDemandServiceBinder.isPaused();
    }

    public PlayerState getOnDemandState() {
        return onDemandState;
    }

    public int getOnDemandPosition() {
        // Returns 0 while the service is not bound.
        return onDemandServiceBinder == null ? 0 : onDemandServiceBinder.getPosition();
    }

    public int getOnDemandDuration() {
        return onDemandServiceBinder == null ? 0 : onDemandServiceBinder.getDuration();
    }

    /**
     * The progress kept for an item's id (or URL), or null when it never played.
     */
    public OnDemandInfo getOnDemandInfo(String key) {
        // A null key reads as no record.
        String value = key == null ? null : onDemandInfoStore().getString(key, null);
        if (value == null) {
            return null;
        }
        // Stored as "position,duration,furthest" in ms. For example, "120000,600000,300000" gives
        // position 120000, duration 600000 and furthestPosition 300000. onOnDemandProgress writes
        // this form.
        String[] parts = value.split(",");
        OnDemandInfo info = new OnDemandInfo();
        info.position = Integer.parseInt(parts[0]);
        info.duration = Integer.parseInt(parts[1]);
        info.furthestPosition = Integer.parseInt(parts[2]);
        return info;
    }

    private SharedPreferences onDemandInfoStore() {
        return getSharedPreferences("OnDemandInfo", Context.MODE_PRIVATE);
    }

    /**
     * One listener at a time; null removes it.
     */
    public void setOnDemandServiceListener(OnDemandServiceListener listener) {
        this.onDemandServiceListener = listener;
    }

    public void updateOnDemandNotification(int iconResourceId, String imageUrl, String title, String description) {
        updateOnDemandNotification(iconResourceId, imageUrl, title, description, null);
    }

    public void updateOnDemandNotification(int iconResourceId, String imageUrl, String title, String description, String subText) {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateNotification(iconResourceId, imageUrl, title, description, subText);
        }
    }

    public void updateOnDemandRemoteControl(String imageUrl) {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.updateRemoteControl(imageUrl);
        }
    }

    public void addAudioEventListener(AudioEventListener listener) {
        // The contains check keeps a listener from being added twice, so it hears each event once.
        if (!audioEventListeners.contains(listener)) {
            audioEventListeners.add(listener);
        }
    }

    public void removeAudioEventListener(AudioEventListener listener) {
        audioEventListeners.remove(listener);
    }

    /**
     * The application's own view of every player event; the registered listeners are told apart
     * from this.
     */
    @Override
    public void audioEventReceived(AudioEvent event) {
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    // Reports from the services

    void onLiveState(PlayerState state) {
        // NEXT and PREVIOUS reach the listeners but leave liveState and the monitor unchanged.
        if (state != PlayerState.NEXT && state != PlayerState.PREVIOUS) {
            liveState = state;
            monitor.publish(state);
        }
        dispatch(new AudioEvent(AudioEvent.AudioType.LIVE, state));
    }

    void onLiveError(String error) {
        // Only the monitor hears the error; no AudioEvent is dispatched.
        playing = false;
        monitor.publish(new Exception(error));
    }

    void onOnDemandState(PlayerState state, int playlistIdx, OnDemandItem item) {
        currentOnDemand = item;
        // Read once, so a listener removed on another thread between the check and the call is
        // never called as null.
        OnDemandServiceListener listener = onDemandServiceListener;
        // NEXT only moves the listener's index. The listener's state stays as it was until the new
        // start reports BUFFERING.
        if (state == PlayerState.NEXT) {
            if (listener != null) {
                listener.setPlaylistIdx(playlistIdx);
            }
        } else {
            onDemandState = state;
            if (listener != null) {
                listener.setState(state);
            }
        }
        dispatch(new AudioEvent(AudioEvent.AudioType.ON_DEMAND, state));
    }

    void onOnDemandProgress(OnDemandItem item, int position, int duration, int bufferPercent) {
        String key = item.getKey();
        // Nothing is stored without a key, or before the duration is known.
        if (key != null && duration > 0) {
            OnDemandInfo info = getOnDemandInfo(key);
            // The furthest position never goes back. With 300000 stored, a rewind to 120000 on a
            // 600000 ms item saves "120000,600000,300000".
            int furthest = Math.max(position, info == null ? 0 : info.furthestPosition);
            onDemandInfoStore().edit().putString(key, position + "," + duration + "," + furthest).apply();
        }
        OnDemandServiceListener listener = onDemandServiceListener;
        if (listener != null) {
            listener.setBufferPercent(bufferPercent);
            // The long keeps position × 100 from overflowing int beyond about 21474836 ms. For
            // example, 150000 of 600000 ms gives 25.
            listener.setProgressPercent(duration > 0 ? (int) ((long) position * 100 / duration) : 0);
        }
    }

    void onOnDemandError(String error) {
        OnDemandServiceListener listener = onDemandServiceListener;
        if (listener != null) {
            listener.setError(error);
        }
    }

    private void dispatch(AudioEvent event) {
        // The application's own handler runs before the registered listeners.
        audioEventReceived(event);
        for (AudioEventListener listener : audioEventListeners) {
            listener.audioEventReceived(event);
        }
    }
}
