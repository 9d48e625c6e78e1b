/*
 * Holds three integers that Gson reads from a slate's sampling object: decimation_factor,
 * tile_seq_num and tile_seq_len. The values are stored as given, with no check of their ranges or
 * of how the sequence number relates to the sequence length.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.slate;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitSampling implements Serializable {

    /*Serialisable Unique Id*/
    public static final long serialVersionUID = 2101444885268345546L;

    /*Serialised decimation_factor*/
    @SerializedName("decimation_factor")
    public int decimationFactor;

    /*Serialised tile_seq_num*/
    @SerializedName("tile_seq_num")
    public int tileSeqNum;

    /*Serialised tile_seq_len*/
    @SerializedName("tile_seq_len")
    public int tileSeqLen;

    /**
     * All three fields are primitive ints, so an absent key reads as 0.
     */
    public int getDecimationFactor() {
        return decimationFactor;
    }

    public int getTileSeqLen() {
        return tileSeqLen;
    }

    public int getTileSeqNum() {
        return tileSeqNum;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitSampling{" +
                "decimationFactor=" + decimationFactor +
                ", tileSeqNum=" + tileSeqNum +
                ", tileSeqLen=" + tileSeqLen +
                '}';
    }

}
