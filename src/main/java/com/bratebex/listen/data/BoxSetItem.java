package com.bratebex.listen.data;

import com.renvolia.framework.player.OnDemandItem;

import java.util.Locale;

/**
 * An episode of a box set. Its progress is kept under its id.
 */
public class BoxSetItem {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    String id;
    String episodeId;
    String title;
    String description;
    String imageUrl;
    String smartLink;
    String url;
    int durationSeconds;
    long expires;

    public String getId() {
        return id;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSmartLink() {
        return smartLink;
    }

    /**
     * Whole days left to listen, counting a started day; -1 when it never expires.
     */
    public int getDaysUntilExpiry() {
        if (expires == 0) {
            return -1;
        }
        return (int) Math.max(0, (expires - System.currentTimeMillis() + DAY_MS - 1) / DAY_MS);
    }

    boolean isExpired() {
        return expires != 0 && expires <= System.currentTimeMillis();
    }

    /**
     * "mm:ss", or "h:mm:ss" from an hour on.
     */
    public String getFormattedDuration() {
        int hours = durationSeconds / 3600;
        int minutes = durationSeconds / 60 % 60;
        int seconds = durationSeconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public OnDemandItem toOnDemandItem() {
        return new OnDemandItem(title, description, url, id, imageUrl);
    }
}
