/*
 * Base class that a subclass completes with its notification id, its receiver class and its action
 * handling; it also hears AudioService's callbacks as the Listener. onCreate makes the audio
 * engine and the media session, onDestroy releases them, and onStartCommand routes intents. The
 * notification is built on the first showNotification after initNotification. It is rebuilt
 * whenever initNotification or setMediaButtons replaces its settings, and each update reads the
 * shared icon, image and text fields.
 */
package com.renvolia.framework.player;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v4.media.session.MediaSessionCompat;

import com.renvolia.framework.R;
import com.renvolia.framework.notification.AimPlayerNotification;

/**
 * What the live and the on-demand service share: the audio engine, the notification that keeps
 * the service in the foreground, the media session behind the lock screen, and the app's
 * remote-control receiver, which hears the media buttons and the headphones being unplugged while
 * audio plays. Intents whose action ends in ".action.X" go to onAction("X").
 */
abstract class PlayerService extends Service implements AudioService.Listener {

    protected AudioService audio;
    protected MediaSessionCompat session;
    protected MediaButtonConfig mediaButtons;
    protected AimPlayerNotification notification;
    protected Class<?> mainClass;
    protected boolean useNewNotificationBehaviour;
    protected int smallIconResourceId = R.drawable.launcher;
    protected Bitmap largeImage;
    protected String ticker;
    protected String line1;
    protected String line2;
    protected String subText;
    private BroadcastReceiver remoteControl;

    protected abstract int notificationId();

    protected abstract Class remoteControlClass();

    protected abstract void onAction(String action);

    @Override
    public void onCreate() {
        super.onCreate();
        audio = new AudioService(this);
        // The session is tagged with the concrete service's class name.
        session = new MediaSessionCompat(this, getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        // This must run while the session still exists, since it calls session.setActive.
        setRemoteControlActive(false);
        audio.release();
        session.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // For an action "<package>.action.STOP" the text after the last ".action." is "STOP".
        // Intents without an action or without that marker are ignored.
        int at = action == null ? -1 : action.lastIndexOf(".action.");
        if (at >= 0) {
            onAction(action.substring(at + ".action.".length()));
        }
        // After killing the service, the system does not recreate it with a null intent.
        return START_NOT_STICKY;
    }

    protected StreamingApplication app() {
        return (StreamingApplication) getApplication();
    }

    void initNotification(Class mainCls, String appName, Bitmap image, boolean useNewBehaviour) {
        mainClass = mainCls;
        ticker = appName;
        largeImage = image;
        useNewNotificationBehaviour = useNewBehaviour;
        // Dropping the notification makes the next showNotification build one with these settings.
        notification = null;
    }

    void setMediaButtons(MediaButtonConfig config) {
        mediaButtons = config;
        notification = null;
    }

    protected void showNotification(boolean onDemand, boolean isPlaying, boolean isPaused) {
        // Nothing is shown until initNotification has supplied the activity class.
        if (mainClass == null) {
            return;
        }
        if (notification == null) {
            notification = new AimPlayerNotification.Builder()
                    .setService(this)
                    .setMediaButtonConfig(mediaButtons)
                    .setUseNewNotificationBehaviour(useNewNotificationBehaviour)
                    .build(this, mainClass);
        }
        notification.setOnDemand(onDemand);
        notification.updateNotification(notificationId(), smallIconResourceId, largeImage, ticker, line1, line2, subText, isPlaying, isPaused);
    }

    protected void hideNotification() {
        if (notification != null) {
            notification.cancel(notificationId());
        }
    }

    /**
     * While active, the media buttons and AUDIO_BECOMING_NOISY reach the remote-control receiver.
     */
    protected void setRemoteControlActive(boolean active) {
        session.setActive(active);
        // The null check keeps the receiver from being registered twice. Without a receiver class,
        // only the session is activated.
        if (active && remoteControl == null && remoteControlClass() != null) {
            try {
                remoteControl = (BroadcastReceiver) remoteControlClass().newInstance();
            } catch (Exception e) {
                // If the receiver cannot be created, the session stays active without one.
                return;
            }
            registerReceiver(remoteControl, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            session.setMediaButtonReceiver(PendingIntent.getBroadcast(this, 0,
                    new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(this, remoteControlClass()), 0));
        } else if (!active && remoteControl != null) {
            unregisterReceiver(remoteControl);
            remoteControl = null;
        }
    }
}
