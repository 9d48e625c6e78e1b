/*
 * Describes one consumption event: its start and end dates, its item type, amount, duration,
 * action, JSON metadata and event type. The fields are public and mutable, so the constructor,
 * getMetaData and toString each handle a null metadata array on their own. toString builds a
 * multi-line debug string from every field.
 */
package com.norrilor.serendipity.api.consumption;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ConsumptionEvent {

    /**
     * These fields are not final and can be reassigned after construction, which is why the later
     * null checks exist.
     */
    public Date mStart, mEnd;
    public ConsumptionItemType mConsumptionItemType;
    public double mAmount;
    public int mDuration;
    public int mAction;
    public JSONArray mMetaData;
    public ConsumptionEventType mConsumptionEventType;

    public ConsumptionEvent(@NonNull Date start, @NonNull Date end,
                            @NonNull ConsumptionItemType consumptionItemType,
                            double amount, int duration, int action, @Nullable JSONArray metaData,
                            @NonNull ConsumptionEventType consumptionEventType) {
        mStart = start;
        mEnd = end;
        mConsumptionItemType = consumptionItemType;
        mAmount = amount;
        mDuration = duration;
        mAction = action;
        // A null metadata argument becomes an empty JSONArray, so a freshly built event never
        // holds null here.
        mMetaData = metaData == null? new JSONArray() : metaData;
        mConsumptionEventType =  consumptionEventType;
    }

    public int getAction() {
        return mAction;
    }

    public double getAmount() {
        return mAmount;
    }

    public ConsumptionEventType getConsumptionEventType() {
        return mConsumptionEventType;
    }

    public ConsumptionItemType getConsumptionItemType() {
        return mConsumptionItemType;
    }

    public int getDuration() {
        return mDuration;
    }

    public Date getEnd() {
        return mEnd;
    }

    public JSONArray getMetaData() {
        // The field may have been set to null after construction. In that case a new empty array
        // is returned each call, and it is not stored, so anything added to it is lost.
        return mMetaData == null ? new JSONArray() : mMetaData;
    }

    public Date getStart() {
        return mStart;
    }

    @Override
    @NonNull
    public String toString() {

        // "[]" stays the result when the field is null or when pretty-printing throws
        // JSONException.
        String metaData = "[]";
        if(mMetaData != null){
            try {
                // toString(4) indents each nesting level of the JSON by four spaces.
                metaData = mMetaData.toString(4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A null event type prints as an empty string rather than failing.
        String consumptionEventType = "";
        if(mConsumptionEventType != null){
            consumptionEventType = mConsumptionEventType.name();
        }
        return "ConsumptionEvent{" +
                "\nmStart=" + mStart +
                "\n, mEnd=" + mEnd +
                "\n, mConsumptionItemType=" + mConsumptionItemType.name() +
                "\n, mAmount=" + mAmount +
                "\n, mDuration=" + mDuration +
                "\n, mAction=" + mAction +
                "\n, mMetaData=" + metaData +
                "\n, mConsumptionEventType=" +  consumptionEventType +
                '}';
    }
}
