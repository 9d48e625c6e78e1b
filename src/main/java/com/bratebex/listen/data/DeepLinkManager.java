package com.bratebex.listen.data;

import android.net.Uri;

/**
 * Keeps the one deep link waiting to be opened: a link the app was started with, or one the init
 * feed deferred. A link is {@code <scheme>://<action>?station=<id>&episode=<id>}; the config's
 * defaults fill in a missing action or station. The universal link id (the path of an http link)
 * goes to the server, which answers with the deferred link.
 */
public class DeepLinkManager {

    private static DeepLinkManager instance;

    public static synchronized DeepLinkManager getInstance() {
        if (instance == null) {
            instance = new DeepLinkManager();
        }
        return instance;
    }

    private Uri link;
    private String universalLinkId;
    private String defaultAction;
    private String defaultStation;

    public synchronized void setLink(Uri link) {
        this.link = link;
    }

    public synchronized boolean hasLink() {
        return link != null;
    }

    public synchronized void setUniversalLinkId(String universalLinkId) {
        this.universalLinkId = universalLinkId;
    }

    public synchronized String getUniversalLinkId() {
        return universalLinkId;
    }

    public synchronized void setDefaultAction(String defaultAction) {
        this.defaultAction = defaultAction;
    }

    public synchronized void setDefaultStation(String defaultStation) {
        this.defaultStation = defaultStation;
    }

    public synchronized String getAction() {
        String action = link == null ? null : link.getHost();
        return action == null || action.isEmpty() ? defaultAction : action;
    }

    public synchronized String getStation() {
        String station = link == null ? null : link.getQueryParameter("station");
        return station == null ? defaultStation : station;
    }

    public synchronized String getEpisode() {
        return link == null ? null : link.getQueryParameter("episode");
    }

    /**
     * The link has been opened; the universal link id has done its work too.
     */
    public synchronized void clear() {
        link = null;
        universalLinkId = null;
    }
}
