/*
 * Describes one media opportunity entry: three int times and a list of accepted media strings,
 * read from JSON by Gson. Setters can rewrite the times, while the list can only be reached
 * through its getter or the public field.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The class defines no toString, so printing an instance, as MediaConfig.toString does for each
 * list element, gives the default class-name-and-hash form.
 */
@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class ConfigMediaOpportunity implements Serializable {

    public static final long serialVersionUID = 2464882291175136858L;

    @SerializedName("t_start")
    public int t_start;

    @SerializedName("t_end")
    public int t_end;

    @SerializedName("t_deliver")
    public int t_deliver;

    // Null when the key is absent, and the getter returns this same list rather than a copy.
    @SerializedName("accepted_media")
    public List<String> accepted_media;

    public List<String> getAccepted_media() {
        return accepted_media;
    }

    public int getT_deliver() {
        return t_deliver;
    }

    public int getT_end() {
        return t_end;
    }

    public int getT_start() {
        return t_start;
    }

    public void setT_deliver(int t_deliver) {
        this.t_deliver = t_deliver;
    }

    public void setT_end(int t_end) {
        this.t_end = t_end;
    }

    public void setT_start(int t_start) {
        this.t_start = t_start;
    }
}
