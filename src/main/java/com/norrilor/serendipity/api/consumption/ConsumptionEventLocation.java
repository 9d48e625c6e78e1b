package com.norrilor.serendipity.api.consumption;

/**
 * Acceptable values for a consumption event location
 */
public enum ConsumptionEventLocation {

    /**
     * UNKNOWN sits mid-list, so reordering shifts IN_TRANSIT and later ordinals.
     */
    HOME, WORK, UNKNOWN, IN_TRANSIT, TRANSPORT, PRIVATE, STATION

}
