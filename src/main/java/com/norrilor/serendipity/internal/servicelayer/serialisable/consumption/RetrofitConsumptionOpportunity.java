package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Consumption Opportunity wrapper for {@link RetrofitConsumptionItem}
 * Describes the in opportunity for a consumption for the {@link RetrofitConsumptionItem}
 */
public class RetrofitConsumptionOpportunity implements Serializable {
    public static final long serialVersionUID = 4233752613071187856L;

    /**
     * Serialised as percentage_in_opportunity. The value is passed through unchanged, with no
     * range check here.
     */
    @SerializedName("percentage_in_opportunity")
    public int inOpp;

    @SerializedName("predicted_media")
    public List<String> predictedMediaList;

    public RetrofitConsumptionOpportunity() {
    }

    /**
     * The media list is stored by reference, so later changes by the caller show up in this
     * object.
     */
    public RetrofitConsumptionOpportunity(int inOpp, @NonNull List<String> predictedMediaList) {
        this.inOpp = inOpp;
        this.predictedMediaList = predictedMediaList;
    }
}
