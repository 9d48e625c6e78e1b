package com.norrilor.serendipity.api.connectivity;

/**
 * Acceptable values for a connectivity schedule day
 */
public enum ConnectivityScheduleDay {

    /**
     * Declared Monday to Sunday, so MONDAY has ordinal 0 and SUNDAY has ordinal 6.
     */
    MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY

}
