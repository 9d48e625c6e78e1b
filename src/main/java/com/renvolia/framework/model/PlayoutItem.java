package com.renvolia.framework.model;

/**
 * A track in a station's playout: heard from start until end (epoch ms; end 0 when open).
 */
public class PlayoutItem {
    public String artist;
    public String name;
    long start;
    long end;
}
