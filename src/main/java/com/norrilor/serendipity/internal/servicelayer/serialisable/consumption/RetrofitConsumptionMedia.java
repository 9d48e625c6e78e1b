package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Consumption media wrapper type for {@link RetrofitConsumptionItem}
 */
public class RetrofitConsumptionMedia implements Serializable {
    public static final long serialVersionUID = -2628150664197059412L;

    @SerializedName("asset_id")
    public String assetId;

    @SerializedName("duration")
    public int duration;

    @SerializedName("type")
    public String type;

    @SerializedName("metadata")
    public JsonArray metadata;

    /**
     * The no-argument constructor leaves every field at its default for deserialisation.
     */
    public RetrofitConsumptionMedia() {
    }

    /**
     * References are stored as given, so the metadata array is shared with the caller rather than
     * copied.
     */
    public RetrofitConsumptionMedia(@NonNull String assetId, int duration, @NonNull String type, @NonNull JsonArray metadata) {
        this.assetId = assetId;
        this.duration = duration;
        this.type = type;
        this.metadata = metadata;
    }
}
