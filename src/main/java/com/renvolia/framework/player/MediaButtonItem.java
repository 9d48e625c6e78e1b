package com.renvolia.framework.player;

/**
 * A notification button: its name, the action suffix sent to the service, its image and its
 * layout (which holds the image view imgVw).
 */
public class MediaButtonItem {

    private final String name;
    private final String action;
    private final int imageResourceId;
    private final int layoutId;

    public MediaButtonItem(String name, String action, int imageResourceId, int layoutId) {
        this.name = name;
        this.action = action;
        this.imageResourceId = imageResourceId;
        this.layoutId = layoutId;
    }

    public String getAction() {
        return action;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
