package com.renvolia.framework.model;

/**
 * A programme in a station's schedule: on air from start until end (epoch ms; end 0 when open).
 */
public class EPGItem {
    public String name;
    long start;
    long end;
}
