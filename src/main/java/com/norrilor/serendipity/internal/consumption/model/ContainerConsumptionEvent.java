/*
 * Holds one consumption event: its ids, time span, item type, amounts, metadata and the context
 * lists attached to it. Instances are Java-serializable. writeObject and readObject carry the
 * transient metaData as JSON text after the default fields, so the two methods must write and read
 * in the same order. compareTo orders events by start time, which lets a list of events be sorted
 * in time order. The shorter constructor leaves inOpp at 0 and the four lists null, and the
 * setters fill them in later.
 */
package com.norrilor.serendipity.internal.consumption.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrilor.serendipity.api.consumption.ConsumptionEventType;
import com.norrilor.serendipity.api.consumption.ConsumptionItemType;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The container for SDK consumption event.
 */
@SuppressWarnings("unused")
public class ContainerConsumptionEvent implements Serializable, Comparable<ContainerConsumptionEvent> {

    /**
     * Java serialization checks this value, so changing it makes events serialized earlier fail to
     * read back with InvalidClassException.
     */
    public static final long serialVersionUID = 350586122087801306L;

    /**
     * The event ID.
     */
    public String eventId;

    /**
     * The request ID.
     */
    public String requestId;

    /**
     * The consumption start time.
     */
    public Date start;

    /**
     * The consumption end time.
     */
    public Date end;

    /**
     * The consumption item type.
     */
    public ConsumptionItemType consumptionItemType;

    /**
     * The consumption amount.
     */
    public int amount;

    /**
     * The consumption duration.
     */
    public int duration;

    /**
     * The event action.
     */
    public int action;

    /**
     * The meta data JSON. JSONArray is not Serializable, so Java serialization carries it as its
     * JSON text (writeObject, readObject).
     */
    public transient JSONArray metaData;

    /**
     * The consumption event type.
     */
    public ConsumptionEventType consumptionEventType;

    /**
     * Indicates if the event is in an media opportunity.
     */
    public int inOpp;

    /**
     * The activities.
     */
    public List<Object> activities;

    /**
     * The locations.
     */
    public List<Object> locations;

    /**
     * The engageabilities.
     */
    public List<Object> engageabilities;

    /**
     * The accepted media.
     */
    public List<String> acceptedMedia;

    /**
     * Leaves every field null or 0; callers fill it through the public fields or setters.
     */
    public ContainerConsumptionEvent() {
    }

    /**
     * Leaves inOpp at 0 and activities, locations, engageabilities and acceptedMedia null, so code
     * reading those lists must expect null until the setters run.
     */
    public ContainerConsumptionEvent(@NonNull String eventId,
                                     @NonNull String requestId,
                                     @NonNull Date start,
                                     @NonNull Date end,
                                     @NonNull ConsumptionItemType consumptionItemType,
                                     int amount,
                                     int duration,
                                     int action,
                                     @NonNull ConsumptionEventType consumptionEventType,
                                     @Nullable JSONArray metaData) {
        this.eventId = eventId;
        this.requestId = requestId;
        this.start = start;
        this.end = end;
        this.consumptionItemType = consumptionItemType;
        this.amount = amount;
        this.duration = duration;
        this.action = action;
        this.metaData = metaData;
        this.consumptionEventType = consumptionEventType;
    }

    /**
     * The lists are stored as the same references that are passed in, so later changes by the
     * caller show up in this event.
     */
    public ContainerConsumptionEvent(@NonNull String eventId,
                                     @NonNull String requestId,
                                     @NonNull Date start,
                                     @NonNull Date end,
                                     @NonNull ConsumptionItemType consumptionItemType,
                                     int amount,
                                     int duration,
                                     int action,
                                     @NonNull ConsumptionEventType consumptionEventType,
                                     @Nullable JSONArray metaData,
                                     int inOpp,
                                     @NonNull List<Object> activities,
                                     @NonNull List<Object> locations,
                                     @NonNull List<Object> engageabilities,
                                     @NonNull List<String> acceptedMedia) {
        this.eventId = eventId;
        this.requestId = requestId;
        this.start = start;
        this.end = end;
        this.consumptionItemType = consumptionItemType;
        this.amount = amount;
        this.duration = duration;
        this.action = action;
        this.metaData = metaData;
        this.consumptionEventType = consumptionEventType;
        this.inOpp = inOpp;
        this.activities = activities;
        this.locations = locations;
        this.engageabilities = engageabilities;
        this.acceptedMedia = acceptedMedia;
    }

