/*
 * Application singleton that sets up the radio player at startup, loads its remote configuration,
 * drives live and on-demand playback, and turns player events into analytics and notification
 * updates. initApp builds the feeds and starts the global config feed; update() then chains the
 * feeds one after another: global config, then languages, then web links, then the caller's
 * AppInitialisedListener. Fields such as currentStation, initFeed, settings and the analytics
 * object are shared by the stream setup, station switching, sleep timer and consent checks, so
 * initApp must have run before most of them. Network changes from the monitor and audio events
 * from the player services feed back into restartStream, nextStation and previousStation.
 */
package com.bratebex.listen;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import com.bratebex.listen.alarm.AlarmScheduler;
import com.bratebex.listen.data.BoxSetItem;
import com.bratebex.listen.data.DeepLinkManager;
import com.bratebex.listen.data.EventFeed;
import com.bratebex.listen.data.EventManager;
import com.bratebex.listen.data.PlayoutFeedManager;
import com.bratebex.listen.model.SettingsFeed;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.Language;
import com.bratebex.listen.model.LanguagesFeed;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.WebLinksFeed;
import com.bratebex.listen.utils.APIManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.ConfigFeed;
import com.renvolia.framework.model.Settings;
import com.renvolia.framework.model.Station;
import com.renvolia.framework.model.okhttp3.SharedSettingsManager;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioService;
import com.renvolia.framework.player.MediaButtonConfig;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingService;
import com.renvolia.framework.utils.Installation;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.LogConfig;
import com.renvolia.framework.utils.Utils;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

import okhttp3.FormBody;
import okhttp3.Request;

public class ListenMainApplication extends MainApplication implements Observer {

    /**
     * Callback run once, after the web links feed has loaded, which is the last step of the feed
     * chain started by initApp.
     */
    public interface AppInitialisedListener {
        public void onAppInitialised();
    }

    /**
     * Raw resource handed to the global config feed through setConfigCacheResourceId, alongside
     * the remote URL set in startGlobalConfigFeed.
     */
    protected static final int GLOBAL_CONFIG_RESOURCE_ID = R.raw.bauer_global_config_8_7_8;

    /**
     * Casts the framework's shared theApp field, so it is valid only when this class is the
     * running application object.
     */
    public static ListenMainApplication getInstance() {
        return (ListenMainApplication) theApp;
    }

    public ConfigFeed globalConfigFeed = null;
    private AppInitialisedListener appInitialisedListener;
    public InitFeed initFeed;
    public SettingsFeed settingsFeed;
    public EventFeed eventFeed;
    public PlayoutFeedManager playoutFeedManager;
    public EventFeed instreamEventFeed;
    public LanguagesFeed languagesFeed;
    public WebLinksFeed webLinksFeed;
    /**
     * currentStation is read by stream setup, notifications and analytics without null checks, so
     * it must be set before playback starts.
     */
    public int currentEventTime = 0;
    public EventManager eventManager = null;
    public AlarmScheduler alarmScheduler;
    public StationItem currentStation = null;
    public int currentMode = 0;
    /**
     * Podcast details for on-demand playback; the BUFFERING handler reads its imageUrl, title and
     * podcast keys whenever no box set playlist is active.
     */
    public Bundle currentPodcast = null;
    public boolean adExpanded = false;
    /**
     * Last player state seen for each audio type; audioEventReceived compares incoming events
     * against it to drop repeats.
     */
    private StreamingApplication.PlayerState currentOnDemandState = StreamingApplication.PlayerState.STOPPED,
            currentStreamingState = StreamingApplication.PlayerState.STOPPED;
    /**
     * lastEventStreamStart and lastEventOnDemandStart pair start events with stop or pause events,
     * so each play session sends one start and at most one matching end event.
     */
    private boolean lastEventStreamStart = false, lastEventOnDemandStart = false;
    /**
     * Stream start in whole seconds since the epoch, used to compute the duration event when the
     * live stream stops.
     */
    private long streamStartTime = 0;
    public int sleepTimerMinutes = 0;
    /**
     * Countdown in seconds, decremented by startSleepUpdateTask once a second.
     */
    public int sleepTimerSecondsRemaining;
    public Bitmap currentNowPlayingBitmap;
    /**
     * Starts as the installation id and is replaced by the platform advertising ID once the
     * background lookup in setAdvertisingId succeeds.
     */
    public String androidAdvertisingID = null;
    /**
     * While non-null, on-demand analytics report box set events and notifications use the entry at
     * currentBoxSetPlaylistIdx.
     */
    public BoxSetItem[] currentBoxSetPlaylist = null;
    public int currentBoxSetPlaylistIdx = 0;
    public boolean hideBannerAds = false;
    public Settings locationSettings = new Settings();
    public StationItem postLoginStation = null;
    public boolean postLoginDeepLink = false;
    /**
     * Last known WiFi state, compared with Boolean updates from the network monitor to detect a
     * switch between WiFi and mobile data.
     */
    private boolean currentNetworkWiFi = false;
    public Language currentLanguage = null;
    /**
     * Default in-stream ad length of 40000 ms (40 seconds); setInstreamAdDurationMs falls back to
     * the same value on bad input.
     */
    public int instreamAdDurationMs = 40000;

