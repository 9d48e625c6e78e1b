package com.bratebex.listen.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An alarm going off: its entry is brought up to date (a one-off alarm switches off, a repeating
 * one is set for its next day), then the app starts with the alarm's extras, which play its
 * station.
 */
public class BaseAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int alarmId = intent.getIntExtra(AlarmScheduler.EXTRA_ALARM_ID, -1);
        new AlarmScheduler(context).alarmFired(getClass(), context, alarmId);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra(AlarmScheduler.EXTRA_ALARM_ID, alarmId);
        launch.putExtra(AlarmScheduler.EXTRA_STATION_ID, intent.getStringExtra(AlarmScheduler.EXTRA_STATION_ID));
        context.startActivity(launch);
    }
}
