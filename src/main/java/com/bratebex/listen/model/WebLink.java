/*
 * Gson model for one station web link, with the JSON key "station_id" mapped onto stationId.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class WebLink {

    @SerializedName("station_id")
    public String stationId;
    
    public String text;
    public String url;

    @Override
    public String toString() {
        return "WebLink{" +
                "stationId='" + stationId + '\'' +
                ", text='" + text + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
