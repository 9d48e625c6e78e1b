/*
 * Robolectric tests for the player layer of the app: live streaming with its foreground
 * notification, on-demand playlists and podcasts, media buttons, headphone unplugging and stream
 * failures. Tests start the main screen through the shared host rule and then call the
 * application's player methods directly. They advance the host's clock so playback progresses,
 * then check player states, stored per-item progress, notifications and events seen by observers.
 */
package com.android.abr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratebex.listen.MainActivity;
import com.bratebex.listen.R;
import com.android.abr.receiver.OnDemandIntentReceiver;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public final AppHost host = new AppHost();
    /**
     * Collects everything the app's monitor notifies; JUnit builds a new test instance per test,
     * so each test starts with an empty list.
     */
    private final List<Object> monitored = new ArrayList<Object>();

    @Test
    public void aLiveStationPlaysWithItsNotificationAndItsStopButtonStopsIt() throws Exception {
        MainActivity main = host.startMainScreen();
        // The observer is added before the stop and the play press. Only indexes 1 and 2 are
        // checked, expecting BUFFERING and then PLAYING after the press.
        host.app.monitor.addObserver((o, data) -> monitored.add(data));
        host.app.stopStreaming();
        host.idle();
        main.onPlayerPlayStopButtonListener(null);
        host.advance(1000);
        assertEquals(PlayerState.BUFFERING, monitored.get(1));
        assertEquals(PlayerState.PLAYING, monitored.get(2));
        RadioStreamingService service = host.service(RadioStreamingService.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The custom notification layout is inflated so its title text can be read.
        View shown = notification.contentView.apply(host.app, new FrameLayout(host.app));
        assertEquals("Listen Radio", ((TextView) shown.findViewById(com.renvolia.framework.R.id.txtVwTitle)).getText().toString());

        host.tapNotificationButton(service, R.drawable.bauer_notification_stop);
        assertFalse(host.app.isPlaying());
        assertEquals(PlayerState.STOPPED, host.app.getPlayerState());
        // Stopping from the notification also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());

        // Stopped as soon as it starts, the notification stays gone.
        host.app.startStreaming();
        host.app.stopStreaming();
        host.idle();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /**
     * Builds a two-item playlist whose fourth arguments, "one" and "two", are the keys later
     * passed to getOnDemandInfo and compared with currentOnDemand.id.
     */
    private static OnDemandItem[] playlist() {
        return new OnDemandItem[]{
                new OnDemandItem("One", "First", "http://apps.example/ondemand/one.mp3", "one", null),
                new OnDemandItem("Two", "Second", "http://apps.example/ondemand/two.mp3", "two", null)};
    }

    @Test
    public void anOnDemandPlaylistPausesResumesSeeksAndStopsKeepingEachItemsProgress() throws Exception {
        host.startMainScreen();
        host.app.initOnDemand(playlist(), 0, false);
        host.app.startOnDemand(0);
        // Starting on-demand stops the live stream.
        assertFalse(host.app.isPlaying());
        host.advance(10000);
        assertEquals(PlayerState.PLAYING, host.app.getOnDemandState());

        host.app.pauseResumeOnDemand();
        assertTrue(host.app.isOnDemandPlaying());
        assertTrue(host.app.isOnDemandPaused());
        int paused = host.app.getOnDemandPosition();
        // After 10 seconds of clock time the position is only required to be at least 9 seconds,
        // which allows for start-up time.
        assertTrue(paused >= 9000);
        host.advance(5000);
        assertEquals(paused, host.app.getOnDemandPosition());
        // Pausing freezes the position and stores it as item "one"'s progress, so 5 more seconds
        // change neither value.
        assertEquals(paused, host.app.getOnDemandInfo("one").position);

        host.app.pauseResumeOnDemand();
        host.app.seekOnDemand(60000);
        host.advance(1000);
        host.app.stopOnDemand();
        assertFalse(host.app.isOnDemandPlaying());
        assertEquals(PlayerState.STOPPED, host.app.getOnDemandState());
        // Stopping after a seek to 60000 ms keeps progress at or beyond the seek point and records
        // the item's full duration. Item "two" was never played and has no stored info.
        assertTrue(host.app.getOnDemandInfo("one").position >= 60000);
        assertEquals(AppHost.ON_DEMAND_DURATION_MS, host.app.getOnDemandInfo("one").duration);
        assertEquals(null, host.app.getOnDemandInfo("two"));
    }

    @Test
    public void theOnDemandNotificationsButtonsPauseRewindForwardAndPlay() throws Exception {
        host.startMainScreen();
        host.app.initOnDemand(playlist(), 0, false);
        host.app.startOnDemand(0);
        host.advance(1000);
        // Seeks to a quarter of 400000 ms, which is 100000 ms.
        host.app.seekOnDemand(400000 / 4);
        AbsoluteRadioOnDemandService service = host.service(AbsoluteRadioOnDemandService.class);
        host.tapNotificationButton(service, R.drawable.bauer_notification_pause);
        assertTrue(host.app.isOnDemandPaused());
        host.tapNotificationButton(service, R.drawable.bauer_notification_backward5);
        // Rewinding from 100000 ms is expected to give 0, and forwarding from 0 exactly the item's
        // duration, so both jumps stop at the ends of the item.
        assertEquals(0, host.app.getOnDemandPosition());
        host.tapNotificationButton(service, R.drawable.bauer_notification_forward5);
        assertEquals(AppHost.ON_DEMAND_DURATION_MS, host.app.getOnDemandPosition());
        host.app.seekOnDemand(1000);
        host.tapNotificationButton(service, R.drawable.bauer_notification_play);
        assertFalse(host.app.isOnDemandPaused());
        assertEquals(PlayerState.PLAYING, host.app.getOnDemandState());
    }

    /**
     * A media button as Android hands it to the on-demand receiver.
     */
    private void pressMediaButton(int action, int key) {
        // Builds the ACTION_MEDIA_BUTTON intent with its KeyEvent and hands it straight to the
        // receiver, then idles so the resulting player calls run.
        new OnDemandIntentReceiver().onReceive(host.app,
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
        host.idle();
    }

    @Test
    public void mediaButtonsToggleOnDemandAudioAndUnpluggedHeadphonesStopIt() throws Exception {
        host.startMainScreen();
        host.app.initOnDemand(playlist(), 0, false);
        host.app.startOnDemand(0);
        host.advance(1000);
        pressMediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(host.app.isOnDemandPaused());
        // A key-up PLAY event leaves the item paused, while the key-down PLAY resumes it; only
        // key-down presses are acted on.
        pressMediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(host.app.isOnDemandPaused());
        pressMediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertFalse(host.app.isOnDemandPaused());

        // The audio-becoming-noisy broadcast stops on-demand play and shows the headphones toast.
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.idle();
        assertFalse(host.app.isOnDemandPlaying());
        assertEquals("Headphones disconnected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePlaylistMovesOnWithANextEvent() throws Exception {
        host.startMainScreen();
        List<AudioEvent> events = new ArrayList<AudioEvent>();
        host.app.addAudioEventListener(events::add);
        host.app.initOnDemand(playlist(), 0, false);
        host.app.startOnDemand(0);
        // One second past the first item's duration the playlist has moved to index 1, raised an
        // on-demand NEXT event and recorded item one's furthest position as its full length.
        host.advance(AppHost.ON_DEMAND_DURATION_MS + 1000);
        assertEquals(1, host.app.onDemandServiceBinder.getCurrentPlaylistIdx());
        assertEquals("two", host.app.currentOnDemand.id);
        assertTrue(events.stream().anyMatch(e -> e.type == AudioEvent.AudioType.ON_DEMAND && e.state == PlayerState.NEXT));
        assertEquals(AppHost.ON_DEMAND_DURATION_MS, host.app.getOnDemandInfo("one").furthestPosition);
        // Once the last item's duration has also passed, nothing plays, so the playlist ends
        // rather than starting over.
        host.advance(AppHost.ON_DEMAND_DURATION_MS);
        assertFalse(host.app.isOnDemandPlaying());
    }

    @Test
    public void aStreamThatFailsReachesTheMonitorAsAnException() throws Exception {
        host.startMainScreen();
        host.app.stopStreaming();
        // The observer is added after the stop, so everything it records comes from the broken
        // stream; the last item must be a plain Exception.
        host.app.monitor.addObserver((o, data) -> monitored.add(data));
        host.app.initStream("Broken", "", null, "http://apps.example/nostream", false, true);
        host.app.startStreaming();
        host.idle();
        assertFalse(host.app.isPlaying());
        assertEquals(PlayerState.STOPPED, host.app.getPlayerState());
        assertEquals(Exception.class, monitored.get(monitored.size() - 1).getClass());
    }

    @Test
    public void aPodcastResumesFifteenSecondsBeforeWhereItStopped() throws Exception {
        MainActivity main = host.startMainScreen();
        android.os.Bundle podcast = new android.os.Bundle();
        podcast.putString("podcastUrl", "http://apps.example/ondemand/show.mp3");
        // The podcast URL serves as the key for the stored progress read back later.
        host.app.currentPodcast = podcast;
        host.app.initOnDemand("Show", "A show", "http://apps.example/ondemand/show.mp3");
        main.onPodcastPlayStopButtonListener(null);
        host.advance(95000);
        host.app.stopOnDemand();
        int stored = host.app.getOnDemandInfo("http://apps.example/ondemand/show.mp3").position;
        // About 95 seconds of play are stored as more than 90000 ms.
        assertTrue(stored > 90000);

        main.onPodcastPlayStopButtonListener(null);
        host.advance(300);
        // Playing again resumes 15000 ms before the stored position, e.g. stored 95000 resumes at
        // 80000.
        assertEquals(stored - 15000, host.app.getOnDemandPosition());
    }
}
