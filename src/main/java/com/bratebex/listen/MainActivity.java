/*
 * Runs the station list and the mode area below it, which holds one of four fragments picked by
 * showMode and remembered as the current mode. onCreate builds the list and starts the playout and
 * event feeds. onPostCreate and onNewIntent then run handleStart, which starts or readies playback
 * and opens a pending deep link. Station changes go through selectStation, which may detour
 * through the age-gate or location screen, whose results come back in onActivityResult and end in
 * onStationChanged. The playout feed notifies this screen as an observer, which refreshes the
 * list.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratebex.listen.data.DeepLinkManager;
import com.bratebex.listen.data.EventFeed;
import com.bratebex.listen.fragment.BoxSetFragment;
import com.bratebex.listen.fragment.DrivingFragment;
import com.bratebex.listen.fragment.ListenFragment;
import com.bratebex.listen.fragment.NighttimeFragment;
import com.bratebex.listen.fragment.RateDialogFragment;
import com.bratebex.listen.fragment.TimelineFragment;
import com.bratebex.listen.list.StationItemAdapter;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.utils.WakeLocker;

import java.util.Observable;

/**
 * The main screen: the station list with what each plays now, and one of four modes below it
 * (timeline, driving, night-time, box set), kept in the settings. Its menu switches the mode and
 * opens listen again, the alarms and the settings. It starts what only it can start: the event
 * and playout feeds of the stations, the first stream (an alarm's, or the start-up station's when
 * autoplay is on) and a pending deep link.
 */
public class MainActivity extends ListenActivity implements DrivingFragment.OnStationChangedListener, RateDialogFragment.RateDialogListener {

    /**
     * The mode values are stored under "currentMode" in the settings. Any other value is shown as
     * the timeline.
     */
    public static final int MODE_TIMELINE = 0;
    public static final int MODE_DRIVING = 1;
    public static final int MODE_NIGHTTIME = 2;
    public static final int MODE_BOX_SET = 3;

    /**
     * The request codes tell the results of the age gate, location and listen-again screens apart
     * in onActivityResult.
     */
    public static final int AGE_GATE_REQUEST = 1236;
    private static final int LOCATION_REQUEST = 1238;
    private static final int LISTEN_AGAIN_REQUEST = 1240;
    private static final int EVENT_FEED_INTERVAL_SECS = 30;

    /**
     * instance is set only after the framework check in onCreate, so it stays null while no fully
     * initialised main screen exists.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    private ListView lstStations;
    private StationItemAdapter stationAdapter;
    private ListenFragment modeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showActionBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // An uninitialised framework leaves the screen bare: no feeds start, no mode is shown and
        // instance stays unset.
        if (app == null || !app.frameworkInitialised) {
            return;
        }
        instance = this;

        StationItem[] stations = listenApp.initFeed.getRadioStations();
        lstStations = (ListView) findViewById(R.id.lstStations);
        stationAdapter = new StationItemAdapter(this, R.id.txtStation, stations);
        lstStations.setAdapter(stationAdapter);
        lstStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The station is read from the init feed again at click time rather than from the
                // array captured above.
                selectStation(listenApp.initFeed.getRadioStations()[position]);
            }
        });

        // The feed is initialised and this screen registered as an observer before start, so
        // update receives the feed's notifications once it runs.
        listenApp.playoutFeedManager.init(handler, stations);
        listenApp.playoutFeedManager.addObserver(this);
        listenApp.playoutFeedManager.start();
        startEventFeeds();

        // Without a saved mode the screen opens on the timeline.
        showMode(app.settings.contains("currentMode") ? app.settings.getInt("currentMode") : MODE_TIMELINE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (app != null && app.frameworkInitialised) {
            // Start handling runs here, after onCreate has built the list and shown a mode
            // fragment that openDeepLink may replace.
            handleStart(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent, for example an alarm
        // arriving while the screen exists.
        setIntent(intent);
        if (app != null && app.frameworkInitialised) {
            handleStart(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wake-up an alarm started ends once this screen is in front.
        WakeLocker.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the instance that is still registered clears the field, so an older activity being
        // destroyed does not unset a newer one.
        if (instance == this) {
            instance = null;
        }
        if (listenApp != null) {
            // The observer is removed so the feed no longer calls update on this destroyed screen.
            listenApp.playoutFeedManager.deleteObserver(this);
        }
    }

    @Override
    public void onActionBarInit() {
        if (actionBar != null && listenApp != null && listenApp.currentStation != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            setActionBarLogo();
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
        }
    }

    /**
     * Plays the alarm's station, or the start-up station when autoplay is on; readies it for the
     * play button otherwise. Then opens a pending deep link.
     */
    private void handleStart(Intent intent) {
        Bundle extras = intent.getExtras();
        boolean alarm = extras != null && extras.containsKey("AlarmId");
        boolean restart = extras != null && extras.getBoolean("restartAudio", false);
        // An alarm or a restart request always switches playback to the current station. Otherwise
        // it plays only when nothing plays live or on demand and the autoplay setting is not 2. If
        // live playback is off in the other cases, the station is only readied.
        if (alarm || restart || (!app.isPlaying() && !app.isOnDemandPlaying() && app.settings.getInt("autoplay") != 2)) {
            listenApp.changeStation();
        } else if (!app.isPlaying()) {
            listenApp.initStation();
        }
        openDeepLink();
    }

