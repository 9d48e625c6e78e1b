/*
 * Holds one weekday's connectivity schedule: a time interval, a journal count and three int arrays
 * of Wi-Fi, Net and GPS segments. All of them are set once by the constructor and read back
 * through plain getters.
 */
package com.norrilor.serendipity.api.connectivity;

import androidx.annotation.NonNull;

/**
 * Model for a smart-phone's connectivity for one day, split into Wi-Fi, Net and GPS time segments
 */
public class ConnectivitySchedule {

    public final ConnectivityScheduleDay connectivityScheduleDay;
    public final int timeInterval;
    public final int numJournals;
    /**
     * The arrays are the caller's own instances. Final fixes only the reference, so element writes
     * made through the caller's array or a getter's result change this schedule too.
     */
    public final int wifiSegments[], netSegments[], gpsSegments[];

    public ConnectivitySchedule(@NonNull ConnectivityScheduleDay connectivityScheduleDay, final int timeInterval,
                         final int numJournals, final int wifiSegments[], final int netSegments[],
                         final int gpsSegments[]) {
        this.connectivityScheduleDay = connectivityScheduleDay;
        this.timeInterval = timeInterval;
        this.numJournals = numJournals;
        this.wifiSegments = wifiSegments;
        this.netSegments = netSegments;
        this.gpsSegments = gpsSegments;
    }

    public ConnectivityScheduleDay getConnectivityScheduleDay() {
        return connectivityScheduleDay;
    }

    public int[] getGpsSegments() {
        return gpsSegments;
    }

    public int[] getNetSegments() {
        return netSegments;
    }

    public int getNumJournals() {
        return numJournals;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public int[] getWifiSegments() {
        return wifiSegments;
    }

}