    /**
     * These flags make the lock screen and notification image refresh only once per play of a
     * station or on-demand item; the player events that end playback clear them again.
     */
    private boolean liveNotificationUpdated = false;
    private boolean onDemandNotificationUpdated = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Selects the audio library for the streaming service before any stream is set up.
        StreamingService.setAudioLibrary(AudioService.AudioLibrary.EXO);

        // Log settings: no packages muted, a null class mute set and log level 0.
        Log.init(this, new LogConfig() {

            @Override
            public HashSet<String> getPackagesToMute() {
                return new HashSet<String>();
            }

            @Override
            public HashSet<Class<?>> getClassesToMute() {
                return null;
            }

            @Override
            public byte getLogLevel() {
                return 0;
            }
        });

        // Fills androidAdvertisingID early, because stream parameters for users who are not logged
        // in embed it.
        setAdvertisingId();

        // App events activation below runs only for a fixed set of package names; the SDK itself
        // is initialised for every package.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // apps requiring facebook app events analytics
        if (getPackageName().equals("com.android.abr") ||
                getPackageName().equals("com.bauermedia.kisskube") ||
                getPackageName().equals("com.bauermedia.key103") ||
                getPackageName().equals("com.bauermedia.magicmyplayer")) {
            AppEventsLogger.activateApp(this);

        }
    }

    /**
     * Prepares the feeds and starts the config chain; the listener fires only after the global
     * config, languages and web links feeds have all reported through update().
     */
    public void initApp(AppInitialisedListener appInitialisedListener) {
        this.appInitialisedListener = appInitialisedListener;
        // With a null listener nothing is set up, so every feed stays null; clean() checks for
        // that, but most other methods assume initApp got past this point.
        if (this.appInitialisedListener == null) {
            return;
        }

        eventManager = new EventManager();
        alarmScheduler = new AlarmScheduler(this);

        // Turns off the framework's standard analytics events; this app sends its own events from
        // audioEventReceived and the sleep timer.
        analytics.setStandardEvents(false);

        Tracker theTracker = analytics.getGATracker();

        if (theTracker != null) {
            theTracker.enableAdvertisingIdCollection(true);
        }

        // Every feed is created before the first one starts, because update() compares the
        // observable against these fields and builds the next feed's URL from the global config.
        globalConfigFeed = new ConfigFeed();
        this.initFeed = new InitFeed();
        this.settingsFeed = new SettingsFeed();
        this.playoutFeedManager = new PlayoutFeedManager();
        this.eventFeed = new EventFeed(eventManager);
        this.instreamEventFeed = new EventFeed(eventManager);
        this.languagesFeed = new LanguagesFeed();
        this.webLinksFeed = new WebLinksFeed();

        // Loads asynchronously; when it reports, update() reads deep link defaults from it and
        // starts the languages feed.
        startGlobalConfigFeed();

        locationSettings.load(this, "LocationSettings");

        // Registers for network monitor updates, which update() uses to restart the live stream
        // when WiFi turns on or off.
        monitor.addObserver(this);

        // Seeds the WiFi state so the first monitor update is compared against the real current
        // network.
        currentNetworkWiFi = Utils.isNetworkWiFi(this);
    }

    /**
     * Configures and starts the global config feed; stopFeed first keeps a repeat call from
     * running two loads, and the observer is added before startFeed so update() gets the result.
     */
    private void startGlobalConfigFeed() {
        globalConfigFeed.stopFeed();
        globalConfigFeed.addObserver(this);
        // The update interval of -1 and max load errors of 0 are passed to the feed as is; the
        // same pair is used for the languages and web links feeds.
        globalConfigFeed.setUpdateInterval(-1);
        globalConfigFeed.setMaxLoadErrors(0);
        globalConfigFeed.setConfigCacheResourceId(GLOBAL_CONFIG_RESOURCE_ID);
        globalConfigFeed.clearPostData();
        globalConfigFeed.setCache(this, true);
        // Credentials come from the shared settings manager; the languages and web links feeds use
        // the same pair.
        globalConfigFeed.setHTTPAuthorization(SharedSettingsManager.getInstance().getConfigUsername(), SharedSettingsManager.getInstance().getConfigPassword());

        String GLOBAL_CONFIG_URL = "https://apps.example/startup/radio/stationapps/global_config_8_7_8.xml";
        globalConfigFeed.setUrl(GLOBAL_CONFIG_URL);

        globalConfigFeed.startFeed();
    }

    /**
     * Second step of the chain, run from update() once the global config has loaded; the feed URL
     * is the languageUrl value in the config's "all" section.
     */
    private void startLanguagesFeed() {
        languagesFeed.stopFeed();
        languagesFeed.addObserver(this);
        languagesFeed.setUpdateInterval(-1);
        languagesFeed.setMaxLoadErrors(0);
        languagesFeed.setCache(this, true);
        languagesFeed.setHTTPAuthorization(SharedSettingsManager.getInstance().getConfigUsername(), SharedSettingsManager.getInstance().getConfigPassword());
        // Called before the global config has loaded, this value is read from an empty feed, which
        // is why update() is the only place that starts this feed.
        String url =  globalConfigFeed.getValue("all", "languageUrl");
        languagesFeed.setUrl(url);

        languagesFeed.startFeed();
    }

    /**
     * Third step of the chain, started when the languages feed reports; its URL is the webLinksUrl
     * value in the global config's "all" section.
     */
    private void startWebLinksFeed() {
        android.util.Log.d("IMD", "startWebLinksFeed()");
        webLinksFeed.stopFeed();
        webLinksFeed.addObserver(this);
        webLinksFeed.setUpdateInterval(-1);
        webLinksFeed.setMaxLoadErrors(0);
        webLinksFeed.setCache(this, true);
        webLinksFeed.setHTTPAuthorization(SharedSettingsManager.getInstance().getConfigUsername(), SharedSettingsManager.getInstance().getConfigPassword());
        String url =  globalConfigFeed.getValue("all", "webLinksUrl");
        android.util.Log.d("IMD", "webLinksUrl: " + url);
        webLinksFeed.setUrl(url);

        webLinksFeed.startFeed();
    }

    /**
     * Saves the mode to settings straight away so it survives a restart of the app.
     */
    public void setCurrentMode(int mode) {
        currentMode = mode;
        settings.set("currentMode", mode);
        settings.save();
    }

    @Override
    public void clean() {
        super.clean();

        if (initFeed != null) {
            initFeed.stopFeed();
            initFeed.deleteObservers();
        }

        if (settingsFeed != null) {
            settingsFeed.stopFeed();
            settingsFeed.deleteObservers();
        }

        if (eventFeed != null) {
            eventFeed.stopFeed();
            eventFeed.deleteObservers();
        }

        if (instreamEventFeed != null) {
            instreamEventFeed.stopFeed();
            instreamEventFeed.deleteObservers();
        }

        if (playoutFeedManager != null) {
            playoutFeedManager.stop();
            playoutFeedManager.deleteObservers();
        }
    }

    /**
     * Looks up the station in the init feed; later stream and notification code reads
     * currentStation without a null check.
     */
    public void setStationById(String stationId) {
        currentStation = initFeed.getStation(stationId);
    }

    @Override
    public void setStreamParams(String streamParams) {
        android.util.Log.d("TAR", "setStreamParams (" + streamParams + ")");

        super.setStreamParams(streamParams);
    }

    public void updateStreamingNotificationText(String title, String desc, String url) {
        updateStreamingNotification(R.drawable.status, currentNowPlayingBitmap, title, desc, url);
    }

    @Override
    public void initStream(final String name, final String description, final String highQualityStreamUrl, final String lowQualityStreamUrl, final boolean useHQStream, boolean play) {
        MediaButtonConfig mediaButtonConfig = new MediaButtonConfig();
        mediaButtonConfig.addButton("Previous", ".action.PREVIOUS", R.drawable.bauer_notification_previous, R.layout.media_button_previous);
        mediaButtonConfig.addButton("Stop", ".action.STOP", R.drawable.bauer_notification_stop, R.layout.media_button_stop);
        mediaButtonConfig.addButton("Next", ".action.NEXT", R.drawable.bauer_notification_next, R.layout.media_button_next);
        mediaButtonConfig.setCompactViewButtonIndexes(new int[]{1});
        setUseNewNotificationBehaviour(false);
        setUserAgent(APIManager.getAppId());
        streamingServiceBinder.setMediaButtons(mediaButtonConfig);
        initStream(new Station(name,
                description,
                highQualityStreamUrl,
                lowQualityStreamUrl,
                null, null, null), useHQStream, play);
        // Reads currentStation rather than the name and description passed in, so currentStation
        // must already point at the station being started.
        updateStreamingNotification(R.drawable.status, currentNowPlayingBitmap, currentStation.getAttribute("name"), currentStation.getAttribute("description"));
    }

    /**
     * High quality only for logged-in users (userId not -1) who are on WiFi or have hqOnMobileData
     * set; a user who is not logged in always gets the low quality URL.
     */
    public boolean isHq() {
        return (initFeed.userId != -1 && (Utils.isNetworkWiFi(this) || settings.getBoolean("hqOnMobileData")));
    }

    @Override
    public void initOnDemand(String titleString, String descString, String url) {
        Log.d("initOnDemand ()");
        initOnDemand(new OnDemandItem(titleString, descString, url, null, null));
    }

    @Override
    public void initOnDemand(OnDemandItem onDemandItem) {
        Log.d("initOnDemand ()");
        initOnDemand(new OnDemandItem[]{onDemandItem}, 0, false);
    }

    @Override
    public void initOnDemand(OnDemandItem[] onDemandItems, int startIdx, boolean play) {
        Log.d("initOnDemand ()");
        MediaButtonConfig mediaButtonConfig = new MediaButtonConfig();
        mediaButtonConfig.addButton("Rewind", ".action.REWIND", R.drawable.bauer_notification_backward5, R.layout.media_button_previous);
        mediaButtonConfig.addButton("Pause", ".action.PAUSE_ONDEMAND", R.drawable.bauer_notification_pause, R.layout.media_button_pause);
        mediaButtonConfig.addButton("Play", ".action.PLAY", R.drawable.bauer_notification_play, R.layout.media_button_play);
        mediaButtonConfig.addButton("Forward", ".action.FORWARD", R.drawable.bauer_notification_forward5, R.layout.media_button_next);
        mediaButtonConfig.setCompactViewButtonIndexes(new int[]{1});
        onDemandServiceBinder.setForwardSeekDuration(5 * 60 * 1000);
        onDemandServiceBinder.setRewindSeekDuration(5 * 60 * 1000);
        onDemandServiceBinder.setMediaButtons(mediaButtonConfig);
        // startIdx must be a valid index into onDemandItems; the chosen item is stored before the
        // framework starts the playlist.
        currentOnDemand = onDemandItems[startIdx];
        super.initOnDemand(onDemandItems, startIdx, play);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The framework handles the event first; the branches below only add this app's feed chain
        // and network handling.
        super.update(observable, data);
        if (observable == globalConfigFeed) {
            android.util.Log.d("IMD", "observable == globalConfigFeed");

            // Deep link defaults are read from the section named by appId, unlike the feed URLs,
            // which come from the "all" section.
            DeepLinkManager.getInstance().setDefaultAction(globalConfigFeed.getValue(appId, "deepLinkDefaultAction"));
            DeepLinkManager.getInstance().setDefaultStation(globalConfigFeed.getValue(appId, "deepLinkDefaultStation"));
            startLanguagesFeed();
        } else if (observable == languagesFeed) {
            android.util.Log.d("IMD", "observable == languagesFeed");
            // Observer removed so a later report from this feed does not start the web links feed
            // a second time.
            languagesFeed.deleteObserver(this);
            // The language is fixed to "en"; getLanguageString reads its strings and falls back to
            // app resources when they are missing.
            currentLanguage = languagesFeed.getLanguage("en");
            startWebLinksFeed();
        } else if (observable == webLinksFeed) {
            android.util.Log.d("IMD", "observable == webLinksFeed");
            webLinksFeed.deleteObserver(this);
            // Final step of the chain started in initApp; the listener is non-null here because
            // initApp returns early on null.
            appInitialisedListener.onAppInitialised();
        } else if (observable == monitor && data.getClass() == Boolean.class) {
            Boolean newState = (Boolean) data;
            // A restart is needed only if playback is running and the network type changed,
            // because isHq() gives a different answer on WiFi than on mobile data.
            if (newState != currentNetworkWiFi &&
                    isPlaying()) {

                try {
                    // With an activity present the restart is posted to its UI thread; without one
                    // it runs on the thread that delivered the update.
                    ListenActivity activity = ListenActivity.getInstance();

                    if (activity == null) {
                        restartStream();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                restartStream();
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }

            // Recorded whether or not a restart ran, so the next update compares against the
            // latest state.
            currentNetworkWiFi = newState;
        }
    }

    /**
     * Stops the stream and rebuilds it with fresh stream parameters and quality, then starts it
     * again. The steps match initStation, then startStreaming; any exception stops the sequence at
     * that step.
     */
    private void restartStream() {
        try {
            stopStreaming();
            setUserAgent(APIManager.getAppId());
            if (initFeed.userId != -1) {
                app.setStreamParams(initFeed.settingsItem.streamParams);
            } else {
                String streamParams = initFeed.settingsItem.streamParams;
                if (streamParams != null) {
                    // For a user who is not logged in, the listenerid=0 placeholder is replaced
                    // with the advertising ID, e.g. "x=1&listenerid=0" becomes "x=1&listenerid="
                    // followed by the ID.
                    String streamParamsWithId = streamParams.replace("listenerid=0", "listenerid=" + androidAdvertisingID);
                    setStreamParams(streamParamsWithId);
                }
            }
            boolean useHQ = isHq();
            Log.d("HQ/LQ: HQ: " + useHQ);
            initStream(currentStation.getAttribute("name"),
                    currentStation.getAttribute("description"),
                    currentStation.getAttribute("highQualityStreamUrl"),
                    currentStation.getAttribute("lowQualityStreamUrl"),
                    useHQ, true);
            startStreaming();
        } catch (Exception e) {

        }
    }

    @Override
    public void audioEventReceived(AudioEvent event) {

        if (event.type == AudioEvent.AudioType.ON_DEMAND) {
            // A repeated state is dropped, and so is PAUSED followed by STOPPED, so stopping a
            // paused item sends nothing. In both cases the new state is still recorded.
            if (currentOnDemandState != event.state &&
                    !(currentOnDemandState == StreamingApplication.PlayerState.PAUSED && event.state == StreamingApplication.PlayerState.STOPPED)) {
                currentOnDemandState = event.state;
            } else {
                currentOnDemandState = event.state;
                return;
            }
            switch (event.state) {
                case PLAYING:

                    // Sends the start event only on the first PLAYING since the last pause or
                    // stop; the event category is box set when a playlist is active, else listen
                    // again.
                    if (!lastEventOnDemandStart) {
                        if (currentBoxSetPlaylist != null) {
                            Log.e("boxset | episode start | " + currentStation.getAttribute("id"));
                            analytics.sendAnalyticsEvent("boxset", "episode start", currentStation.getAttribute("id"), 0);
                        } else {
                            Log.e("listen again | listen again start | " + currentStation.getAttribute("id"));
                            analytics.sendAnalyticsEvent("listen again", "listen again start", currentStation.getAttribute("id"), 0);
                        }
                        lastEventOnDemandStart = true;
                    }
                    break;
                case PAUSED:
                    if (lastEventOnDemandStart) {
                        if (currentBoxSetPlaylist != null) {
                            Log.e("boxset | episode pause | " + currentStation.getAttribute("id"));
                            analytics.sendAnalyticsEvent("boxset", "episode pause", currentStation.getAttribute("id"), 0);
                        } else {
                            Log.e("listen again | listen again pause | " + currentStation.getAttribute("id"));
                            analytics.sendAnalyticsEvent("listen again", "listen again pause", currentStation.getAttribute("id"), 0);
                        }
                        lastEventOnDemandStart = false;
                    }
                    break;
                case STOPPED:
                    // Clearing this lets the next item's BUFFERING refresh the notification image
                    // again.
                    onDemandNotificationUpdated = false;
                    if (lastEventOnDemandStart) {
                        lastEventOnDemandStart = false;
                    }
                    break;
                case BUFFERING:
                    // Syncs the playlist index from the service before it is used to pick the
                    // entry whose image and titles fill the notification.
                    currentBoxSetPlaylistIdx = onDemandServiceBinder.getCurrentPlaylistIdx();
                    try {
                        // Runs once per item. Box set entries use their own image; a podcast
                        // bundle with imageUrl uses that; otherwise the station's lockscreenUrl is
                        // used with the podcast's titles.
                        if (!onDemandNotificationUpdated) {
                            onDemandNotificationUpdated = true;
                            if (currentBoxSetPlaylist != null) {
                                updateOnDemandRemoteControl(currentBoxSetPlaylist[currentBoxSetPlaylistIdx].getImageUrl());
                                updateOnDemandNotification(R.drawable.status, currentBoxSetPlaylist[currentBoxSetPlaylistIdx].getImageUrl(), currentBoxSetPlaylist[currentBoxSetPlaylistIdx].getTitle(), currentBoxSetPlaylist[currentBoxSetPlaylistIdx].getDescription());
                            } else if (currentPodcast.containsKey("imageUrl")) {
                                updateOnDemandRemoteControl(currentPodcast.getString("imageUrl"));
                                updateOnDemandNotification(R.drawable.status, currentPodcast.getString("imageUrl"), currentPodcast.getString("title"), currentPodcast.getString("podcast"), currentStation.getAttribute("name"));
                            } else {
                                updateOnDemandRemoteControl(currentStation.getAttribute("lockscreenUrl"));
                                updateOnDemandNotification(R.drawable.status, currentStation.getAttribute("lockscreenUrl"), currentPodcast.getString("title"), currentPodcast.getString("podcast"), currentStation.getAttribute("name"));
                            }
                        }
                    } catch (Exception e) {
                        android.util.Log.e("XXX", e.getMessage());
                    }
                    break;
                case NEXT:
                    // Moving to the next playlist item clears the flag so the next BUFFERING shows
                    // that item's image.
                    onDemandNotificationUpdated = false;
                    break;
            }

        } else if (event.type == AudioEvent.AudioType.LIVE) {
            // The same state twice is dropped, except when the previous state was NEXT or
            // PREVIOUS. Pressing Next twice therefore moves two stations, not one.
            if ((currentStreamingState != event.state) ||
                    (currentStreamingState == StreamingApplication.PlayerState.NEXT) || (currentStreamingState == StreamingApplication.PlayerState.PREVIOUS)) {
                currentStreamingState = event.state;
            } else {
                return;
            }
            switch (event.state) {
                case PLAYING:
                    if (!lastEventStreamStart) {
                        analytics.sendAnalyticsEvent("stream", "stream start", currentStation.getAttribute("id"), 0);
                        lastEventStreamStart = true;
                        // Stored in seconds, so a stop at 1300 after a start at 1000 reports a
                        // duration of 300.
                        streamStartTime = System.currentTimeMillis() / 1000;
                    }
                    break;
                case BUFFERING:
                    try {
                        if (!liveNotificationUpdated) {
                            // The lock screen image is loaded once per play; NEXT, PREVIOUS and
                            // STOPPED clear the flag so a new station gets its own image.
                            liveNotificationUpdated = true;

                            Log.d("lockscreenUrl:" + currentStation.getAttribute("lockscreenUrl"));

                            loadStationLockScreenBitmap(true);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case NEXT:
                    liveNotificationUpdated = false;
                    nextStation();
                    break;
                case PREVIOUS:
                    liveNotificationUpdated = false;
                    previousStation();
                    break;
                case STOPPED:
                    liveNotificationUpdated = false;
                    if (lastEventStreamStart) {
                        analytics.sendAnalyticsEvent("stream", "stream stop", currentStation.getAttribute("id"), 0);
                        long streamEndTime = System.currentTimeMillis() / 1000;
                        analytics.sendAnalyticsEvent("stream", "stream duration", currentStation.getAttribute("id"), streamEndTime - streamStartTime);
                        lastEventStreamStart = false;
                    }
                    break;
            }
        }
    }

    /**
     * A station whose adultsonly attribute equals "yes" (any case) is never selected while the
     * settings lack AgeOver18. Such a station is skipped for the one after it.
     */
    private void nextStation() {
        // Steps forward through the init feed's station order, starting from the current station's
        // id.
        String nextId = initFeed.getNextStationId(currentStation.getAttribute("id"));

        StationItem nextStation = initFeed.getStation(nextId);

        while (nextStation.getAttribute("adultsonly") != null &&
                nextStation.getAttribute("adultsonly").equalsIgnoreCase("yes") &&
                !settings.contains("AgeOver18")) {

            nextId = initFeed.getNextStationId(nextId);
            nextStation = initFeed.getStation(nextId);
        }
        currentStation = nextStation;

        // The new station id goes into the lastPlayedStationId setting; this method does not save
        // settings.
        settings.set("lastPlayedStationId", currentStation.getAttribute("id"));

        // With the main activity running, it is told the new id and handles the switch; without it
        // the stream is switched here through changeStation.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().onStationChanged(nextId);
        } else {
            changeStation();
        }
    }

    /**
     * Mirror of nextStation, walking backwards through the init feed's order with the same skip
     * rule for adults-only stations.
     */
    private void previousStation() {
        String previousId = initFeed.getPreviousStationId(currentStation.getAttribute("id"));

        StationItem previousStation = initFeed.getStation(previousId);

        while (previousStation.getAttribute("adultsonly") != null &&
                previousStation.getAttribute("adultsonly").equalsIgnoreCase("yes") &&
                !settings.contains("AgeOver18")) {

            previousId = initFeed.getPreviousStationId(previousId);
            previousStation = initFeed.getStation(previousId);
        }
        currentStation = previousStation;

        settings.set("lastPlayedStationId", currentStation.getAttribute("id"));

        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().onStationChanged(previousId);
        } else {
            changeStation();
        }
    }

    /**
     * Stops playback if it is running, sets up the current station's stream, then starts it;
     * callers set currentStation first.
     */
    public void changeStation() {
        if (isPlaying()) {
            stopStreaming();
        }
        initStation();
        startStreaming();
    }

    /**
     * Sets up the current station's stream without starting it: the stream parameters (for a user
     * not logged in with the advertising ID as listenerid) and the quality isHq() chooses.
     */
    public void initStation() {
        // Uses the app id as the user agent, as initStream and restartStream do.
        setUserAgent(APIManager.getAppId());

        if (initFeed.userId != -1) {
            app.setStreamParams(initFeed.settingsItem.streamParams);
        } else {
            String streamParams = initFeed.settingsItem.streamParams;
            if (streamParams != null) {
                String streamParamsWithId = streamParams.replace("listenerid=0", "listenerid=" + androidAdvertisingID);
                app.setStreamParams(streamParamsWithId);
            }
        }
        boolean useHQ = isHq();
        Log.d("HQ/LQ: HQ: " + useHQ);
        initStream(currentStation.getAttribute("name"),
                currentStation.getAttribute("description"),
                currentStation.getAttribute("highQualityStreamUrl"),
                currentStation.getAttribute("lowQualityStreamUrl"),
                useHQ, true);
    }

    /**
     * Arms the sleep timer. For example, 1 minute gives 60 seconds; the task runs once a second
     * and ends playback on its 61st run, about 61 seconds later.
     */
    public void sleep(int minutes) {
        sleepTimerMinutes = minutes;
        sleepTimerSecondsRemaining = sleepTimerMinutes * 60;

        setSleepTimer();

        analytics.sendAnalyticsEvent("sleep timer", "sleep timer set", String.valueOf(minutes), 0);
    }

    public void sleepCancel() {
        // Zeroes both counters before removing any pending tick, so a tick that still runs cannot
        // count down from an old value.
        sleepTimerMinutes = 0;
        sleepTimerSecondsRemaining = 0;

        cancelSleepTimer();
    }

    /**
     * Starts a new sleep update task.
     */
    protected void setSleepTimer() {
        // Removing the pending task first means repeated calls never leave two countdowns running.
        handler.removeCallbacks(startSleepUpdateTask);
        handler.postDelayed(startSleepUpdateTask, 1000);
    }

    /**
     * Cancels any pending sleep update tasks.
     */
    protected void cancelSleepTimer() {
        handler.removeCallbacks(startSleepUpdateTask);
    }

    /**
     * Counts the sleep timer down once a second and stops playback when it runs out.
     */
    protected Runnable startSleepUpdateTask = new Runnable() {
        @Override
        public void run() {

            // The count is decremented before the check, so a value of 0 still schedules one more
            // tick, and expiry happens when it goes below zero.
            sleepTimerSecondsRemaining--;

            if (sleepTimerSecondsRemaining >= 0) {
                handler.postDelayed(startSleepUpdateTask, 1000);
            } else {
                if (isPlaying()) {
                    stopStreaming();
                }

                // A playing on-demand item is paused rather than stopped, and only when it is not
                // already paused.
                if (app.isOnDemandPlaying() && !isOnDemandPaused()) {
                    pauseResumeOnDemand();
                }

                // Sent before sleepCancel resets the minutes, so it reports the chosen duration.
                analytics.sendAnalyticsEvent("sleep", "sleep timer trigger", String.valueOf(sleepTimerMinutes), 0);

                // Resets both counters and removes any scheduled tick, leaving the timer idle.
                sleepCancel();
            }
        }
    };

    /**
     * Sets the installation id at once so a value is always there, then asks the platform for the
     * advertising ID on a new thread. That thread overwrites the field when it succeeds, so its
     * value can change after this method returns.
     */
    public void setAdvertisingId() {
        androidAdvertisingID = Installation.id(this);
        Log.e("ADID androidAdvertisingID: " + androidAdvertisingID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(app);
                    if (adInfo != null) {
                        androidAdvertisingID = adInfo.getId();
                        Log.e("ADID androidAdvertisingID: " + androidAdvertisingID);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }


    @Override
    public void startStreaming() {
        playing = true;

        AimChromecast.getInstance();

        if (monitor != null) {
            monitor.startMonitor();
        }

        if (streamingServiceBinder != null && currentStation != null) {
            streamingServiceBinder.initNotification(introActivityClass, appName, null, useNewNotificationBehaviour);
            streamingServiceBinder.startStreaming();

            if (analytics != null) {
                analytics.getStandardEventsEnabled();
            }
        }
    }


    @Override
    public void sendCrashReport(String crashtrace, String crashtime) {
        try {
            Log.e("sendCrashReport ()");

            String url = config.getValue("misc", "acraHttpPostUrl");
            if (url != null) {
                try {

                    // Stack traces longer than 1024 * 10 = 10240 characters are cut to that length
                    // before logging and sending.
                    if (crashtrace.length() > 1024 * 10) {
                        crashtrace = crashtrace.substring(0, 1024 * 10);
                    }

                    Log.e(crashtrace);
                    FormBody postData = new FormBody.Builder()
                            .add("PACKAGE_NAME", getPackageName())
                            .add("PHONE_MODEL", android.os.Build.MODEL)
                            .add("MANUFACTURER", android.os.Build.MANUFACTURER)
                            .add("TIME", crashtime)
                            .add("BUILD", "")
                            .add("STACK_TRACE", crashtrace)
                            .add("ANDROID_VERSION", Utils.getOsVersion())
                            .add("APP_VERSION_NAME", Utils.getVersionName(getApplicationContext(), ListenMainApplication.this.getClass()))
                            .add("APP_VERSION_CODE", String.valueOf(Utils.getVersionCode(getApplicationContext(), ListenMainApplication.this.getClass())))
                            .add("INSTALLATION_ID", Installation.id(ListenMainApplication.this))
                            .build();

                    Request request = new Request.Builder()
                            .url(url)
                            .post(postData)
                            .build();

                    // Runs the request on the calling thread and closes the response body; any
                    // failure is logged and not rethrown.
                    buildClient().newCall(request).execute().body().close();
                } catch (Exception e) {
                    Log.e("Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                Log.e("acraHttpPostUrl not defined");
            }

        } catch (Exception e) {
            Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Looks up text in three stages. First a field named key on the current language's strings
     * object, read by reflection. Then an app string resource with the same name. If neither gives
     * a value, the result is "<Unknown>".
     */
    public String getLanguageString(String key) {

        String languageString = null;

        try {

            if (currentLanguage != null && currentLanguage.strings != null) {

                try {
                    // The field must have the exact name of key; a missing field or a non-String
                    // value throws, and the result stays null so the resource lookup runs.
                    languageString = (String) currentLanguage.strings.getClass()
                            .getDeclaredField(key)
                            .get(currentLanguage.strings);
                } catch (Exception e) {
                    android.util.Log.e("LAN", "Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            if (languageString == null) {
                // getIdentifier returns 0 when no string resource of that name exists, which sends
                // the lookup to the "<Unknown>" branch.
                int resourceId = getResources().getIdentifier(key, "string", getPackageName());

                try {
                    if (resourceId > 0) {
                        languageString = getString(resourceId);
                    } else {
                        android.util.Log.e("LAN", "languageString: <Unknown Text>");
                        languageString = "<Unknown>";
                    }
                } catch (Exception nfe) {
                    android.util.Log.e("LAN", "languageString: <Unknown Text>");
                    languageString = "<Unknown>";
                }
            }
        } catch (Exception e) {
            languageString = "<Unknown>";
        }

        return languageString;
    }

    /**
     * Loads the station's lockscreenUrl image at 640 by 640 and pushes it to the remote control
     * and the streaming notification. With useRetry, a 2000 ms timer reloads once, without a
     * further retry, if neither callback has cancelled it by then.
     */
    private void loadStationLockScreenBitmap(boolean useRetry) {

        android.util.Log.d("LOCK", "loadStationLockScreenBitmap()");
        android.util.Log.d("LOCK", "lockscreenUrl: " + currentStation.getAttribute("lockscreenUrl"));

        if (useRetry) {
            setImageLoadRetryTimer();
        }

        Picasso.with(this)
                .load(currentStation.getAttribute("lockscreenUrl"))
                .resize(640, 640)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        android.util.Log.d("LOCK", "onBitmapLoaded()");

                        // The bitmap is kept in a field so later notification updates, such as
                        // initStream's, reuse it.
                        currentNowPlayingBitmap = bitmap;
                        updateStreamingRemoteControl(currentNowPlayingBitmap);
                        updateStreamingNotification(R.drawable.status, currentNowPlayingBitmap);

                        cancelImageRetryLoadTimer();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        android.util.Log.d("LOCK", "onBitmapLoaded()");

                        cancelImageRetryLoadTimer();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        android.util.Log.d("LOCK", "onPrepareLoad()");

                    }
                });
    }

    /**
     * Starts a new update image loaded retry task.
     */
    protected void setImageLoadRetryTimer() {
        // Clears any pending retry so only one is ever scheduled.
        handler.removeCallbacks(imageLoadFailedTask);
        handler.postDelayed(imageLoadFailedTask, 2000);
    }

    /**
     * Cancels any pending image load retry tasks.
     */
    protected void cancelImageRetryLoadTimer() {
        handler.removeCallbacks(imageLoadFailedTask);
    }


    /**
     * A task which starts the image load retry process.
     */
    protected Runnable imageLoadFailedTask = new Runnable() {
        @Override
        public void run() {
            // Passes false so the retry does not schedule another retry, which caps the load at
            // two tries.
            loadStationLockScreenBitmap(false);
        }
    };

    public int getInstreamAdDurationMs(){
        return instreamAdDurationMs;
    }

    /**
     * Non-numeric or null input leaves the ad duration at the 40000 ms default.
     */
    public void setInstreamAdDurationMs(String instreamAdDuration) {
        try {
            instreamAdDurationMs = Integer.parseInt(instreamAdDuration);
        } catch (Exception e) {
            instreamAdDurationMs = 40000;
        }
    }

    /**
     * Raises the stored count of consent prompts by one and saves it, starting from 0 when no
     * count is stored.
     */
    public void setGdprConsentDisplayed(){
        int gdprConsentDisplayCount = 0;

        if(settings.contains("gdprConsentDisplayedCount")){
            gdprConsentDisplayCount = settings.getInt("gdprConsentDisplayedCount");
        }

        settings.set("gdprConsentDisplayedCount", ++gdprConsentDisplayCount);
        settings.save();
    }

    /**
     * True once the stored count reaches the gdprConsentDisplayMax value from the global config.
     * With a max of 3, the third recorded display makes this true. The max must parse as an
     * integer, so this needs the global config loaded.
     */
    private boolean isGdprConsentDisplayed(){
        int gdprConsentDisplayCount = 0;

        if(settings.contains("gdprConsentDisplayedCount")){
            gdprConsentDisplayCount = settings.getInt("gdprConsentDisplayedCount");
        }

        if(gdprConsentDisplayCount >= Integer.valueOf(globalConfigFeed.getValue("all", "gdprConsentDisplayMax"))){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Only users who are not logged in see the prompt, and only while no gdprConsent setting
     * exists and the display count is under the configured max.
     */
    public boolean displayGdprConsentMessage(){
        if (initFeed.userId == -1) { // non logged in users
            if (settings.contains("gdprConsent") || isGdprConsentDisplayed()) {
                return false;
            } else {
                return true;
            }
        }
        else{
            return false;
        }
    }

    /**
     * For users who are not logged in, only the presence of the gdprConsent key counts, not its
     * value; logged-in users get the init feed's answer.
     */
    public boolean displayTargetedAds(){
        if(initFeed.userId == -1){ // non logged in users
            return settings.contains("gdprConsent");
        }
        else{
            return initFeed.displayTargetedAds();
        }
    }
}
