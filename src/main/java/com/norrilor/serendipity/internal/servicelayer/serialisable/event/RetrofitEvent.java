/*
 * Wire form of one stored event: timestamp text, type, subtype and an EventDetail, built either
 * from raw values or from a DirectionEvent, PoiEvent or WifiEvent. Each converting constructor
 * passes the stored timestamp and its time zone to DateUtils.formatTimestamp, then picks the
 * EventDetail constructor that matches the event kind. eventId travels with the object in memory
 * but is part of neither serialized form.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.event;

import core.engine.base.common.storage.events.DirectionEvent;
import core.engine.base.common.storage.events.WifiEvent;
import core.engine.base.common.storage.events.PoiEvent;
import core.engine.base.common.util.DateUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitEvent implements Serializable {

    public static final long serialVersionUID = 2529633097750268481L;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("type")
    public String type;

    @SerializedName("subtype")
    public String subtype;

    @SerializedName("event")
    public EventDetail eventDetail;

    /**
     * transient keeps the id out of Java serialization and, since Gson skips transient fields by
     * default, out of the JSON too; after either kind of deserialization it is null.
     */
    public transient String eventId;

    public RetrofitEvent() {
    }

    public RetrofitEvent(@NonNull final String type, @NonNull final String subtype, @NonNull final String timestamp, @NonNull final EventDetail eventDetail) {
        this.timestamp = timestamp;
        this.type = type;
        this.subtype = subtype;
        this.eventDetail = eventDetail;
    }

    /**
     * This is the only constructor that sets eventId, and there is no setter, so every other
     * instance keeps it null.
     */
    public RetrofitEvent(@NonNull final String eventId, @NonNull final String type, @NonNull final String subtype, @NonNull final String timestamp, @NonNull final EventDetail eventDetail) {
        this.eventId = eventId;
        this.timestamp = timestamp;
        this.type = type;
        this.subtype = subtype;
        this.eventDetail = eventDetail;
    }

    /**
     * Constructor from {@link DirectionEvent}
     *
     * @param directionEvent stored direction event
     */
    public RetrofitEvent(@NonNull final DirectionEvent directionEvent) {
        this.timestamp = DateUtils.formatTimestamp(directionEvent.timestamp, directionEvent.timeZone);
        this.type = directionEvent.type;
        this.subtype = directionEvent.subtype;
        // Only the direction is copied into the detail.
        this.eventDetail = new EventDetail(directionEvent.direction);
    }

    /**
     * Constructor from {@link PoiEvent}
     *
     * @param poiEvent stored location poi
     */
    public RetrofitEvent(@NonNull final PoiEvent poiEvent) {
        this.timestamp = DateUtils.formatTimestamp(poiEvent.timestamp, poiEvent.timeZone);
        this.type = poiEvent.type;
        this.subtype = poiEvent.subtype;
        // Speed, heading and altitude are passed as 0.0, so every converted POI detail reports
        // zero motion.
        this.eventDetail = new EventDetail(poiEvent.direction, poiEvent.poiId, poiEvent.geohash, 0.0, 0.0, 0.0);
    }

    public RetrofitEvent(@NonNull final WifiEvent wifiEvent) {
        this.timestamp = DateUtils.formatTimestamp(wifiEvent.timestamp, wifiEvent.timeZone);
        this.type = wifiEvent.type;
        this.subtype = wifiEvent.subtype;
        // rssi is set to 0 here, so a converted Wi-Fi event carries the network name with a zero
        // signal strength.
        this.eventDetail = new EventDetail(wifiEvent.direction, wifiEvent.ssid, 0);
    }

    public EventDetail getEventDetail() {
        return eventDetail;
    }

    public String getEventId() {
        return eventId;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setEventDetail(@NonNull final EventDetail eventDetail) {
        this.eventDetail = eventDetail;
    }

    public void setSubtype(final String subtype) {
        this.subtype = subtype;
    }

    public void setTimestamp(@NonNull final String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(final String type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        // Unlike the serialized forms, this string includes eventId.
        return "RetrofitEvent{" +
                "eventId='" + eventId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                ", eventDetail=" + eventDetail +
                '}';
    }
}
