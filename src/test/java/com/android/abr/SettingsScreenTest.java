/*
 * Drives the settings screen and the screens it opens through the AppHost rule, checking that each
 * choice lands in host.app.settings or host.app.locationSettings and changes what the app plays.
 * openSettings starts the main screen, keeps it in the main field and clicks its settings menu
 * item; later steps reopen settings from that same main activity. signedIn writes the StartUpTest
 * listener id before openSettings in the tests that need a signed-in listener, because an
 * anonymous listener sees the high-quality and email rows hidden.
 */
package com.android.abr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.listen.BrowserActivity;
import com.bratebex.listen.LocationActivity;
import com.bratebex.listen.LocationStationActivity;
import com.bratebex.listen.MainActivity;
import com.bratebex.listen.R;
import com.bratebex.listen.SettingsActivity;
import com.bratebex.listen.SettingsStartupStationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Rule
    public final AppHost host = new AppHost();
    /**
     * Set by openSettings or startMainScreen and reused to reopen settings, so a test that reads
     * it must start the main screen first.
     */
    private MainActivity main;

    private void signedIn() {
        host.app.settings.set("userId", StartUpTest.LISTENER_ID);
        host.app.settings.save();
    }

    /**
     * launchNext creates the activity the menu click asked for, so the cast holds only while the
     * settings menu item opens SettingsActivity.
     */
    private SettingsActivity openSettings() throws Exception {
        main = host.startMainScreen();
        shadowOf(main).clickMenuItem(R.id.menSettings);
        return (SettingsActivity) host.launchNext();
    }

    private static boolean checked(Activity screen, int box) {
        return ((CheckedTextView) screen.findViewById(box)).isChecked();
    }

    @Test
    public void autoplayAndTheStartUpStationAreKept() throws Exception {
        SettingsActivity settings = openSettings();
        assertTrue(checked(settings, R.id.chkAutoplay));
        // autoplay is stored as an int: unchecking writes 2 and checking again writes 1. On the
        // start-up station screen, last played writes 0 and favourite writes 1.
        host.tap(settings, R.id.chkAutoplay);
        assertEquals(2, host.app.settings.getInt("autoplay"));
        host.tap(settings, R.id.chkAutoplay);
        assertEquals(1, host.app.settings.getInt("autoplay"));

        host.tap(settings, R.id.btnStartupStation);
        SettingsStartupStationActivity startup = (SettingsStartupStationActivity) host.launchNext();
        host.tap(startup, R.id.txtLastPlayed);
        assertEquals(0, host.app.settings.getInt("autoplay"));
        ListView stations = startup.findViewById(R.id.lstStations);
        // With last played chosen, the station list holds a single row.
        assertEquals(1, stations.getAdapter().getCount());

        host.tap(startup, R.id.txtFavourite);
        assertEquals(1, host.app.settings.getInt("autoplay"));
        // After choosing favourite the list offers several stations: the row at position 2 becomes
        // the favourite, while a click on position 0 leaves the stored favourite unchanged.
        shadowOf(stations).performItemClick(2);
        assertEquals("abr80s", host.app.settings.getString("favouriteStationId"));
        shadowOf(stations).performItemClick(0);
        assertEquals("abr80s", host.app.settings.getString("favouriteStationId"));
    }

    @Test
    public void highQualityOnMobileDataIsNotOfferedToAListenerNotSignedIn() throws Exception {
        SettingsActivity anonymous = openSettings();
        assertEquals(View.GONE, anonymous.findViewById(R.id.chkHqOnMobileData).getVisibility());
        assertEquals(View.GONE, anonymous.findViewById(R.id.lytEmailPreferences).getVisibility());
    }

    @Test
    public void highQualityOnMobileDataIsKeptAndRestartsThePlayingStream() throws Exception {
        // On mobile data the stream starts in normal quality, which the test confirms before
        // ticking the box, so that the switch to high quality afterwards shows the playing stream
        // was restarted.
        StartUpTest.setNetwork(host.app, ConnectivityManager.TYPE_MOBILE);
        signedIn();
        SettingsActivity settings = openSettings();
        assertTrue(host.app.isPlaying());
        assertFalse(host.app.isHighQualityStream());
        host.tap(settings, R.id.chkHqOnMobileData);
        assertTrue(checked(settings, R.id.chkHqOnMobileData));
        assertTrue(host.app.settings.getBoolean("hqOnMobileData"));
        assertTrue(host.app.isPlaying());
        assertTrue(host.app.isHighQualityStream());
    }

    @Test
    public void aSignedInListenersEmailPreferencesComeFromAndGoToTheBackend() throws Exception {
        signedIn();
        SettingsActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lytEmailPreferences).getVisibility());
        assertEquals("News from Listen", ((TextView) settings.findViewById(R.id.chkEmailBrand)).getText().toString());
        // The email preferences are filled in after the screen opens, so the test waits for the
        // group box to be cleared before checking the stored value.
        assertTrue(host.waitFor(() -> !checked(settings, R.id.chkEmailGroup)));
        assertFalse(host.app.settings.getBoolean("BauerNewsletterEnabled"));

        host.tap(settings, R.id.chkEmailThirdParty);
        assertTrue(host.waitFor(() -> host.app.settings.getBoolean("ThirdPartyNewsletterEnabled")));

        // Finishing and reopening from the same main screen shows that the third-party choice is
        // read back on the next opening and is not just kept by the old screen.
        settings.finish();
        shadowOf(main).clickMenuItem(R.id.menSettings);
        SettingsActivity again = (SettingsActivity) host.launchNext();
        assertTrue(host.waitFor(() -> checked(again, R.id.chkEmailThirdParty) && !checked(again, R.id.chkEmailBrand)));
    }

    @Test
    public void theLegalLinksOpenTheBrowserOnlyForWebAddresses() throws Exception {
        SettingsActivity settings = openSettings();
        host.tap(settings, R.id.txtTerms);
        Intent terms = host.nextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://apps.example/legal/terms.html", terms.getStringExtra("url"));
        host.tap(settings, R.id.txtPreferences);
        assertEquals("https://apps.example/account/preferences.html", host.nextStartedActivity().getStringExtra("url"));
        settings.finish();

        // After the switch to abr80s the legal row is hidden, and calling the privacy handler
        // directly must start no activity.
        main.onStationChanged("abr80s");
        shadowOf(main).clickMenuItem(R.id.menSettings);
        SettingsActivity eighties = (SettingsActivity) host.launchNext();
        assertEquals(View.GONE, eighties.findViewById(R.id.lytLegal).getVisibility());
        eighties.onPrivacyButtonListener(null);
        host.idle();
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity());
    }

    @Test
    public void aRegionalStationsLocationIsChosenKeptAndFollowed() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnLocation).getVisibility());
        host.tap(settings, R.id.btnLocation);
        LocationStationActivity regional = (LocationStationActivity) host.launchNext();
        // A ListView creates its rows only during layout, so the list is laid out before row 0 is
        // read.
        View row = AppHost.laidOut(regional, R.id.lstLocationStation).getChildAt(0);
        assertEquals(host.app.getLanguageString("location_not_set_yet"), ((TextView) row.findViewById(R.id.txtLocation)).getText().toString());
        row.performClick();
        LocationActivity locations = (LocationActivity) host.launchNext();
        // Row 1 of the location list gives abrregional-north; the choice is stored in
        // locationSettings under the station id and also becomes that station's id in initFeed.
        AppHost.laidOut(locations, R.id.lstLocation).getChildAt(1).performClick();
        host.idle();
        assertEquals("abrregional-north", host.app.locationSettings.getString("abrregional"));
        assertEquals("abrregional-north", host.app.initFeed.getStation("abrregional").getAttribute("id"));
    }

    @Test
    public void aStationWithoutItsLocationAsksForOneAndCannotBeLeftWithoutIt() throws Exception {
        main = host.startMainScreen();
        // Position 3 of the main list is a regional station with no location set, so choosing it
        // asks for a location with startActivityForResult.
        shadowOf((ListView) main.findViewById(R.id.lstStations)).performItemClick(3);
        host.idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        LocationActivity locations = host.launch(LocationActivity.class, request.intent);
        // Back is swallowed while no location is chosen, so the screen must not finish.
        locations.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(locations.isFinishing());

        AppHost.laidOut(locations, R.id.lstLocation).getChildAt(0).performClick();
        host.idle();
        assertTrue(locations.isFinishing());
        // The location screen's result code and intent are read from it and handed to main with
        // receiveResult, so main acts on the chosen location.
        shadowOf(main).receiveResult(request.intent, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
        host.idle();
        // Row 0 gives abrregional-south; once the result arrives, the station is switched, saved
        // as last played and started.
        assertEquals("abrregional-south", host.app.currentStation.getAttribute("id"));
        assertEquals("abrregional-south", host.app.settings.getString("lastPlayedStationId"));
        assertTrue(host.app.isPlaying());
    }
}
