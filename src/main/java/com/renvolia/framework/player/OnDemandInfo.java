package com.renvolia.framework.player;

/**
 * The progress kept for one on-demand item, in ms.
 */
public class OnDemandInfo {
    public int position;
    public int duration;
    public int furthestPosition;
}