    private void openDeepLink() {
        DeepLinkManager link = DeepLinkManager.getInstance();
        if (!link.hasLink()) {
            return;
        }
        String action = link.getAction();
        StationItem station = listenApp.initFeed.getStation(link.getStation());
        String episode = link.getEpisode();
        // The gate opens only for a different station. After an adult's answer, onStationChanged
        // makes that station current, so the second pass through here skips the gate and clears
        // the link.
        if (station != null && station != listenApp.currentStation && needsAgeGate(station)) {
            // The link waits for the age gate; an adult's answer opens it (onActivityResult).
            openAgeGate(station, true);
            return;
        }
        link.clear();
        if (station != null && station != listenApp.currentStation) {
            onStationChanged(station.getAttribute("id"));
        }
        if ("boxset".equalsIgnoreCase(action)) {
            showMode(MODE_BOX_SET);
            // The cast holds because showMode just committed a BoxSetFragment synchronously and
            // stored it in modeFragment.
            if (episode != null) {
                ((BoxSetFragment) modeFragment).setEpisodeId(episode);
            }
        } else if ("driving".equalsIgnoreCase(action)) {
            showMode(MODE_DRIVING);
        } else if ("nighttime".equalsIgnoreCase(action)) {
            showMode(MODE_NIGHTTIME);
        } else {
            // A missing or unknown action, null included, falls back to the timeline.
            showMode(MODE_TIMELINE);
        }
    }

    /**
     * Shows the mode's fragment and keeps the mode for the next start.
     */
    public void showMode(int mode) {
        ListenFragment fragment;
        if (mode == MODE_DRIVING) {
            fragment = new DrivingFragment();
        } else if (mode == MODE_NIGHTTIME) {
            fragment = new NighttimeFragment();
        } else if (mode == MODE_BOX_SET) {
            fragment = new BoxSetFragment();
        } else {
            // An unknown mode is normalised before it is stored. For example, showMode(7) stores
            // and shows MODE_TIMELINE (0).
            mode = MODE_TIMELINE;
            fragment = new TimelineFragment();
        }
        listenApp.setCurrentMode(mode);
        modeFragment = fragment;
        // The station list is visible only in timeline mode; the other modes use the whole area.
        lstStations.setVisibility(mode == MODE_TIMELINE ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.lytFragment, fragment).commitNowAllowingStateLoss();
        // The menu is rebuilt so onPrepareOptionsMenu runs again for the new mode.
        invalidateOptionsMenu();
    }

    /**
     * Switches to the station, through the age gate for an adults-only one and the choice of
     * location for one heard in several regions that has none yet.
     */
    private void selectStation(StationItem station) {
        if (needsAgeGate(station)) {
            openAgeGate(station, false);
        } else if (!station.isLocationSet()) {
            Intent i = new Intent(this, LocationActivity.class);
            // The location screen gets the root station id and returns the chosen station's id as
            // "stationId", which onActivityResult passes to onStationChanged.
            i.putExtra("stationId", station.getRootAttribute("id"));
            i.putExtra("fromSettings", false);
            i.putExtra("enableBack", false);
            startActivityForResult(i, LOCATION_REQUEST);
        } else {
            onStationChanged(station.getAttribute("id"));
        }
    }

    private boolean needsAgeGate(StationItem station) {
        // The gate is needed when adultsonly is "yes" in any letter case and the settings have no
        // AgeOver18 entry, whatever its value.
        return "yes".equalsIgnoreCase(station.getAttribute("adultsonly")) && !app.settings.contains("AgeOver18");
    }

    /**
     * deepLink: the waiting deep link opens after an adult's answer.
     */
    private void openAgeGate(StationItem station, boolean deepLink) {
        Intent i = new Intent(this, AgeGateActivity.class);
        i.putExtra("stationId", station.getAttribute("id"));
        i.putExtra("adultsOnlyMessage", station.getAttribute("adultsonlyMessage"));
        i.putExtra("deepLink", deepLink);
        startActivityForResult(i, AGE_GATE_REQUEST);
    }

