package com.norrilor.serendipity.api.consumption;

/**
 * Acceptable values for a consumption event type
 */
public enum ConsumptionEventType {

    /**
     * Same names as the first three values of EngageabilityMediaFormat, which also has OTHER.
     */
    AUDIO, VIDEO, TEXT

}
