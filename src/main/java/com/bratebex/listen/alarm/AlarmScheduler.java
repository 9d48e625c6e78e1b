/*
 * Keeps the alarm list as one JSON array string under the key "alarms" in the private "Alarms"
 * preferences, and mirrors it into AlarmManager. Every change loads the whole list, edits it,
 * saves it when it changed anything, then calls schedule for the positions it touched, so the
 * stored list is written before any system alarm is set. The PendingIntent request code is the
 * alarm's position, so a position names one system alarm and moving an alarm means cancelling it
 * and setting it again. Every public call rereads the store; no list is held between calls.
 */
package com.bratebex.listen.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The alarms, kept across restarts, each known by its position in the list. Every enabled alarm
 * is set with the AlarmManager as a broadcast to the given receiver, with the extras "AlarmId" (its
 * position) and "StationId". When one goes off, alarmFired switches a one-off alarm off and sets a
 * repeating one for its next day. Deleting one sets the alarms after it again under their new
 * positions.
 */
public class AlarmScheduler {

    /**
     * These extras go on the broadcast, and the receiver reads the position back to pass to
     * alarmFired.
     */
    public static final String EXTRA_ALARM_ID = "AlarmId";
    public static final String EXTRA_STATION_ID = "StationId";

    private final SharedPreferences store;

    public AlarmScheduler(Context context) {
        store = context.getSharedPreferences("Alarms", Context.MODE_PRIVATE);
    }

    /**
     * Never null.
     */
    public AlarmEntry[] getAlarms() {
        return load().toArray(new AlarmEntry[0]);
    }

    /**
     * Reads the stored list afresh; an idx outside it makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public AlarmEntry getAlarm(int idx) {
        return load().get(idx);
    }

    public void addAlarm(Class<? extends BroadcastReceiver> receiver, Context context, boolean[] repeatDays, boolean once,
                         int hour, int minute, String stationId, int option, String name) {
        List<AlarmEntry> alarms = load();
        alarms.add(entry(new AlarmEntry(), repeatDays, once, hour, minute, stationId, option, name));
        save(alarms);
        // The new alarm is last, so its position, and so its request code, is size - 1; a fresh
        // entry starts enabled, so it is always set.
        schedule(receiver, context, alarms, alarms.size() - 1);
    }

    /**
     * Saving an alarm switches it on.
     */
    public void updateAlarm(Class<? extends BroadcastReceiver> receiver, Context context, int idx, boolean[] repeatDays, boolean once,
                            int hour, int minute, String stationId, int option, String name) {
        List<AlarmEntry> alarms = load();
        // entry fills the loaded object in place, so the list saved below already holds the
        // change.
        AlarmEntry alarm = entry(alarms.get(idx), repeatDays, once, hour, minute, stationId, option, name);
        alarm.enabled = true;
        save(alarms);
        schedule(receiver, context, alarms, idx);
    }

    public void enableAlarm(Class<? extends BroadcastReceiver> receiver, Context context, int idx) {
        setEnabled(receiver, context, idx, true);
    }

    public void disableAlarm(Class<? extends BroadcastReceiver> receiver, Context context, int idx) {
        setEnabled(receiver, context, idx, false);
    }

    /**
     * Deletes the alarm.
     */
    public void cancelAlarm(Class<? extends BroadcastReceiver> receiver, Context context, int idx) {
        List<AlarmEntry> alarms = load();
        // Cancels the system alarms for this position and every later one while their request
        // codes still match the old layout; extras are not part of PendingIntent matching, so a
        // null station still finds each one.
        for (int i = idx; i < alarms.size(); i++) {
            alarmManager(context).cancel(pendingIntent(receiver, context, i, null));
        }
        alarms.remove(idx);
        save(alarms);
        // Each alarm that moved down one place is set again under its new position, and the old
        // last position stays cancelled. Example: deleting 1 of [a, b, c] cancels 1 and 2, then
        // sets c at 1.
        for (int i = idx; i < alarms.size(); i++) {
            schedule(receiver, context, alarms, i);
        }
    }

    /**
     * The alarm at idx has gone off.
     */
    public void alarmFired(Class<? extends BroadcastReceiver> receiver, Context context, int idx) {
        List<AlarmEntry> alarms = load();
        // The receiver passes -1 when the broadcast lacks the id; any out-of-range index is
        // ignored.
        if (idx < 0 || idx >= alarms.size()) {
            return;
        }
        // A one-off alarm is switched off and saved first, so schedule below cancels it; a
        // repeating one stays on and schedule finds its next day, because nextTime only accepts a
        // time after now.
        if (alarms.get(idx).once) {
            alarms.get(idx).enabled = false;
            save(alarms);
        }
        schedule(receiver, context, alarms, idx);
    }

