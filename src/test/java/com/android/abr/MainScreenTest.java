/*
 * Robolectric tests that drive the main listening screen end to end through the shared host rule:
 * station list and notification station switching with the adults-only gate, the timeline web view
 * and its custom link schemes, menu-opened screens, driving and night modes, box sets,
 * listen-again and the in-app browser and full-screen ad. Each test first starts the main screen
 * through the host and then acts through views, menu items, shadows or web view clients. After
 * each action it idles or advances the host's clock so queued work runs before asserting on app
 * state, settings, started intents or toasts.
 */
package com.android.abr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.listen.AgeGateActivity;
import com.bratebex.listen.BoxSetLoginActivity;
import com.bratebex.listen.BrowserActivity;
import com.bratebex.listen.ListenAgainActivity;
import com.bratebex.listen.MainActivity;
import com.bratebex.listen.R;
import com.renvolia.framework.model.PlayoutItem;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import backend.StubBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final AppHost host = new AppHost();
    /**
     * Set by each test from startMainScreen and read by the helpers, so loadedTimeline and
     * playFirstBoxSetEpisode may only be called after a test has assigned it.
     */
    private MainActivity main;

    /**
     * Station identity is read from the current station's "id" attribute, so assertions compare
     * ids such as "abr" rather than display names.
     */
    private String station() {
        return host.app.currentStation.getAttribute("id");
    }

    private void menu(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        // Idling after the click lets work queued by the menu handler run, so callers can assert
        // on its effects at once.
        host.idle();
    }

    @Test
    public void theStationListSwitchesStationsShowsNowPlayingAndGatesAdultsOnlyOnes() throws Exception {
        main = host.startMainScreen();
        // A fresh start plays "abr", which is also the first row of the list.
        assertEquals("abr", station());
        assertTrue(host.app.isPlaying());
        ListView list = main.findViewById(R.id.lstStations);
        // Now-playing data arrives asynchronously, so the test polls until row 0 has an item
        // before rendering that row.
        assertTrue(host.waitFor(() -> host.app.playoutFeedManager.getNowPlaying(0) != null));
        PlayoutItem now = host.app.playoutFeedManager.getNowPlaying(0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(now.artist, ((TextView) row.findViewById(R.id.txtStationInfo1)).getText().toString());
        // The second info line wraps the track name in double quotes, e.g. a name Song shows as
        // "Song".
        assertEquals("\"" + now.name + "\"", ((TextView) row.findViewById(R.id.txtStationInfo2)).getText().toString());

        shadowOf(list).performItemClick(1);
        host.idle();
        assertEquals("abr80s", station());
        // Switching also persists the choice under lastPlayedStationId.
        assertEquals("abr80s", host.app.settings.getString("lastPlayedStationId"));
        assertTrue(host.app.isPlaying());

        // Row 2 is the adults-only station: tapping it must not switch directly but open the age
        // gate for a result, passing the station id.
        shadowOf(list).performItemClick(2);
        host.idle();
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AgeGateActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals("abrlate", gate.intent.getStringExtra("stationId"));
        // Feeding back RESULT_OK with the same station id is what finally switches to abrlate.
        shadowOf(main).receiveResult(gate.intent, Activity.RESULT_OK, new Intent().putExtra("stationId", "abrlate"));
        host.idle();
        assertEquals("abrlate", station());
    }

    @Test
    public void theNotificationsNextAndPreviousSkipAnAdultsOnlyStation() throws Exception {
        main = host.startMainScreen();
        // Previous from the first station "abr" is expected to land on "abrregional", so stepping
        // back wraps round to the other end.
        host.tapNotificationButton(host.service(RadioStreamingService.class), R.drawable.bauer_notification_previous);
        assertEquals("abrregional", station());
        // Two nexts from abrregional reach abr80s, which means next wraps from abrregional forward
        // past the start as well.
        host.tapNotificationButton(host.service(RadioStreamingService.class), R.drawable.bauer_notification_next);
        host.tapNotificationButton(host.service(RadioStreamingService.class), R.drawable.bauer_notification_next);
        assertEquals("abr80s", station());
        // Next from abr80s is expected to give abrregional, skipping the age-gated abrlate that
        // the list places after abr80s.
        host.tapNotificationButton(host.service(RadioStreamingService.class), R.drawable.bauer_notification_next);
        assertEquals("abrregional", station());
        assertEquals("abrregional", host.app.settings.getString("lastPlayedStationId"));
        assertTrue(host.app.isPlaying());
        // One further second of clock time lets the player move from buffering to the PLAYING
        // state.
        host.advance(1000);
        assertEquals(PlayerState.PLAYING, host.app.getPlayerState());
    }

    /**
     * Reports full page progress to the timeline's chrome client and idles, which is what triggers
     * the screen's post-load work; it needs main to be set.
     */
    private WebView loadedTimeline() {
        WebView web = main.findViewById(R.id.webTimeline);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        host.idle();
        return web;
    }

    @Test
    public void theTimelineLoadsItsPageOpensLinksAndAsksConsentUntilDismissed() throws Exception {
        main = host.startMainScreen();
        WebView web = main.findViewById(R.id.webTimeline);
        // With nobody signed in, the initial timeline URL carries user=-1 for the current station.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://apps.example/listen/timeline.html?station=abr&user=-1"));
        assertTrue(host.waitFor(() -> host.app.eventManager.getCurrentEvent() != null));
        loadedTimeline();
        // Once the page reports 100% progress, the screen pushes a javascript: URL into the web
        // view.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));

        // Ordinary links are opened in BrowserActivity, and the bauerPanelType query parameter is
        // removed from the URL passed on.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://apps.example/news.html?bauerPanelType=news");
        Intent browser = host.nextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://apps.example/news.html", browser.getStringExtra("url"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://apps.example/legal/terms.html?bauerPanelType=footer&lang=en");
        // Only bauerPanelType is dropped, so other parameters survive:
        // ...terms.html?bauerPanelType=footer&lang=en becomes ...terms.html?lang=en.
        assertEquals("https://apps.example/legal/terms.html?lang=en", host.nextStartedActivity().getStringExtra("url"));

        // A reminder link while signed out sets no reminder and only shows the not-logged-in
        // toast.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "remind://drivetime");
        assertEquals(host.app.getLanguageString("timeline_reminder_not_logged_in"), ShadowToast.getTextOfLatestToast());

        View consent = main.findViewById(R.id.lytGdprConsent);
        assertEquals(View.VISIBLE, consent.getVisibility());
        // The consent panel shows until dismissed, and dismissing both hides it and stores
        // gdprConsent as true.
        host.tap(main, R.id.btnGdprConsentDismiss);
        assertEquals(View.GONE, consent.getVisibility());
        assertTrue(host.app.settings.getBoolean("gdprConsent"));
    }

    @Test
    public void aScreenOpenedFromTheMenuSendsItsPageNameToTheAudienceMeasurementPinger() throws Exception {
        main = host.startMainScreen();
        menu(main, R.id.menAlarms);
        // The Alarms screen is launched from the menu, and its page view must reach the stub
        // backend with the URL-encoded page name in the query.
        host.launchNext();
        assertTrue(host.waitFor(() -> StubBackend.pageHits.stream().anyMatch(q -> q.contains("page%2FAlarms&"))));

        // Two page views at once both arrive.
        host.app.analytics.sendAnalyticsPageView(main, "One", null);
        // Two calls made back to back must both reach the backend, so neither hit may be dropped
        // or overwritten by the other.
        host.app.analytics.sendAnalyticsPageView(main, "Two", null);
        assertTrue(host.waitFor(() -> StubBackend.pageHits.stream().anyMatch(q -> q.contains("page%2FOne&"))));
        assertTrue(host.waitFor(() -> StubBackend.pageHits.stream().anyMatch(q -> q.contains("page%2FTwo&"))));
    }

    @Test
    public void aSignedInListenerSetsAReminderAndPutsAShowInTheCalendar() throws Exception {
        // Saving a user id before the screen starts makes the screen behave as signed in from the
        // first load.
        host.app.settings.set("userId", StartUpTest.LISTENER_ID);
        host.app.settings.save();
        main = host.startMainScreen();
        WebView web = loadedTimeline();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "remind://drivetime");
        // The reminder is sent asynchronously, so the test polls until the toast reports it was
        // sent.
        assertTrue(host.waitFor(() -> host.app.getLanguageString("timeline_reminder_sent").equals(ShadowToast.getTextOfLatestToast())));
        // With a signed-in listener the consent panel is expected hidden.
        assertEquals(View.GONE, main.findViewById(R.id.lytGdprConsent).getVisibility());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "calendar://apps.example/calendar/drivetime.xml");
        Intent event = host.nextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("The drive-time show", event.getStringExtra(android.provider.CalendarContract.Events.TITLE));
        assertEquals(host.app.getLanguageString("timeline_calendar_info_received"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drivingModePlaysStopsTurnsTheVolumeAndSwitchesStations() throws Exception {
        main = host.startMainScreen();
        menu(main, R.id.menDriving);
        // The Driving menu item stores MODE_DRIVING as currentMode.
        assertEquals(MainActivity.MODE_DRIVING, host.app.settings.getInt("currentMode"));
        // The play/stop button toggles: the first tap stops live play and the second starts it
        // again.
        host.tap(main, R.id.lytPlayStopButton);
        assertFalse(host.app.isPlaying());
        host.tap(main, R.id.lytPlayStopButton);
        assertTrue(host.app.isPlaying());

        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Each volume tap changes the music stream by exactly one step, so up then down returns to
        // the starting level.
        host.tap(main, R.id.lytVolumeUpButton);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.tap(main, R.id.lytVolumeDownButton);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The right and left buttons step to the next and previous stations: abr to abr80s and
        // back, and play continues throughout.
        host.tap(main, R.id.lytStationRightButton);
        assertEquals("abr80s", station());
        host.tap(main, R.id.lytStationLeftButton);
        assertEquals("abr", station());
        assertTrue(host.app.isPlaying());
    }

    @Test
    public void nightModesSleepTimerStopsPlaybackWhenItRunsOut() throws Exception {
        main = host.startMainScreen();
        menu(main, R.id.menNighttime);
        host.tap(main, R.id.btnSleep15);
        // Choosing 15 minutes shows the countdown panel starting at "15:00".
        assertEquals(View.VISIBLE, main.findViewById(R.id.lytSleepTime).getVisibility());
        assertEquals("15:00", ((TextView) main.findViewById(R.id.txtSleepTime)).getText().toString());
        // At 14 minutes the timer has not yet run out. Two more minutes, 16 in all, pass the
        // 15-minute mark and playback stops.
        host.advance(14 * 60 * 1000);
        assertTrue(host.app.isPlaying());
        host.advance(2 * 60 * 1000);
        assertFalse(host.app.isPlaying());
        assertEquals(View.GONE, main.findViewById(R.id.lytSleepTime).getVisibility());
        // The tracker log must record a sleep timer trigger whose el value is 15, followed by a
        // comma or closing brace so that values such as 150 do not match.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(log -> log.msg.contains("sleep timer trigger") && log.msg.matches(".*&el=15[,}].*")));
    }


    /** Opens the box set and plays its first episode; returns the episode list. */
    private RecyclerView playFirstBoxSetEpisode() throws InterruptedException {
        menu(main, R.id.menBoxSet);
        RecyclerView episodes = main.findViewById(R.id.lstBoxSetItems);
        // The two episodes load asynchronously; the list is then laid out so that getChildAt
        // returns row views that can be clicked.
        assertTrue(host.waitFor(() -> episodes.getAdapter().getItemCount() == 2));
        AppHost.laidOut(main, R.id.lstBoxSetItems);
        episodes.getChildAt(0).findViewById(R.id.btnBoxSetItem).performClick();
        // One second of clock time lets the chosen episode start playing.
        host.advance(1000);
        return episodes;
    }

    @Test
    public void aBoxSetPlaysMovesOnAndAsksAListenerNotSignedInToSignInAfterTheFirstPlay() throws Exception {
        main = host.startMainScreen();
        RecyclerView episodes = playFirstBoxSetEpisode();
        // Starting an episode switches to on-demand audio and stops the live stream.
        assertTrue(host.app.isOnDemandPlaying());
        assertFalse(host.app.isPlaying());
        assertEquals("rock-1", host.app.currentOnDemand.id);
        // The first box-set play is recorded under boxSetFirstListen.
        assertTrue(host.app.settings.getBoolean("boxSetFirstListen"));

        // Letting the episode run its full duration ends it; because nobody is signed in, the
        // sign-in screen opens with the box set's title and on-demand play stops.
        host.advance(AppHost.ON_DEMAND_DURATION_MS);
        Intent login = host.nextStartedActivity();
        assertEquals(BoxSetLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("The Story of Rock", login.getStringExtra("boxSetTitle"));
        assertFalse(host.app.isOnDemandPlaying());

        // Once the first listen is used up, tapping the next episode only opens sign-in again and
        // plays nothing.
        episodes.getChildAt(1).findViewById(R.id.btnBoxSetItem).performClick();
        host.idle();
        assertEquals(BoxSetLoginActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
        assertFalse(host.app.isOnDemandPlaying());
    }

    @Test
    public void listenAgainListsTheShowsAndTheOnePickedPlaysOnTheMainScreen() throws Exception {
        main = host.startMainScreen();
        menu(main, R.id.menListenAgain);
        // The menu item opens ListenAgainActivity for a result, so the request intent is reused to
        // launch it and later to deliver its result.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ListenAgainActivity listenAgain = host.launch(ListenAgainActivity.class, request.intent);
        WebView web = listenAgain.findViewById(R.id.webPage);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // The page is hidden until loading finishes, so the test polls for it to become visible
        // after reporting full progress.
        assertTrue(host.waitFor(() -> web.getVisibility() == View.VISIBLE));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "listenagain://http%3A%2F%2Fapps.example%2Fondemand%2Fbreakfast-monday.mp3?title=Breakfast%20Monday");
        assertTrue(listenAgain.isFinishing());
        Intent result = shadowOf(listenAgain).getResultIntent();
        assertEquals("The Monday breakfast show", result.getStringExtra("podcast"));
        assertEquals("http://apps.example/img/la-breakfast-monday.png", result.getStringExtra("imageUrl"));

        // Delivering that result to the main screen starts the show as on-demand audio, stops live
        // play, stores its title and shows the podcast controls.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        host.advance(1000);
        assertFalse(host.app.isPlaying());
        assertTrue(host.app.isOnDemandPlaying());
        assertEquals("Breakfast Monday", host.app.currentPodcast.getString("title"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lytPodcastControls).getVisibility());

        // A box-set episode then replaces the listen-again show as the current on-demand item.
        playFirstBoxSetEpisode();
        assertEquals("rock-1", host.app.currentOnDemand.id);
    }

    @Test
    public void theBrowsersMenuSharesCopiesAndOpensThePage() throws Exception {
        main = host.startMainScreen();
        // showControls set to true gives the browser its menu, whose three items are then
        // exercised in turn.
        Intent open = new Intent(host.app, BrowserActivity.class)
                .putExtra("url", "https://apps.example/news.html").putExtra("showControls", true);
        BrowserActivity browser = host.launch(BrowserActivity.class, open);
        menu(browser, R.id.menShareVia);
        Intent chooser = host.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps the page URL as EXTRA_TEXT in an intent nested inside a chooser.
        assertEquals("https://apps.example/news.html",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        menu(browser, R.id.menCopyLink);
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the URL in the first clipboard item and confirms with a toast.
        assertEquals("https://apps.example/news.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(host.app.getLanguageString("browser_link_copied"), ShadowToast.getTextOfLatestToast());

        menu(browser, R.id.menOpenInBrowser);
        Intent external = host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertNotNull(external.getData());
    }

    @Test
    public void aFullScreenAdClosesWhenItsPageAsksOrItsTimeIsUp() throws Exception {
        main = host.startMainScreen();
        Intent ad = new Intent(host.app, BrowserActivity.class)
                .putExtra("html", "<p>Advert</p>").putExtra("showControls", false).putExtra("fullScreenAd", true);
        BrowserActivity page = host.launch(BrowserActivity.class, ad);
        WebView web = page.findViewById(R.id.webPage);
        ((com.bratebex.listen.utils.JSInterface) shadowOf(web).getJavascriptInterface("jsinterface")).closeFullScreen();
        host.idle();
        assertTrue(page.isFinishing());

        BrowserActivity timed = host.launch(BrowserActivity.class, ad);
        // A second ad closes on its own: one second past the in-stream ad duration it is still
        // open, and one second later it is finishing.
        host.advance(host.app.getInstreamAdDurationMs() + 1000);
        assertFalse(timed.isFinishing());
        host.advance(1000);
        assertTrue(timed.isFinishing());
    }
}
