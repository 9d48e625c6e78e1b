package com.renvolia.framework.model;

/**
 * A live station as the player knows it: its texts and its high and low quality stream URLs.
 */
public class Station {

    public String name;
    public String description;
    public String highQualityStreamUrl;
    public String lowQualityStreamUrl;
    public String imageUrl;
    public String playoutFeedUrl;
    public String id;

    public Station(String name, String description, String highQualityStreamUrl, String lowQualityStreamUrl,
                   String imageUrl, String playoutFeedUrl, String id) {
        this.name = name;
        this.description = description;
        this.highQualityStreamUrl = highQualityStreamUrl;
        this.lowQualityStreamUrl = lowQualityStreamUrl;
        this.imageUrl = imageUrl;
        this.playoutFeedUrl = playoutFeedUrl;
        this.id = id;
    }
}
