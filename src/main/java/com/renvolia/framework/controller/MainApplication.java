package com.renvolia.framework.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.renvolia.framework.analytics.AnalyticsManager;
import com.renvolia.framework.model.ConfigFeed;
import com.renvolia.framework.model.Settings;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * The framework's application: the singleton, the settings store, the app config, analytics and
 * the player. The launcher hands over the app's services, receivers, intro activity and config
 * location, then initFramework loads the config, binds the player services and reports one
 * InitStatus.
 *
 * An uncaught exception's stack trace and time are kept, and the next start hands them to
 * sendCrashReport on a background thread once the config has loaded.
 */
public class MainApplication extends StreamingApplication {

    public interface FrameworkInitialisedListener {
        void onFrameworkInitialised(InitStatus status, Object object);
    }

    public enum InitStatus {
        STATUS_INITIALISED, STATUS_OTA_UPDATE_AVAILABLE, STATUS_NO_NETWORK, STATUS_FORCE_UPDATE, STATUS_DISABLED, STATUS_TIMEOUT
    }

    /** How long the config may take before the start gives up. */
    protected static final int CONFIG_TIMEOUT_MS = 30000;

    protected static MainApplication theApp;

    public static MainApplication getInstance() {
        return theApp;
    }

    private static int startedActivities = 0;

    /**
     * True when no activity of the app is in the foreground.
     */
    public static boolean isBackground() {
        return startedActivities == 0;
    }

    protected MainApplication app;

    public String appId;
    public ConfigFeed config;
    public Settings settings;
    public AnalyticsManager analytics;
    public boolean frameworkInitialised = false;
    public Location currentLocation;

    private String configUrl;
    private int defaultConfigRes;
    private boolean highQualityOnMobileData;

    @Override
    public void onCreate() {
        super.onCreate();
        theApp = this;
        app = this;
        startedActivities = 0;
        settings = new Settings();
        settings.load(this, "Settings");
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashRecorder)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(Thread.getDefaultUncaughtExceptionHandler()));
        }
    }

    @Override
    public void onTerminate() {
        clean();
        super.onTerminate();
    }

    /**
     * The app config's URL and its bundled raw copy, used when the URL cannot be loaded.
     */
    public void setConfigLocation(String configUrl, int defaultConfigRawRes) {
        this.configUrl = configUrl;
        this.defaultConfigRes = defaultConfigRawRes;
    }

    public void setHighQualityOnMobileData(boolean highQualityOnMobileData) {
        this.highQualityOnMobileData = highQualityOnMobileData;
    }

    /**
     * Without a network: STATUS_NO_NETWORK. Otherwise the app config is loaded (the bundled copy
     * when the URL fails) and decides: misc/appDisabled "true" gives STATUS_DISABLED, a version
     * code below misc/minimumVersionCode STATUS_FORCE_UPDATE, one below misc/latestVersionCode
     * STATUS_OTA_UPDATE_AVAILABLE with {"url": misc/latestVersionUrl, "versionCode": …}. Else the
     * player services are bound and STATUS_INITIALISED follows. No config within
     * CONFIG_TIMEOUT_MS gives STATUS_TIMEOUT.
     */
    public void initFramework(final FrameworkInitialisedListener listener) {
        if (!Utils.isNetworkConnected(this)) {
            listener.onFrameworkInitialised(InitStatus.STATUS_NO_NETWORK, null);
            return;
        }
        final boolean[] reported = {false};
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!reported[0]) {
                    reported[0] = true;
                    config.stopFeed();
                    listener.onFrameworkInitialised(InitStatus.STATUS_TIMEOUT, null);
                }
            }
        };
        config = new ConfigFeed();
        config.setUpdateInterval(-1);
        config.setMaxLoadErrors(1);
        config.setConfigCacheResourceId(defaultConfigRes);
        config.setCache(this, true);
        config.setUrl(configUrl);
        config.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                config.deleteObserver(this);
                handler.removeCallbacks(timeout);
                if (reported[0]) {
                    return;
                }
                reported[0] = true;
                onConfigLoaded(listener);
            }
        });
        handler.postDelayed(timeout, CONFIG_TIMEOUT_MS);
        config.startFeed();
    }

    private void onConfigLoaded(final FrameworkInitialisedListener listener) {
        String name = config.getValue("text", "appName");
        appName = name != null ? name : getApplicationInfo().loadLabel(getPackageManager()).toString();
        analytics = new AnalyticsManager(this, config);
        sendPendingCrashReport();

        int versionCode = Utils.getVersionCode(this, getClass());
        if ("true".equalsIgnoreCase(config.getValue("misc", "appDisabled"))) {
            listener.onFrameworkInitialised(InitStatus.STATUS_DISABLED, null);
        } else if (versionCode < number(config.getValue("misc", "minimumVersionCode"))) {
            listener.onFrameworkInitialised(InitStatus.STATUS_FORCE_UPDATE, null);
        } else if (versionCode < number(config.getValue("misc", "latestVersionCode"))
                && config.getValue("misc", "latestVersionUrl") != null) {
            JSONObject update = new JSONObject();
            try {
                update.put("url", config.getValue("misc", "latestVersionUrl"));
                update.put("versionCode", number(config.getValue("misc", "latestVersionCode")));
            } catch (Exception e) {
                Log.e("update: " + e);
            }
            listener.onFrameworkInitialised(InitStatus.STATUS_OTA_UPDATE_AVAILABLE, update);
        } else {
            bindPlayerServices(new Runnable() {
                @Override
                public void run() {
                    frameworkInitialised = true;
                    listener.onFrameworkInitialised(InitStatus.STATUS_INITIALISED, null);
                }
            });
        }
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stops the player and the config; subclasses stop their own parts after calling this.
     */
    public void clean() {
        if (config != null) {
            config.stopFeed();
            config.deleteObservers();
        }
        if (isPlaying()) {
            stopStreaming();
        }
        stopOnDemand();
    }

    @Override
    public void startStreaming() {
        super.startStreaming();
        if (analytics != null && analytics.getStandardEventsEnabled()) {
            analytics.sendAnalyticsEvent("stream", "start", appId, 0);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }

    /**
     * Sends a crash report; runs on a background thread. The framework sends nothing itself.
     */
    public void sendCrashReport(String crashtrace, String crashtime) {
    }

    public OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    private SharedPreferences crashStore() {
        return getSharedPreferences("CrashReport", Context.MODE_PRIVATE);
    }

    private void sendPendingCrashReport() {
        final SharedPreferences store = crashStore();
        final String trace = store.getString("trace", null);
        final String time = store.getString("time", null);
        if (trace == null) {
            return;
        }
        store.edit().clear().commit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCrashReport(trace, time);
            }
        }, "CrashReport").start();
    }

    /**
     * Keeps the crash of the running app for the next start, then lets the previous handler end
     * the process.
     */
    private static class CrashRecorder implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler previous;

        CrashRecorder(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            MainApplication current = theApp;
            if (current != null) {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                current.crashStore().edit()
                        .putString("trace", trace.toString())
                        .putString("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()))
                        .commit();
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
