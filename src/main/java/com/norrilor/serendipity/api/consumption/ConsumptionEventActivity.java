package com.norrilor.serendipity.api.consumption;

/**
 * Acceptable values for a consumption event activity
 */
public enum ConsumptionEventActivity {

    /**
     * UNKNOWN is last, so adding values before it changes its ordinal.
     */
    STATIONARY, WALKING, RUNNING, CYCLING, AUTOMOTIVE, CAR, TUBE, BUS, TRAIN, UNKNOWN

}