    /**
     * The station (or station location) becomes current, is kept as the last played one and
     * plays; the screen follows it.
     */
    @Override
    public void onStationChanged(String stationId) {
        StationItem station = listenApp.initFeed.getStation(stationId);
        // An unknown id, for example from a stale result or deep link, changes nothing.
        if (station == null) {
            return;
        }
        listenApp.currentStation = station;
        app.settings.set("lastPlayedStationId", station.getAttribute("id"));
        app.settings.save();
        listenApp.changeStation();
        // The event feeds restart with the new station's URLs, and the list, action bar colour and
        // mode fragment follow the new station.
        startEventFeeds();
        stationAdapter.notifyDataSetChanged();
        onActionBarInit();
        if (modeFragment instanceof TimelineFragment) {
            ((TimelineFragment) modeFragment).clearEvents();
        }
        modeFragment.changeColorSchemeForGroup();
    }

    /**
     * The current station's event panels and full-screen ads, from its eventFeedUrl and
     * instreamEventFeedUrl.
     */
    private void startEventFeeds() {
        // The event manager is cleaned before both feeds restart, so events of the previous
        // station do not carry over.
        listenApp.eventManager.clean();
        startEventFeed(listenApp.eventFeed, listenApp.currentStation.getAttribute("eventFeedUrl"));
        startEventFeed(listenApp.instreamEventFeed, listenApp.currentStation.getAttribute("instreamEventFeedUrl"));
    }

    private void startEventFeed(EventFeed feed, String url) {
        // Each feed is stopped first. A station without that URL leaves the feed stopped rather
        // than still polling the previous station's feed.
        feed.stopFeed();
        if (url != null) {
            feed.setUrl(url);
            feed.setUpdateInterval(EVENT_FEED_INTERVAL_SECS);
            // The feed polls every 30 seconds and is allowed one load error.
            feed.setMaxLoadErrors(1);
            feed.startFeed();
        }
    }

    /**
     * The player bar's live play/stop button.
     */
    public void onPlayerPlayStopButtonListener(View v) {
        if (app.isPlaying()) {
            stopStreaming();
        } else {
            // A stopped player restarts through changeStation, the same call that switches
            // stations.
            listenApp.changeStation();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only playout feed notifications refresh the list, and the refresh is posted to the UI
        // thread, where list views are updated. Every notification still reaches the superclass
        // first.
        if (listenApp != null && observable == listenApp.playoutFeedManager) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stationAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An accepted age gate or a chosen location both carry the station id. An age gate opened
        // for a deep link also carries the deepLink flag, which reopens the waiting link.
        if ((requestCode == AGE_GATE_REQUEST || requestCode == LOCATION_REQUEST) && resultCode == RESULT_OK) {
            onStationChanged(data.getStringExtra("stationId"));
            if (data.getBooleanExtra("deepLink", false)) {
                openDeepLink();
            }
        } else if (requestCode == AGE_GATE_REQUEST) {
            // Refused or left: the current station stays and a waiting deep link is dropped.
            DeepLinkManager.getInstance().clear();
        } else if (requestCode == LISTEN_AGAIN_REQUEST && resultCode == RESULT_OK) {
            // The listen-again result's extras become the current podcast. The screen then
            // switches to the timeline, so the cast below is valid, and the timeline is told a
            // podcast is playing.
            listenApp.currentPodcast = data.getExtras();
            app.initOnDemand(data.getStringExtra("title"), data.getStringExtra("podcast"), data.getStringExtra("podcastUrl"));
            onPodcastPlayStopButtonListener(null);
            showMode(MODE_TIMELINE);
            ((TimelineFragment) modeFragment).onPlayPodcast();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Whatever the superclass added is cleared before this screen's own menu is inflated.
        menu.clear();
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem listenAgain = menu.findItem(R.id.menListenAgain);
        if (listenAgain != null) {
            // Listen again is shown only when the current station has a listenAgainUrl, which is
            // also the URL handed to that screen.
            listenAgain.setVisible(listenApp != null && listenApp.currentStation != null
                    && listenApp.currentStation.getAttribute("listenAgainUrl") != null);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menTimeline) {
            showMode(MODE_TIMELINE);
        } else if (id == R.id.menDriving) {
            showMode(MODE_DRIVING);
        } else if (id == R.id.menNighttime) {
            showMode(MODE_NIGHTTIME);
        } else if (id == R.id.menBoxSet) {
            showMode(MODE_BOX_SET);
        } else if (id == R.id.menListenAgain) {
            Intent i = new Intent(this, ListenAgainActivity.class);
            i.putExtra("url", listenApp.currentStation.getAttribute("listenAgainUrl"));
            startActivityForResult(i, LISTEN_AGAIN_REQUEST);
        } else if (id == R.id.menAlarms) {
            startActivity(new Intent(this, AlarmsOverviewActivity.class));
        } else if (id == R.id.menSettings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        // Every item counts as handled, including ones this screen does not know.
        return true;
    }

    @Override
    public void onRateYesClick() {
        // Opens the store page for this app's package. When no installed app handles the link, the
        // exception is logged instead of crashing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("no store app: " + e);
        }
    }

    /**
     * Declining or postponing the rating needs no action here.
     */
    @Override
    public void onRateNoClick() {
    }

    @Override
    public void onRateLaterClick() {
    }
}
