package com.bratebex.listen.alarm;

/**
 * A clock-radio alarm: when it goes off (repeatDays, 0 = Sunday … 6 = Saturday; a one-off alarm
 * has the one day it is set for), what it plays, and whether it is on.
 */
public class AlarmEntry {
    public String name;
    public int hour;
    public int minute;
    public boolean[] repeatDays = new boolean[7];
    public boolean once;
    public boolean enabled = true;
    public String stationId;
    /** An option the editor always passes as 0; kept with the alarm. */
    public int option;
}
