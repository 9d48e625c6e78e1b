package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for play-services-analytics' Tracker, which no registry serves: it sends nothing, but
 * keeps and logs every hit it is given.
 */
public class Tracker {

    private final String trackingId;
    private boolean advertisingIdCollection;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(hit);
        kept.put("&tid", trackingId);
        if (advertisingIdCollection) {
            kept.put("&aip", "0");
        }
        hits.add(kept);
        Log.d("Tracker", "hit " + kept);
    }
}
