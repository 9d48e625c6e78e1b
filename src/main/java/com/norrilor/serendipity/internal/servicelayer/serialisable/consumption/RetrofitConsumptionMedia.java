/*
 * Gson-mapped media part of a consumption item with its own Java serialization form. writeObject
 * stores metadata as JSON text and readObject parses it back, so the object can pass through
 * ObjectOutputStream even though JsonArray is not Serializable.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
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
     * JsonArray is not Serializable, so Java serialization carries the metadata as its JSON text;
     * the field itself stays as Gson maps it.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("assetId", String.class),
            new ObjectStreamField("duration", int.class),
            new ObjectStreamField("type", String.class),
            new ObjectStreamField("metadata", String.class)};

    public RetrofitConsumptionMedia() {
    }

    /**
     * Stores the given references as they are, so later changes to the passed JsonArray show
     * through this object.
     */
    public RetrofitConsumptionMedia(@NonNull String assetId, int duration, @NonNull String type, @NonNull JsonArray metadata) {
        this.assetId = assetId;
        this.duration = duration;
        this.type = type;
        this.metadata = metadata;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Each name given to put must appear in serialPersistentFields with a matching type, or
        // put throws IllegalArgumentException.
        ObjectOutputStream.PutField fields = out.putFields();
        fields.put("assetId", assetId);
        fields.put("duration", duration);
        fields.put("type", type);
        // A null array is written as null, not as the text "null", so readObject can restore it as
        // null.
        fields.put("metadata", metadata == null ? null : metadata.toString());
        out.writeFields();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Fields are read by name, so their order does not matter, and a field missing from the
        // stream falls back to the default passed to get.
        ObjectInputStream.GetField fields = in.readFields();
        assetId = (String) fields.get("assetId", null);
        duration = fields.get("duration", 0);
        type = (String) fields.get("type", null);
        String json = (String) fields.get("metadata", null);
        // Text written by writeObject is always an array's JSON, so getAsJsonArray succeeds on a
        // round trip; for example, [1,2] comes back as a two-element array.
        metadata = json == null ? null : JsonParser.parseString(json).getAsJsonArray();
    }
}
