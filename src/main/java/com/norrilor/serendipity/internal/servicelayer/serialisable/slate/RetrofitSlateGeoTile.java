/*
 * Holds the tile coordinates and zoom level of a slate, which Gson reads from tile_x, tile_y and
 * zoom_level as plain ints with no range check.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.slate;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitSlateGeoTile implements Serializable {

    /*Serialisable Unique Id*/
    public static final long serialVersionUID = 6960456625108048675L;

    /*Serialised tile_x*/
    @SerializedName("tile_x")
    public int tileX;

    /*Serialised tile_y*/
    @SerializedName("tile_y")
    public int tileY;

    /*Serialised zoom_level*/
    @SerializedName("zoom_level")
    public int zoomLevel;

    /**
     * All fields are primitive, so a missing key reads as 0, which looks the same as a real
     * coordinate of 0.
     */
    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitSlateGeoTile{" +
                "tileX=" + tileX +
                ", tileY=" + tileY +
                ", zoomLevel=" + zoomLevel +
                '}';
    }

}
