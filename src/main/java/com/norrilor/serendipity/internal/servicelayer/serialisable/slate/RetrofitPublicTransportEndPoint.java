/*
 * Holds one end point that Gson reads from the poi_id, geohash, seg_dir, mode, t_mode and duration
 * keys, kept as raw strings plus one int; RetrofitSlate refers to it as end_point. Only getters
 * are provided, so after parsing the values change only through the public fields.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.slate;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitPublicTransportEndPoint implements Serializable {

    /*Serialisable Unique Id*/
    public static final long serialVersionUID = -8065588601301419103L;

    /*Serialised poi_id*/
    @SerializedName("poi_id")
    public String poiId;

    /*Serialised geohash*/
    @SerializedName("geohash")
    public String geohash;

    /*Serialised seg_dir*/
    @SerializedName("seg_dir")
    public String segDir;

    /*Serialised mode*/
    @SerializedName("mode")
    public String mode;

    /*Serialised t_mode*/
    @SerializedName("t_mode")
    public String tMode;

    /*Serialised duration*/
    @SerializedName("duration")
    public int duration;

    /**
     * Primitive int, so an absent duration reads as 0.
     */
    public int getDuration() {
        return duration;
    }

    public String getGeohash() {
        return geohash;
    }

    public String getMode() {
        return mode;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getSegDir() {
        return segDir;
    }

    /**
     * The name adds the usual get prefix to the field name tMode, giving gettMode; it returns the
     * value read from the t_mode key.
     */
    public String gettMode() {
        return tMode;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitPublicTransportEndPoint{" +
                "poiId='" + poiId + '\'' +
                ", geohash='" + geohash + '\'' +
                ", segDir='" + segDir + '\'' +
                ", mode='" + mode + '\'' +
                ", tMode='" + tMode + '\'' +
                ", duration=" + duration +
                '}';
    }
}
