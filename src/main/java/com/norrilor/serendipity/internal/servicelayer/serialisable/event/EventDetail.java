/*
 * One Gson-mapped detail record shared by several event kinds. Each constructor fills only the
 * fields that one kind uses, and the rest keep Java defaults: null for strings and 0 for numbers.
 * Because the numeric fields have no unset state, a 0 speed or rssi cannot be told apart from a
 * value the event never carried. Getters and setters give plain access to every field.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.event;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Event object for retrieving data from internal data store, sending it to service layer.
 */

public class EventDetail implements Serializable {

    /**
     * Fixed, so Java-serialized instances can still be read after changes that keep the field set
     * compatible.
     */
    public static final long serialVersionUID = 4555023725354185896L;

    @SerializedName("direction")
    public String direction;

    @SerializedName("poi_id")
    public String poi_id;

    @SerializedName("geohash")
    public String geohash;

    @SerializedName("rssi")
    public int rssi;

    @SerializedName("ssid")
    public String ssid;

    @SerializedName("speed")
    public double speed;

    @SerializedName("heading")
    public double heading;

    @SerializedName("altitude")
    public double altitude;

    @SerializedName("tile_x")
    public int tile_x;

    @SerializedName("tile_y")
    public int tile_y;

    @SerializedName("zoom_level")
    public int zoom_level;

    public EventDetail() {
    }

    /**
     * Direction-only form: every other string stays null and every number stays 0.
     */
    public EventDetail(@NonNull final String direction) {
        this.direction = direction;
    }

    /**
     * POI form: direction, POI id and geohash plus motion values; ssid, rssi and the tile fields
     * stay unset.
     */
    public EventDetail(@NonNull final String direction, @NonNull final String poi_id, @NonNull final String geohash, final double speed, final double heading, final double altitude) {
        this.direction = direction;
        this.poi_id = poi_id;
        this.geohash = geohash;
        this.speed = speed;
        this.heading = heading;
        this.altitude = altitude;
    }

    /**
     * Wi-Fi form: direction, network name and signal strength only; all location and motion fields
     * stay 0 or null.
     */
    public EventDetail(@NonNull final String direction, @NonNull final String ssid, final int rssi) {
        this.direction = direction;
        this.ssid = ssid;
        this.rssi = rssi;
    }

    /**
     * Tile form: motion values plus tile x, tile y and zoom level; poi_id, geohash and ssid stay
     * null.
     */
    public EventDetail(@NonNull final String direction, final double speed, final double heading, final double altitude, final int tile_x, final int tile_y, final int zoom_level) {
        this.direction = direction;
        this.speed = speed;
        this.heading = heading;
        this.altitude = altitude;
        this.tile_x = tile_x;
        this.tile_y = tile_y;
        this.zoom_level = zoom_level;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getDirection() {
        return direction;
    }

    public String getGeohash() {
        return geohash;
    }

    public double getHeading() {
        return heading;
    }

    public String getPoi_id() {
        return poi_id;
    }

    public int getRssi() {
        return rssi;
    }

    public double getSpeed() {
        return speed;
    }

    public String getSsid() {
        return ssid;
    }

    public int getTile_x() {
        return tile_x;
    }

    public int getTile_y() {
        return tile_y;
    }

    public int getZoom_level() {
        return zoom_level;
    }

    public void setAltitude(final double altitude) {
        this.altitude = altitude;
    }

    public void setDirection(final String direction) {
        this.direction = direction;
    }

    public void setGeohash(final String geohash) {
        this.geohash = geohash;
    }

    public void setHeading(final double heading) {
        this.heading = heading;
    }

    public void setPoi_id(final String poi_id) {
        this.poi_id = poi_id;
    }

    public void setRssi(final int rssi) {
        this.rssi = rssi;
    }

    public void setSpeed(final double speed) {
        this.speed = speed;
    }

    public void setSsid(final String ssid) {
        this.ssid = ssid;
    }

    public void setTile_x(final int tile_x) {
        this.tile_x = tile_x;
    }

    public void setTile_y(final int tile_y) {
        this.tile_y = tile_y;
    }

    public void setZoom_level(final int zoom_level) {
        this.zoom_level = zoom_level;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists direction, poi_id, geohash and the motion and tile fields; ssid and rssi do not
        // appear in this string.
        return "EventDetail{" +
                "direction='" + direction + '\'' +
                ", poi_id='" + poi_id + '\'' +
                ", geohash='" + geohash + '\'' +
                ", speed=" + speed +
                ", heading=" + heading +
                ", altitude=" + altitude +
                ", tile_x=" + tile_x +
                ", tile_y=" + tile_y +
                ", zoom_level=" + zoom_level +
                '}';
    }
}
