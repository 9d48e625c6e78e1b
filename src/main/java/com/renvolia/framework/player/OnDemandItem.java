package com.renvolia.framework.player;

/**
 * One entry of an on-demand playlist. Its progress is kept under its id, or its URL when it has
 * no id.
 */
public class OnDemandItem {

    public String title;
    public String description;
    public String url;
    public String id;
    public String imageUrl;

    public OnDemandItem(String title, String description, String url, String id, String imageUrl) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public String getKey() {
        return id != null ? id : url;
    }
}
