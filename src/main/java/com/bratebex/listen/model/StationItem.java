package com.bratebex.listen.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A station: its own attributes and, for a station heard in several regions, one map per
 * location (each with an id, a name and the attributes that differ there). Once a location is
 * chosen its attributes, its id included, stand before the station's own.
 */
public class StationItem {

    private final Map<String, String> attributes;
    private final ArrayList<Map<String, String>> locations;
    private Map<String, String> currentLocation = null;

    public StationItem(Map<String, String> attributes, List<Map<String, String>> locations) {
        this.attributes = new HashMap<String, String>(attributes);
        this.locations = new ArrayList<Map<String, String>>(locations);
    }

    public String getAttribute(String key) {
        Map<String, String> location = currentLocation;
        if (location != null && location.containsKey(key)) {
            return location.get(key);
        }
        return attributes.get(key);
    }

    public String getRootAttribute(String key) {
        return attributes.get(key);
    }

    public ArrayList<Map<String, String>> getLocations() {
        return locations;
    }

    /**
     * Null when the station has no location with that id.
     */
    public Map<String, String> getLocation(String id) {
        for (Map<String, String> location : locations) {
            if (location.get("id").equals(id)) {
                return location;
            }
        }
        return null;
    }

    /**
     * The station as heard in each of its locations, or as itself when it has none.
     */
    public Iterable<Map<String, String>> getStations() {
        if (locations.isEmpty()) {
            return Collections.singletonList(attributes);
        }
        List<Map<String, String>> stations = new ArrayList<Map<String, String>>();
        for (Map<String, String> location : locations) {
            Map<String, String> station = new HashMap<String, String>(attributes);
            station.putAll(location);
            stations.add(station);
        }
        return stations;
    }

    /**
     * An unknown id leaves no location chosen.
     */
    public void setCurrentStation(String locationId) {
        currentLocation = getLocation(locationId);
    }

    /**
     * True when the station needs no choice of location or has one.
     */
    public boolean isLocationSet() {
        return locations.size() < 2 || currentLocation != null;
    }

    /**
     * Whether this id names the station or one of its locations.
     */
    boolean hasId(String id) {
        return id != null && (id.equals(attributes.get("id")) || getLocation(id) != null);
    }
}
