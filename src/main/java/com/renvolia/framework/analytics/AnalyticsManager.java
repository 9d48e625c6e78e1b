package com.renvolia.framework.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.renvolia.framework.model.ConfigFeed;
import com.renvolia.framework.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics: page views and events go to the Google Analytics tracker named by the app
 * config (analytics/gaTrackingId), page views also to the audience-measurement pinger
 * (analytics/nielsenUrl, analytics/nielsenClientId), and the player's own figures to the "aim"
 * analytics when analytics/useAimAnalytics is true. Without a tracking id nothing is sent.
 */
public class AnalyticsManager {

    public boolean useAimAnalytics;
    public AimAnalytics aimAnalytics;

    private final Tracker tracker;
    private final NielsenAnalytics nielsenAnalytics;
    private final HashMap<Integer, String> customDimensions = new HashMap<Integer, String>();
    private boolean standardEvents = true;

    public AnalyticsManager(Context context, ConfigFeed config) {
        String trackingId = config.getValue("analytics", "gaTrackingId");
        tracker = trackingId == null ? null : new Tracker(trackingId);
        String nielsenUrl = config.getValue("analytics", "nielsenUrl");
        nielsenAnalytics = nielsenUrl == null ? null
                : new NielsenAnalytics(nielsenUrl, config.getValue("analytics", "nielsenClientId"), context);
        useAimAnalytics = "true".equalsIgnoreCase(config.getValue("analytics", "useAimAnalytics"));
        aimAnalytics = new AimAnalytics(this);
    }

    public Tracker getGATracker() {
        return tracker;
    }

    /**
     * Whether the framework sends its own stream events; an app that sends its own turns them off.
     */
    public void setStandardEvents(boolean enabled) {
        standardEvents = enabled;
    }

    public boolean getStandardEventsEnabled() {
        return standardEvents;
    }

    /**
     * Sent with every later hit.
     */
    public void setCustomDimension(int index, String value) {
        customDimensions.put(index, value);
    }

    /**
     * extraDimensions, when given, are sent with this page view only.
     */
    public void sendAnalyticsPageView(Activity activity, String page, Map<Integer, String> extraDimensions) {
        Map<String, String> hit = hit("screenview");
        hit.put("&cd", page);
        if (extraDimensions != null) {
            for (Map.Entry<Integer, String> d : extraDimensions.entrySet()) {
                hit.put("&cd" + d.getKey(), d.getValue());
            }
        }
        send(hit);
        if (nielsenAnalytics != null) {
            nielsenAnalytics.viewPage(page);
        }
    }

    public void sendAnalyticsEvent(String category, String action, String label, long value) {
        Map<String, String> hit = hit("event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        if (label != null) {
            hit.put("&el", label);
        }
        hit.put("&ev", String.valueOf(value));
        send(hit);
    }

    private Map<String, String> hit(String type) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", type);
        for (Map.Entry<Integer, String> d : customDimensions.entrySet()) {
            hit.put("&cd" + d.getKey(), d.getValue());
        }
        return hit;
    }

    private void send(Map<String, String> hit) {
        Log.d("analytics " + hit);
        if (tracker != null) {
            tracker.send(hit);
        }
    }
}
