package com.renvolia.framework.analytics;

import android.location.Location;

/**
 * The framework's own listening figures: the listener's location and volume changes, sent as
 * "aim" events.
 */
public class AimAnalytics {

    private final AnalyticsManager analytics;

    AimAnalytics(AnalyticsManager analytics) {
        this.analytics = analytics;
    }

    public void locationUpdate(Location location) {
        analytics.sendAnalyticsEvent("aim", "location", location.getLatitude() + "," + location.getLongitude(), 0);
    }

    /**
     * ratio: the new volume over the maximum.
     */
    public void volumeUp(float ratio) {
        analytics.sendAnalyticsEvent("aim", "volume up", null, Math.round(ratio * 100));
    }

    public void volumeDown(float ratio) {
        analytics.sendAnalyticsEvent("aim", "volume down", null, Math.round(ratio * 100));
    }
}
