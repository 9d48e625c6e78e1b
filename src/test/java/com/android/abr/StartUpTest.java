/*
 * Checks where the intro screen leads and what the app plays at start: for new and signed-in
 * listeners, saved start-up stations, deep links, alarms, a missing network and a backend that is
 * down. Most tests write host.app.settings before launching the intro, decline the location
 * prompt, then read the next started activity. StubBackend.down is a static flag, so tearDown
 * clears it after each test. setNetwork and LISTENER_ID are also used by SettingsScreenTest and
 * SignInTest.
 */
package com.android.abr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.bratebex.listen.AgeGateActivity;
import com.bratebex.listen.ListenAgainActivity;
import com.bratebex.listen.LoginActivity;
import com.bratebex.listen.MainActivity;
import com.bratebex.listen.R;
import com.bratebex.listen.data.DeepLinkManager;

import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** The account the backend starts with. */
    static final int LISTENER_ID = 1001;

    @Rule
    public final AppHost host = new AppHost();

    /**
     * Runs after every test so that a test which takes the backend down cannot leave later tests,
     * which share the static flag, without a backend.
     */
    @After
    public void tearDown() {
        StubBackend.down = false;
    }

    /**
     * Returns the class name of the screen the intro starts once the location prompt is declined.
     */
    private String nextScreen(IntroActivity intro) throws Exception {
        host.answerPermissionRequest(intro, false);
        return host.nextStartedActivity().getComponent().getClassName();
    }

    private IntroActivity launchIntro() {
        return host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /**
     * A negative type clears the active network, which is how the no-network test removes the
     * connection. Any other value reports a connected network of that ConnectivityManager type.
     */
    static void setNetwork(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aNewUserReachesTheSignIn() throws Exception {
        assertEquals(LoginActivity.class.getName(), nextScreen(launchIntro()));
    }

    @Test
    public void aSignedInListenerReachesTheMainScreen() throws Exception {
        host.app.settings.set("userId", LISTENER_ID);
        host.app.settings.save();
        assertEquals(MainActivity.class.getName(), nextScreen(launchIntro()));
        assertEquals(LISTENER_ID, host.app.initFeed.userId);
    }

    @Test
    public void aStartUpStationTheFeedNoLongerHasGivesWayToTheAppsOwn() throws Exception {
        host.app.settings.set("userId", LISTENER_ID);
        host.app.settings.set("autoplay", 1);
        // The favourite id gone is not in the feed, so start-up falls back to abr.
        host.app.settings.set("favouriteStationId", "gone");
        host.app.settings.save();
        assertEquals(MainActivity.class.getName(), nextScreen(launchIntro()));
        assertEquals("abr", host.app.currentStation.getAttribute("id"));
    }

    @Test
    public void aScreenRestoredBeforeTheFrameworkStartsClosesOnBack() throws Exception {
        // Launched directly, without the intro; back must still finish it, and closing the host
        // destroys it.
        ListenAgainActivity restored = host.launch(ListenAgainActivity.class, new Intent());
        restored.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(restored.isFinishing());
        host.close();
        assertTrue(restored.isDestroyed());
    }

    @Test
    public void anAdultsOnlyStartUpStationAsksForTheAgeFirst() throws Exception {
        host.app.settings.set("autoplay", 1);
        host.app.settings.set("favouriteStationId", "abrlate");
        host.app.settings.save();
        assertEquals(AgeGateActivity.class.getName(), nextScreen(launchIntro()));
    }

    @Test
    public void withTheBackendDownTheBundledConfigsCarryTheStartUntilItTimesOut() throws Exception {
        // With the backend down, the bundled configs still give the app name and API URL and
        // initFeed reports an error. No next screen starts, and after host.advance moves the clock
        // 60000 ms on, the timeout dialog is showing.
        StubBackend.down = true;
        IntroActivity intro = launchIntro();
        host.answerPermissionRequest(intro, false);
        assertEquals("Listen", host.app.config.getValue("text", "appName"));
        assertEquals("http://apps.example/listen/api", host.app.globalConfigFeed.getValue("abr", "listenApiUrl"));
        assertTrue(host.waitFor(() -> host.app.initFeed.error));
        assertFalse(host.app.initFeed.hasDataLoaded());
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        host.advance(60000);
        DialogFragment dialog = (DialogFragment) intro.getSupportFragmentManager().findFragmentByTag("TimeoutDialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void withoutANetworkTheFrameworkSaysSoAndClosesTheApp() throws Exception {
        // With no active network, the intro shows the network error dialog and leaves the
        // framework uninitialised; the dialog's positive button finishes the intro.
        setNetwork(host.app, -1);
        IntroActivity intro = launchIntro();
        DialogFragment dialog = (DialogFragment) intro.getSupportFragmentManager().findFragmentByTag("NetworkErrorDialog");
        assertNotNull(dialog);
        assertFalse(host.app.frameworkInitialised);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aDeepLinkIsKeptThroughTheStartAndOpened() throws Exception {
        // A link to an adults-only station waits for the listener's age.
        IntroActivity intro = host.launch(IntroActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("listen://driving?station=abrlate")));
        // The link is parsed and kept as soon as the intro is created, before the permission step.
        assertTrue(DeepLinkManager.getInstance().hasLink());
        host.answerPermissionRequest(intro, false);
        MainActivity main = (MainActivity) host.launchNext();
        // Main first plays abr and asks for the age with startActivityForResult before abrlate can
        // play.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("abr", host.app.currentStation.getAttribute("id"));
        AgeGateActivity gate = host.launch(AgeGateActivity.class, asked.intent);
        ((NumberPicker) gate.findViewById(R.id.numAgeYear)).setValue(Calendar.getInstance().get(Calendar.YEAR) - 30);
        host.tap(gate, R.id.btnEnter);
        // The gate's result is handed to main by hand; only then does abrlate play in driving
        // mode, and the pending link is used up.
        shadowOf(main).receiveResult(asked.intent, shadowOf(gate).getResultCode(), shadowOf(gate).getResultIntent());
        host.idle();
        assertEquals("abrlate", host.app.currentStation.getAttribute("id"));
        assertEquals(MainActivity.MODE_DRIVING, host.app.currentMode);
        assertFalse(DeepLinkManager.getInstance().hasLink());

        // While it plays, a new start goes straight to the main screen.
        host.launch(IntroActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("listen://boxset?station=abr&episode=102")));
        // With abrlate already playing, the intro goes straight to main, and the boxset link
        // switches to box-set mode on abr.
        host.launchNext();
        assertEquals("abr", host.app.currentStation.getAttribute("id"));
        assertEquals(MainActivity.MODE_BOX_SET, host.app.currentMode);
        assertFalse(DeepLinkManager.getInstance().hasLink());
        // The box-set playlist loads without blocking; episode 102 is expected at index 1 of abr's
        // playlist.
        assertTrue(host.waitFor(() -> host.app.currentBoxSetPlaylist != null && host.app.currentBoxSetPlaylistIdx == 1));

        // A station without a box set opens an empty one.
        host.launch(IntroActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("listen://boxset?station=abr80s&episode=1")));
        Activity empty = host.launchNext();
        // abr80s has no box set, yet box-set mode is entered and its controls become visible once
        // loading ends.
        assertTrue(host.waitFor(() -> empty.findViewById(R.id.lytBoxSetControls).getVisibility() == View.VISIBLE));
        assertEquals("abr80s", host.app.currentStation.getAttribute("id"));
        assertEquals(MainActivity.MODE_BOX_SET, host.app.currentMode);
    }

    @Test
    public void aWebLinksPathGoesToTheServerWhoseLinkIsOpened() throws Exception {
        IntroActivity intro = host.launch(IntroActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/listen/abr80s")));
        // For a web link only the URL path is kept as the universal link id; its last segment
        // names the station, which opens in timeline mode.
        assertEquals("/listen/abr80s", DeepLinkManager.getInstance().getUniversalLinkId());
        host.answerPermissionRequest(intro, false);
        assertEquals(MainActivity.class, host.launchNext().getClass());
        assertEquals("abr80s", host.app.currentStation.getAttribute("id"));
        assertEquals(MainActivity.MODE_TIMELINE, host.app.currentMode);
    }

    @Test
    public void anAlarmStartSkipsTheLocationStepAndPlaysItsStation() throws Exception {
        // An alarm start carries AlarmId and StationId extras; the intro then requests no
        // permission and plays the alarm's station.
        Intent alarm = new Intent(Intent.ACTION_MAIN).putExtra("AlarmId", 0).putExtra("StationId", "abr80s");
        IntroActivity intro = host.launch(IntroActivity.class, alarm);
        MainActivity main = (MainActivity) host.launchNext();
        assertNull(shadowOf(intro).getLastRequestedPermission());
        assertEquals("abr80s", host.app.currentStation.getAttribute("id"));
        // Either buffering or playing is accepted, because the wait may end before the stream is
        // fully playing.
        assertTrue(host.waitFor(() -> host.app.getPlayerState() == com.renvolia.framework.player.StreamingApplication.PlayerState.BUFFERING
                || host.app.getPlayerState() == com.renvolia.framework.player.StreamingApplication.PlayerState.PLAYING));

        // An alarm for a station the feed no longer has keeps the one playing.
        host.launch(IntroActivity.class, new Intent(alarm).putExtra("StationId", "gone"));
        // An alarm naming a station not in the feed still reaches main, and abr80s keeps playing.
        assertTrue(host.launchNext() instanceof MainActivity);
        assertEquals("abr80s", host.app.currentStation.getAttribute("id"));
    }

    @Test
    public void aChangeToWifiWhilePlayingRestartsTheStreamInHighQuality() throws Exception {
        // Starting on mobile data gives a normal-quality stream. After the network is switched to
        // Wi-Fi, the connectivity broadcast is sent explicitly, so the app sees the change and
        // restarts in high quality.
        setNetwork(host.app, ConnectivityManager.TYPE_MOBILE);
        host.app.settings.set("userId", LISTENER_ID);
        host.app.settings.save();
        host.startMainScreen();
        assertTrue(host.app.isPlaying());
        assertFalse(host.app.isHighQualityStream());

        setNetwork(host.app, ConnectivityManager.TYPE_WIFI);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        assertTrue(host.app.isPlaying());
        assertTrue(host.app.isHighQualityStream());
    }
}