    private void setEnabled(Class<? extends BroadcastReceiver> receiver, Context context, int idx, boolean enabled) {
        List<AlarmEntry> alarms = load();
        alarms.get(idx).enabled = enabled;
        save(alarms);
        schedule(receiver, context, alarms, idx);
    }

    private static AlarmEntry entry(AlarmEntry alarm, boolean[] repeatDays, boolean once, int hour, int minute,
                                    String stationId, int option, String name) {
        // The days are copied, so a caller reusing its array afterwards does not change the stored
        // alarm.
        alarm.repeatDays = repeatDays.clone();
        alarm.once = once;
        alarm.hour = hour;
        alarm.minute = minute;
        alarm.stationId = stationId;
        alarm.option = option;
        alarm.name = name;
        return alarm;
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent pendingIntent(Class<? extends BroadcastReceiver> receiver, Context context, int idx, String stationId) {
        Intent intent = new Intent(context, receiver);
        intent.putExtra(EXTRA_ALARM_ID, idx);
        intent.putExtra(EXTRA_STATION_ID, stationId);
        // The request code idx makes each position a separate PendingIntent; FLAG_UPDATE_CURRENT
        // puts the latest station id into an existing one.
        return PendingIntent.getBroadcast(context, idx, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the alarm at idx for its next time, or takes it off when it is switched off.
     */
    private void schedule(Class<? extends BroadcastReceiver> receiver, Context context, List<AlarmEntry> alarms, int idx) {
        AlarmEntry alarm = alarms.get(idx);
        PendingIntent operation = pendingIntent(receiver, context, idx, alarm.stationId);
        long next = nextTime(alarm, System.currentTimeMillis());
        // next < 0 means no day is ticked, which is handled the same as switched off.
        if (!alarm.enabled || next < 0) {
            alarmManager(context).cancel(operation);
        } else {
            alarmManager(context).setExact(AlarmManager.RTC_WAKEUP, next, operation);
        }
    }

    /**
     * The first of the alarm's days, from today on, whose time is still ahead; -1 when it has no
     * day.
     */
    static long nextTime(AlarmEntry alarm, long now) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(now);
        time.set(Calendar.HOUR_OF_DAY, alarm.hour);
        time.set(Calendar.MINUTE, alarm.minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Eight tries cover today and the same weekday a week on: for an alarm ticked only on
        // Monday at 07:00, at Monday 08:00 today's time has passed, so the loop reaches next
        // Monday at d = 7.
        for (int d = 0; d <= 7; d++) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0-based repeatDays
            // index.
            int day = time.get(Calendar.DAY_OF_WEEK) - 1;
            if (alarm.repeatDays[day] && time.getTimeInMillis() > now) {
                return time.getTimeInMillis();
            }
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return -1;
    }

    private List<AlarmEntry> load() {
        List<AlarmEntry> alarms = new ArrayList<AlarmEntry>();
        try {
            JSONArray array = new JSONArray(store.getString("alarms", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AlarmEntry alarm = new AlarmEntry();
                alarm.name = o.getString("name");
                alarm.hour = o.getInt("hour");
                alarm.minute = o.getInt("minute");
                JSONArray days = o.getJSONArray("repeatDays");
                for (int d = 0; d < 7; d++) {
                    alarm.repeatDays[d] = days.getBoolean(d);
                }
                alarm.once = o.getBoolean("once");
                alarm.enabled = o.getBoolean("enabled");
                // save leaves out a null stationId, since JSONObject.put drops a key given null,
                // so this default brings back null.
                alarm.stationId = o.optString("stationId", null);
                alarm.option = o.getInt("option");
                alarms.add(alarm);
            }
        } catch (JSONException e) {
            // The alarms read before the failure are still returned, so callers get a shorter list
            // instead of an exception.
            Log.e("alarms unreadable: " + e);
        }
        return alarms;
    }

    private void save(List<AlarmEntry> alarms) {
        JSONArray array = new JSONArray();
        try {
            for (AlarmEntry alarm : alarms) {
                JSONArray days = new JSONArray();
                for (boolean day : alarm.repeatDays) {
                    days.put(day);
                }
                array.put(new JSONObject()
                        .put("name", alarm.name)
                        .put("hour", alarm.hour)
                        .put("minute", alarm.minute)
                        .put("repeatDays", days)
                        .put("once", alarm.once)
                        .put("enabled", alarm.enabled)
                        .put("stationId", alarm.stationId)
                        .put("option", alarm.option));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so the list is stored before schedule sets the system
        // alarms.
        store.edit().putString("alarms", array.toString()).commit();
    }
}
