/*
 * Builds the upload form of one stored consumption event: a lower-cased item type plus three
 * nested parts (opportunity, media and consumption), each filled from the event's getters. The
 * no-argument constructor leaves all four fields null for Gson to fill. The converting constructor
 * computes every value once and keeps no link to the source event.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import core.engine.base.common.util.DateUtils;

import androidx.annotation.NonNull;

import com.norrilor.serendipity.internal.consumption.model.ContainerConsumptionEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Consumption item wrapper for {@link RetrofitConsumption}
 */
public class RetrofitConsumptionItem implements Serializable {
    public static final long serialVersionUID = -4045702899527572400L;

    @SerializedName("type")
    public String type;

    @SerializedName("opportunity")
    public RetrofitConsumptionOpportunity consumptionOpportunity;

    @SerializedName("media")
    public RetrofitConsumptionMedia consumptionMedia;

    @SerializedName("consumption")
    public RetrofitConsumption consumption;

    public RetrofitConsumptionItem() {
    }

    /**
     * The ContainerConsumptionEvent to RetrofitConsumptionItem converter
     *
     * @param storedConsumptionEvent stored consumption event
     */
    public RetrofitConsumptionItem(@NonNull ContainerConsumptionEvent storedConsumptionEvent) {
        this.type = storedConsumptionEvent.getConsumptionItemType().name().toLowerCase();

        int inOpp = storedConsumptionEvent.getInOpp();
        List<String> acceptedMedia = storedConsumptionEvent.getAcceptedMedia();
        this.consumptionOpportunity = new RetrofitConsumptionOpportunity(inOpp, acceptedMedia);

        int duration = storedConsumptionEvent.getDuration();
        String mediaType = storedConsumptionEvent.getConsumptionEventType().name().toLowerCase();
        // Metadata goes through its string form and is parsed again; getAsJsonArray throws
        // IllegalStateException if that text is not a JSON array.
        JsonArray metaData = new JsonParser().parse(storedConsumptionEvent.getMetaData().toString()).getAsJsonArray();
        // The asset id is always the empty string here. The media type is the same lower-cased
        // consumption event type that the consumption part uses below.
        this.consumptionMedia = new RetrofitConsumptionMedia("", duration, mediaType, metaData);

        //consumption
        String consumptionType = storedConsumptionEvent.getConsumptionEventType().name().toLowerCase();
        // Duration comes from the start and end dates, not from getDuration, and is cut to whole
        // seconds: 90,500 ms between start and end gives 90, and an end before start gives a
        // negative value.
        int durationSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(storedConsumptionEvent.getEnd().getTime() - storedConsumptionEvent.getStart().getTime());
        int amount = storedConsumptionEvent.getAmount();
        Date start = storedConsumptionEvent.getStart();
        // Start and end both go through the shared DateUtils.DATE_FORMAT, so the two dates always
        // come out in the same text format.
        String startDate = DateUtils.DATE_FORMAT.format(start);
        Date end = storedConsumptionEvent.getEnd();
        String finishDate = DateUtils.DATE_FORMAT.format(end);
        List<Object> activities = storedConsumptionEvent.getActivities();
        List<Object> locations = storedConsumptionEvent.getLocations();
        List<Object> engageabilities = storedConsumptionEvent.getEngageabilities();
        this.consumption = new RetrofitConsumption(consumptionType, durationSeconds, amount, startDate, finishDate, activities, locations, engageabilities);
    }
}
