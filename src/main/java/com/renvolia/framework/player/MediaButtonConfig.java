package com.renvolia.framework.player;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification's buttons, in the order added, and which of them the compact view shows.
 */
public class MediaButtonConfig {

    private final List<MediaButtonItem> buttons = new ArrayList<MediaButtonItem>();
    private int[] compactViewButtonIndexes = new int[0];

    public void addButton(String name, String action, int imageResourceId, int layoutId) {
        buttons.add(new MediaButtonItem(name, action, imageResourceId, layoutId));
    }

    public Iterable<MediaButtonItem> getButtons() {
        return buttons;
    }

    public void setCompactViewButtonIndexes(int[] indexes) {
        compactViewButtonIndexes = indexes.clone();
    }
}