    /**
     * Sorts by start ascending, e.g. an event starting 10:00 comes before one starting 10:05
     * (negative result). Events with equal starts compare as 0 whatever their other fields, so a
     * sorted set would keep only one of them. A null start on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(@NonNull ContainerConsumptionEvent event) {
        return start.compareTo(event.start);
    }

    /**
     * The getters return the stored references themselves, not copies.
     */
    public List<String> getAcceptedMedia() {
        return acceptedMedia;
    }

    public int getAction() {
        return action;
    }

    public List<Object> getActivities() {
        return activities;
    }

    public int getAmount() {
        return amount;
    }

    public ConsumptionEventType getConsumptionEventType() {
        return consumptionEventType;
    }

    public ConsumptionItemType getConsumptionItemType() {
        return consumptionItemType;
    }

    public int getDuration() {
        return duration;
    }

    public Date getEnd() {
        return end;
    }

    public List<Object> getEngageabilities() {
        return engageabilities;
    }

    public String getEventId() {
        return eventId;
    }

    public int getInOpp() {
        return inOpp;
    }

    public List<Object> getLocations() {
        return locations;
    }

    public JSONArray getMetaData() {
        return metaData;
    }

    public String getRequestId() {
        return requestId;
    }

    public Date getStart() {
        return start;
    }

    public void setAcceptedMedia(List<String> acceptedMedia) {
        this.acceptedMedia = acceptedMedia;
    }

    public void setActivities(List<Object> activities) {
        this.activities = activities;
    }

    public void setEngageabilities(List<Object> engageableItems) {
        this.engageabilities = engageableItems;
    }

    public void setInOpp(int inOpp) {
        this.inOpp = inOpp;
    }

    public void setLocations(List<Object> locations) {
        this.locations = locations;
    }

    @NonNull
    @Override
    public String toString() {
        // A null metaData prints as "[]", the same as an empty array.
        String metaDataPretty = "[]";
        if (metaData != null) {
            try {
                // Indents nested JSON by 4 spaces; if this throws, the stack trace is printed and
                // "[]" is used instead.
                metaDataPretty = metaData.toString(4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "ContainerConsumptionEvent{" +
            "eventId='" + eventId + '\'' +
            ", requestId='" + requestId + '\'' +
            ", start=" + start +
            ", end=" + end +
            ", consumptionItemType=" + consumptionItemType +
            ", amount=" + amount +
            ", duration=" + duration +
            ", action=" + action +
            ", metaData=" + metaDataPretty +
            ", consumptionEventType=" + consumptionEventType +
            ", inOpp=" + inOpp +
            ", activities=" + activities +
            ", locations=" + locations +
            ", engageabilities=" + engageabilities +
            ", acceptedMedia=" + acceptedMedia +
            '}';
    }

    /**
     * defaultWriteObject writes every non-transient field; elements of the Object lists must
     * themselves be Serializable or this throws NotSerializableException. metaData follows as its
     * JSON string, or null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(metaData == null ? null : metaData.toString());
    }

    /**
     * Reads the same order writeObject used: default fields first, then the metadata string.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            // A null string restores a null metaData rather than an empty array.
            metaData = json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            // Malformed JSON becomes InvalidObjectException, so a corrupt stream fails with an
            // IOException instead of a JSONException.
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
