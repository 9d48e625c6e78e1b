package com.norrilor.serendipity.api.engageability;

/**
 * The media formats an engageability can list as suited to the current context
 */
public enum EngageabilityMediaFormat {

    /**
     * Has the same names as ConsumptionEventType, plus OTHER.
     */
    AUDIO, VIDEO, TEXT, OTHER

}
